/*
 * Carries a follow reply; only the response code is set at construction, so error text stays null
 * and both counts stay 0 unless assigned from outside.
 */
package ua.selvevel.crazypicture.struct;

public class str_api_follow {
    private String error_sql;
    private boolean follow;
    private int followers;
    private int following;
    private int response;

    public str_api_follow(int response){
        this.response = response;
    }

    public int getResponse() {
        return response;
    }

    public String getError_sql() {
        return error_sql;
    }

    public int getFollowers() {
        return followers;
    }

    public int getFollowing() {
        return following;
    }
}
