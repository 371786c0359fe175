/*
 * Holds the startup reply: response code, a numeric Android app version with its URL, message and
 * noreg strings, follower counts and a nested ads block.
 */
package ua.selvevel.crazypicture.struct;

public class str_api_startAppInfo {
    private int response;
    private int app_version_android;
    private String app_url_android;
    private String message;
    private String noreg;
    private String error_sql;
    private int following;
    private int followers;
    private Ads ads;

    /**
     * Only response is set here; every other field stays 0, false or null unless assigned from
     * outside, so getAds() may return null.
     */
    public str_api_startAppInfo(int response){
        this.response = response;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public int getApp_version_android() {
        return app_version_android;
    }

    public String getApp_url_android() {
        return app_url_android;
    }

    public String getError_sql() {
        return error_sql;
    }

    public String getNoreg() {
        return noreg;
    }

    public int getFollowing() {
        return following;
    }

    public int getFollowers() {
        return followers;
    }

    public Ads getAds() {
        return ads;
    }

    /**
     * Advert fields grouped in a non-static inner class, so each instance holds a reference to an
     * enclosing str_api_startAppInfo and can't be created without one.
     */
    public class Ads {
        private boolean ads_enable;
        private String ads_message;
        private String ads_ok;
        private String ads_ok_url;
        private String ads_title;

        public boolean isAds_enable() {
            return ads_enable;
        }

        public String getAds_message() {
            return ads_message;
        }

        public String getAds_ok() {
            return ads_ok;
        }

        public String getAds_ok_url() {
            return ads_ok_url;
        }

        public String getAds_title() {
            return ads_title;
        }
    }
}
