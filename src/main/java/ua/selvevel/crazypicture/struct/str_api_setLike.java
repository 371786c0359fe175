/*
 * Holds a like reply: the response code plus error text and one image-with-owner entry, both null
 * unless assigned outside the constructor.
 */
package ua.selvevel.crazypicture.struct;

public class str_api_setLike {
    private str_struct_images_list item;
    private String error_sql;
    private int response;

    public str_api_setLike(int response){
        this.response = response;
    }

    public int getResponse() {
        return response;
    }

    public String getError_sql() {
        return error_sql;
    }

    public str_struct_images_list getItem() {
        return item;
    }
}
