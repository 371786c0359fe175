/*
 * Describes one tag: its use count, a long time value, a preview image URL and the name, all
 * exposed read-only.
 */
package ua.selvevel.crazypicture.struct;

public class str_struct_tag {
    private int count;
    private long time;
    private String image_url;
    private String tag_name;

    public int getCount() {
        return count;
    }

    public long getTime() {
        return time;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getTag_name() {
        return tag_name;
    }
}
