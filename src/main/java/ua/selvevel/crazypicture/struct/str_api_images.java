/*
 * Wraps a reply listing image entries, each an image with its owner; error_sql and items stay null
 * unless assigned outside the constructor.
 */
package ua.selvevel.crazypicture.struct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class str_api_images {
    private String error_sql;
    private str_struct_images_list[] items;
    private int response;

    public str_api_images(int response){
        this.response = response;
    }

    public int getResponse() {
        return response;
    }

    public String getError_sql() {
        return error_sql;
    }

    /**
     * Copies into a new LinkedList so callers can edit the list without affecting the array; a
     * null items array yields an empty ArrayList.
     */
    public List<str_struct_images_list> getItems() {
        if (items == null){
            return new ArrayList<>();
        }else{
            return new LinkedList<>(Arrays.asList(items));
        }
    }
}
