/*
 * Holds a settings reply: the response code plus a settings object and error text, both null
 * unless assigned outside the constructor.
 */
package ua.selvevel.crazypicture.struct;

public class str_api_settings {
    private str_struct_settings settings;
    private String error_sql;
    private int response;

    public str_api_settings(int response){
        this.response = response;
    }

    public int getResponse() {
        return response;
    }

    public str_struct_settings getSettings() {
        return settings;
    }

    public String getError_sql() {
        return error_sql;
    }
}
