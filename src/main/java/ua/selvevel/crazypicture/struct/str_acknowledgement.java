/*
 * Holds one acknowledgement's title and link, both fixed at construction; FragmentCredits opens
 * the link when its row is tapped.
 */
package ua.selvevel.crazypicture.struct;

public class str_acknowledgement {
    private String title;
    private String link;

    public str_acknowledgement(String title, String link) {
        this.title = title;
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }
}
