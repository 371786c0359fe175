/*
 * Wraps a reply listing apps; the constructor sets only the response code, so error_sql and apps
 * stay null unless assigned from outside.
 */
package ua.selvevel.crazypicture.struct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class str_api_apps {
    private String error_sql;
    private str_struct_app[] apps;
    private int response;

    public str_api_apps(int response){
        this.response = response;
    }

    public int getResponse() {
        return response;
    }

    public String getError_sql() {
        return error_sql;
    }

    /**
     * Returns a fresh mutable list: empty when apps is null, else a LinkedList copy.
     */
    public List<str_struct_app> getApps() {
        if (apps == null){
            return new ArrayList<>();
        }else{
            return new LinkedList<>(Arrays.asList(apps));
        }
    }
}
