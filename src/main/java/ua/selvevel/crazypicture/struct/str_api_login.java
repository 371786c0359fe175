/*
 * Represents a login reply bundling the response code with settings, the user profile and a token
 * string; every field but response is null until assigned from outside the constructor.
 */
package ua.selvevel.crazypicture.struct;

public class str_api_login {
    private str_struct_settings settings;
    private str_struct_user user;
    private String token;
    private String error_sql;
    private int response;

    public str_api_login(int response){
        this.response = response;
    }

    public int getResponse() {
        return response;
    }

    public str_struct_settings getSettings() {
        return settings;
    }

    public str_struct_user getUser() {
        return user;
    }

    public String getError_sql() {
        return error_sql;
    }

    public String getToken() {
        return token;
    }
}
