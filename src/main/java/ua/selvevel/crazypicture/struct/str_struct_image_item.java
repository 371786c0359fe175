/*
 * Models one posted image: id, type, URL, three caption strings, video id, pixel size, like count,
 * like and dislike flags, a long creation value and tags. Fields have only getters, and
 * Serializable lets the whole item, tags array included, go through Java serialization.
 */
package ua.selvevel.crazypicture.struct;

import java.io.Serializable;

public class str_struct_image_item implements Serializable{
    private int image_id;
    private int image_type;
    private String image_url;
    private String text_bottom;
    private String text_center;
    private String text_top;
    private String video_id;
    private int image_height;
    private int image_width;
    private int likes;
    private boolean is_like;
    private boolean is_dislike;
    private long create;
    private String[] tags;

    public int getImage_id() {
        return image_id;
    }

    public int getImage_type() {
        return image_type;
    }

    public int getLikes() {
        return likes;
    }

    public long getCreate() {
        return create;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getText_bottom() {
        return text_bottom;
    }

    public String getText_center() {
        return text_center;
    }

    public String getText_top() {
        return text_top;
    }

    /**
     * Returns the stored array itself, not a copy, so edits by a caller change this item; it may
     * be null.
     */
    public String[] getTags() {
        return tags;
    }

    public int getImage_height() {
        return image_height;
    }

    public int getImage_width() {
        return image_width;
    }

    public String getVideo_id() {
        return video_id;
    }

    public boolean is_dislike() {
        return is_dislike;
    }

    public boolean is_like() {
        return is_like;
    }
}
