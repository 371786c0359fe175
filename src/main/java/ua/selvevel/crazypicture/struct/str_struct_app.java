/*
 * Read-only: with no constructor or setters, the fields get values only by reflection. A row shows
 * rating divided by 20 as stars, so 80 becomes 4.0.
 */
package ua.selvevel.crazypicture.struct;

/**
 * Filled by Gson from getRecommendedApps. rating runs from 0 to 100.
 */
public class str_struct_app {
    private String image;
    private String name;
    private String description;
    private int rating;

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getRating() {
        return rating;
    }
}
