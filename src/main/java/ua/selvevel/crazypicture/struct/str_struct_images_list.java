/*
 * Pairs one image item with its owner; both parts are Serializable, so the whole entry serializes
 * together.
 */
package ua.selvevel.crazypicture.struct;

import java.io.Serializable;

public class str_struct_images_list implements Serializable{
    private str_struct_image_item item;
    private str_struct_user owner;

    public str_struct_image_item getItem() {
        return item;
    }

    public str_struct_user getOwner() {
        return owner;
    }
}
