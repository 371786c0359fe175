/*
 * Wraps a reply listing users; besides the response code set at construction, error_sql and users
 * stay null unless assigned from outside.
 */
package ua.selvevel.crazypicture.struct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class str_api_following_followers {
    private String error_sql;
    private str_struct_user[] users;
    private int response;

    public str_api_following_followers(int response){
        this.response = response;
    }

    public int getResponse() {
        return response;
    }

    public String getError_sql() {
        return error_sql;
    }

    /**
     * Never returns null: an empty list when users is null, else a mutable LinkedList copy.
     */
    public List<str_struct_user> getItems() {
        if (users == null){
            return new ArrayList<>();
        }else{
            return new LinkedList<>(Arrays.asList(users));
        }
    }
}
