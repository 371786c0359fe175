/*
 * Wraps a reply listing tags; error_sql and tags stay null unless assigned outside the
 * constructor, which sets only the response code.
 */
package ua.selvevel.crazypicture.struct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class str_api_tags {
    private String error_sql;
    private int response;
    private str_struct_tag[] tags;

    public str_api_tags(int response){
        this.response = response;
    }

    public int getResponse() {
        return response;
    }

    public String getError_sql() {
        return error_sql;
    }

    /**
     * Null tags gives an empty ArrayList; otherwise a mutable LinkedList copy.
     */
    public List<str_struct_tag> getTags() {
        if (tags == null){
            return new ArrayList<>();
        }else{
            return new LinkedList<>(Arrays.asList(tags));
        }
    }
}
