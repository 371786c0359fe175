/*
 * Models a serializable user profile: image and cover URLs, nickname, a String id, names, email,
 * about text, website, follower counts and a follow flag. Only the follow flag and the two counts
 * have setters, so those are the fields callers can change after the object is filled.
 */
package ua.selvevel.crazypicture.struct;

import java.io.Serializable;

public class str_struct_user implements Serializable{
    private String image_url;
    private String nikname;
    private String user_id;
    private String cover_url;
    private String email;
    private String firstname;
    private String lastname;
    private String short_about;
    private String website;
    private int followers;
    private int following;
    private boolean follow;

    public String getImage_url() {
        return image_url;
    }

    public String getNikname() {
        return nikname;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getCover_url() {
        return cover_url;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getShort_about() {
        return short_about;
    }

    public String getWebsite() {
        return website;
    }

    public int getFollowers() {
        return followers;
    }

    public int getFollowing() {
        return following;
    }

    /**
     * Changes only the flag; follower counts are not adjusted with it, so callers use setFollowers
     * or setFollowing separately when those should change too.
     */
    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public void setFollowers(int followers) {
        this.followers = followers;
    }

    public void setFollowing(int following) {
        this.following = following;
    }

    public boolean isFollow() {
        return follow;
    }
}
