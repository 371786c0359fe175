/*
 * Sends every server request the app makes and turns each reply into a typed result. Each public
 * method builds a list of name/value parameters, POSTs it through HttpRequest, and parses a 200
 * body with Gson into a struct. Every request carries the salt string resource, and most also
 * carry the stored token or, when there is no token, the stored noreg id. Preference is the state
 * the methods share: startApp, register, login, the settings calls, getUserInfo, setUserInfo and
 * follow write account data into it, and the other calls read their identity from it. A non-200
 * reply makes the method call itself once with changeSiteUrl false, then GET a test URL to choose
 * between ERROR_FORMAT and ERROR_INTERNET.
 */
package ua.selvevel.crazypicture.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Locale;

import ua.selvevel.crazypicture.R;
import ua.selvevel.crazypicture.struct.str_api_apps;
import ua.selvevel.crazypicture.struct.str_api_follow;
import ua.selvevel.crazypicture.struct.str_api_following_followers;
import ua.selvevel.crazypicture.struct.str_api_images;
import ua.selvevel.crazypicture.struct.str_api_login;
import ua.selvevel.crazypicture.struct.str_api_setLike;
import ua.selvevel.crazypicture.struct.str_api_settings;
import ua.selvevel.crazypicture.struct.str_api_startAppInfo;
import ua.selvevel.crazypicture.struct.str_api_tags;
import ua.selvevel.crazypicture.struct.str_http_params;
import ua.selvevel.crazypicture.struct.str_http_response;

/**
 * Each method makes a fresh Preference, HttpRequest and Gson for its own call, so the only state
 * this object holds is its Context. Calls depend on each other only through what Preference
 * already holds: the push id, token, noreg and user id stored by earlier calls. Every method
 * returns only after its HTTP round trips finish, which can be up to two POSTs and one GET.
 */
public class ApiServer {

    /**
     * Used to read string resources, including hosts, endpoint paths, salt and OS name, to reach
     * the content resolver for the device id, and to build Preference and Utils inside each call.
     */
    private Context context;

    public ApiServer(Context context) {
        this.context = context;
    }

    /**
     * Opens a session for this device and returns the server's start info. Unlike the later
     * methods, this one takes push_id, token and noreg from the caller rather than from
     * Preference. Call it with changeSiteUrl true for a first attempt; the method itself passes
     * false on its single retry.
     */
    public str_api_startAppInfo startApp(String push_id, String token, String noreg, boolean changeSiteUrl) {

        // The host depends on the flag: true picks url_base and false picks url_alternative.
        // Because the retry below passes false, a failed first attempt is repeated against the
        // other host. A caller that passes false goes straight to url_alternative and gets no
        // retry.
        String tmp_url;
        if (changeSiteUrl) {
            tmp_url = context.getString(R.string.url_base);
        } else {
            tmp_url = context.getString(R.string.url_alternative);
        }

        // The start endpoint path is appended to whichever host was chosen, so both hosts must
        // serve the same path.
        String url = tmp_url + context.getString(R.string.url_start);


        // The device name, the secure ANDROID_ID and the OS string from resources identify the
        // device to the server; the same four device fields are sent again by register and login.
        String device_name = new Utils(context).getDeviceName();
        String device_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String device_os = context.getString(R.string.os);
        String salt = context.getString(R.string.salt);

        // Parameters are collected as name/value pairs in an ArrayList and handed to
        // HttpRequest.POST as one list.
        ArrayList<str_http_params> str_http_post_params_array = new ArrayList<>();
        str_http_post_params_array.add(new str_http_params("device_id", device_id));
        str_http_post_params_array.add(new str_http_params("device_name", device_name));
        str_http_post_params_array.add(new str_http_params("device_os", device_os));
        str_http_post_params_array.add(new str_http_params("salt", salt));

        // A null push_id or token leaves that parameter out altogether instead of sending it
        // empty.
        if (push_id != null)
            str_http_post_params_array.add(new str_http_params("push_id", push_id));

        if (token != null)
            str_http_post_params_array.add(new str_http_params("token", token));

        // noreg is added only when no token is given, so the server never receives both
        // identities. With a token and a noreg the list carries just the token; with no token and
        // a noreg it carries the noreg; with neither it carries no identity.
        if (noreg != null && token == null)
            str_http_post_params_array.add(new str_http_params("noreg", noreg));

        // The default locale's language code, for example "en", tells the server which language to
        // answer in.
        str_http_post_params_array.add(new str_http_params("lang", Locale.getDefault().getLanguage()));

        HttpRequest request = new HttpRequest();
        // The null argument means no upload progress callback is needed for this plain form
        // request.
        str_http_response response = request.POST(url, str_http_post_params_array, null);

        // Only status 200 is parsed; every other code, including an error status or a failed
        // connection, goes to the retry branch.
        if (response.getCode() == 200) {
            try {
                // Gson maps the JSON body onto str_api_startAppInfo.
                str_api_startAppInfo info = new Gson().fromJson(response.getData(), str_api_startAppInfo.class);
                Preference preference=new Preference(context);
                // A reply without a noreg leaves the stored one unchanged, so the device keeps the
                // noreg it got earlier until the server sends a new one.
                if (info.getNoreg() != null){
                    preference.setNoreg(info.getNoreg());
                }
                // Follower and following counts from the start reply overwrite the cached ones,
                // the same fields that login, getUserInfo and follow also write.
                preference.setUserFollowers(info.getFollowers());
                preference.setUserFollowing(info.getFollowing());
                return info;
            } catch (Exception e) {
                e.printStackTrace();
                return new str_api_startAppInfo(Const.ERROR_FORMAT);
            }
        } else {
            // retry once against the alternative host
            if (changeSiteUrl){
                // The retry passes false, so the recursion stops after one extra call: at most two
                // POSTs and one probe GET per startApp call.
                return startApp(push_id, token, noreg, false);
            }
            // -2: network is reachable but the server failed, -1: no connection
            if(request.GET(context.getString(R.string.url_test),null).getCode()!=0) {
                return new str_api_startAppInfo(Const.ERROR_FORMAT);
            }else {
                return new str_api_startAppInfo(Const.ERROR_INTERNET);
            }
        }
    }

    public str_api_login register(@NonNull String email, @NonNull String password, @NonNull String repassword, boolean changeSiteUrl) {

        // Unlike startApp, the host is always url_base, so the retry below repeats the same URL
        // rather than switching hosts.
        String url = context.getString(R.string.url_base) + context.getString(R.string.url_register);

        // The push id and noreg come from Preference here, so startApp should already have stored
        // them for them to be sent.
        Preference preference=new Preference(context);
        String strDeviceName = new Utils(context).getDeviceName();
        String strDeviceId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String strDeviceOS = context.getString(R.string.os);
        String strSalt = context.getString(R.string.salt);

        // Both the password and its confirmation pass through Encrypt.encryptPassword before being
        // added, so only the encrypted forms go into the parameter list and the server compares
        // two encrypted values.
        Encrypt encryption=new Encrypt();
        String strPassword=encryption.encryptPassword(password);
        String strRePassword=encryption.encryptPassword(repassword);

        ArrayList<str_http_params> str_http_post_params_array = new ArrayList<>();
        str_http_post_params_array.add(new str_http_params("device_id", strDeviceId));
        str_http_post_params_array.add(new str_http_params("device_name", strDeviceName));
        str_http_post_params_array.add(new str_http_params("device_os", strDeviceOS));
        str_http_post_params_array.add(new str_http_params("salt", strSalt));

        // The stored push id is sent only when one exists.
        if (preference.getPushId() != null)
            str_http_post_params_array.add(new str_http_params("push_id", preference.getPushId()));

        // The anonymous noreg goes along with the registration only while no token is stored, the
        // same rule the other requests follow.
        if (preference.getNoreg() != null && preference.getToken() == null)
            str_http_post_params_array.add(new str_http_params("noreg", preference.getNoreg()));

        str_http_post_params_array.add(new str_http_params("email", email));
        str_http_post_params_array.add(new str_http_params("password", strPassword));
        str_http_post_params_array.add(new str_http_params("repassword", strRePassword));

        HttpRequest request = new HttpRequest();
        str_http_response response = request.POST(url, str_http_post_params_array, null);

        if (response.getCode() == 200) {
            try {
                str_api_login login=new Gson().fromJson(response.getData(), str_api_login.class);
                // A 200 reply can still carry a failed response code; then nothing is stored and
                // the parsed object is returned for the caller to read.
                if (login.getResponse() == Const.RESPONSE_OK){
                    // Storing the token and clearing noreg switches later calls from the anonymous
                    // id to the account, because they add noreg only when the token is null.
                    preference.setToken(login.getToken());
                    preference.setNoreg(null);
                    // Language, notification and stream settings, then every profile field and
                    // both counts, are copied into Preference; getUserInfo refreshes the same
                    // fields later and logout leaves them in place.
                    preference.setSettingsLang(login.getSettings().getLang());
                    preference.setSettingsNotification(login.getSettings().getNotification());
                    preference.setSettingsStream(login.getSettings().getStream());
                    preference.setUserUserId(login.getUser().getUser_id());
                    preference.setUserEmail(login.getUser().getEmail());
                    preference.setUserFirstname(login.getUser().getFirstname());
                    preference.setUserImageUrl(login.getUser().getImage_url());
                    preference.setUserLastname(login.getUser().getLastname());
                    preference.setUserNikname(login.getUser().getNikname());
                    preference.setUserShortAbout(login.getUser().getShort_about());
                    preference.setUserWebsite(login.getUser().getWebsite());
                    preference.setUserCoverUrl(login.getUser().getCover_url());
                    preference.setUserFollowers(login.getUser().getFollowers());
                    preference.setUserFollowing(login.getUser().getFollowing());
                }
                // The parsed object is returned whether or not the response code was OK, so
                // callers must check getResponse to tell success from a rejected registration.
                return login;
            } catch (Exception e) {
                e.printStackTrace();
                // Malformed JSON, a null parse result or a missing settings or user object all end
                // here as ERROR_FORMAT.
                return new str_api_login(Const.ERROR_FORMAT);
            }
        } else {
            if (changeSiteUrl){
                // A non-200 reply is retried once with the flag cleared; all four arguments are
                // passed again unchanged.
                return register(email, password, repassword, false);
            }
            // Code 0 from the test GET is read as no connection; any other code, even an error
            // status, means a reply arrived, so the failure is reported as ERROR_FORMAT.
            if(request.GET(context.getString(R.string.url_test),null).getCode()!=0) {
                return new str_api_login(Const.ERROR_FORMAT);
            }else {
                return new str_api_login(Const.ERROR_INTERNET);
            }
        }
    }

    /**
     * Signs in with an email and password and, when the server accepts, stores the returned token,
     * settings and profile exactly as register does.
     */
    public str_api_login login(@NonNull String email, @NonNull String password, boolean changeSiteUrl) {

        // The login endpoint always sits under url_base, so a retry goes to the same URL.
        String url = context.getString(R.string.url_base) + context.getString(R.string.url_login);

        Preference preference=new Preference(context);
        String strDeviceName = new Utils(context).getDeviceName();
        String strDeviceId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String strDeviceOS = context.getString(R.string.os);
        String strSalt = context.getString(R.string.salt);

        // Only the encrypted form of the password is placed in the parameter list.
        String strPassword=new Encrypt().encryptPassword(password);

        ArrayList<str_http_params> str_http_post_params_array = new ArrayList<>();
        str_http_post_params_array.add(new str_http_params("device_id", strDeviceId));
        str_http_post_params_array.add(new str_http_params("device_name", strDeviceName));
        str_http_post_params_array.add(new str_http_params("device_os", strDeviceOS));
        str_http_post_params_array.add(new str_http_params("salt", strSalt));

        // Only the push id is optional here; unlike register, no noreg is sent with a login.
        if (preference.getPushId() != null)
            str_http_post_params_array.add(new str_http_params("push_id", preference.getPushId()));

        str_http_post_params_array.add(new str_http_params("email", email));
        str_http_post_params_array.add(new str_http_params("password", strPassword));

        HttpRequest request = new HttpRequest();
        str_http_response response = request.POST(url, str_http_post_params_array, null);

        if (response.getCode() == 200) {
            try {
                str_api_login login=new Gson().fromJson(response.getData(), str_api_login.class);
                // A rejected login still arrives as HTTP 200 with another response code, and in
                // that case Preference is left untouched.
                if (login.getResponse() == Const.RESPONSE_OK){
                    // After this the token is set and noreg is null, so every later identity check
                    // sends the token.
                    preference.setToken(login.getToken());
                    preference.setNoreg(null);
                    preference.setSettingsLang(login.getSettings().getLang());
                    preference.setSettingsNotification(login.getSettings().getNotification());
                    preference.setSettingsStream(login.getSettings().getStream());
                    preference.setUserUserId(login.getUser().getUser_id());
                    preference.setUserEmail(login.getUser().getEmail());
                    preference.setUserFirstname(login.getUser().getFirstname());
                    preference.setUserImageUrl(login.getUser().getImage_url());
                    preference.setUserLastname(login.getUser().getLastname());
                    preference.setUserNikname(login.getUser().getNikname());
                    preference.setUserShortAbout(login.getUser().getShort_about());
                    preference.setUserWebsite(login.getUser().getWebsite());
                    preference.setUserCoverUrl(login.getUser().getCover_url());
                    preference.setUserFollowers(login.getUser().getFollowers());
                    preference.setUserFollowing(login.getUser().getFollowing());
                }
                // The parsed result goes back to the caller whether or not the response code was
                // OK.
                return login;
            } catch (Exception e) {
                e.printStackTrace();
                return new str_api_login(Const.ERROR_FORMAT);
            }
        } else {
            if (changeSiteUrl){
                // One retry with the flag cleared; a second failure falls through to the
                // connectivity probe.
                return login(email, password, false);
            }
            // The probe separates a server that answers badly (ERROR_FORMAT) from no network at
            // all (ERROR_INTERNET).
            if(request.GET(context.getString(R.string.url_test),null).getCode()!=0) {
                return new str_api_login(Const.ERROR_FORMAT);
            }else {
                return new str_api_login(Const.ERROR_INTERNET);
            }
        }
    }

    /**
     * Signs out locally without contacting the server. Clearing both token and noreg means later
     * calls go out without a stored identity until startApp stores a new noreg or login or
     * register stores a token. Profile fields, settings and counts stay in Preference.
     */
    public void logout() {
        Preference preference=new Preference(context);
        preference.setToken(null);
        preference.setNoreg(null);
    }

    /**
     * Fetches one page of top images of the given type. Type, count and offset are sent as decimal
     * strings; for example count 20 with offset 40 sends "20" and "40". The parsed result is
     * returned without writing anything to Preference.
     */
    public str_api_images getTop(int type, int count, int offset, boolean changeSiteUrl) {

        String url = context.getString(R.string.url_base) + context.getString(R.string.url_getTop);

        Preference preference = new Preference(context);
        String salt = context.getString(R.string.salt);

        ArrayList<str_http_params> str_http_post_params_array = new ArrayList<>();
        str_http_post_params_array.add(new str_http_params("salt", salt));
        str_http_post_params_array.add(new str_http_params("image_type", String.valueOf(type)));
        str_http_post_params_array.add(new str_http_params("count", String.valueOf(count)));
        str_http_post_params_array.add(new str_http_params("offset", String.valueOf(offset)));
        // Identity rule shared by most calls: the token when signed in, otherwise the noreg if one
        // is stored, otherwise neither.
        if (preference.getToken() != null) {
            str_http_post_params_array.add(new str_http_params("token", preference.getToken()));
        }

        if (preference.getNoreg() != null && preference.getToken() == null) {
            str_http_post_params_array.add(new str_http_params("noreg", preference.getNoreg()));
        }

        HttpRequest request = new HttpRequest();
        str_http_response response = request.POST(url, str_http_post_params_array, null);

        // A 200 body is parsed straight into str_api_images; any exception during parsing becomes
        // ERROR_FORMAT.
        if (response.getCode() == 200) {
            try {
                return new Gson().fromJson(response.getData(), str_api_images.class);
            } catch (Exception e) {
                e.printStackTrace();
                return new str_api_images(Const.ERROR_FORMAT);
            }
        } else {
            // Retry once against the same url_base address; the flag only limits the number of
            // attempts here.
            if (changeSiteUrl) {
                return getTop(type, count, offset, false);
            }
            // A non-zero probe code means a reply came back, so the failure is reported as
            // ERROR_FORMAT rather than ERROR_INTERNET.
            if (request.GET(context.getString(R.string.url_test), null).getCode() != 0) {
                return new str_api_images(Const.ERROR_FORMAT);
            } else {
                return new str_api_images(Const.ERROR_INTERNET);
            }
        }
    }

    /**
     * Fetches splash images using only the salt and the device language; it reads no identity and
     * touches no Preference, so it can run before startApp.
     */
    public str_api_images getSplash(boolean changeSiteUrl) {
        String url = context.getString(R.string.url_base) + context.getString(R.string.url_splash);

        String salt = context.getString(R.string.salt);

        ArrayList<str_http_params> str_http_post_params_array = new ArrayList<>();
        str_http_post_params_array.add(new str_http_params("salt", salt));
        str_http_post_params_array.add(new str_http_params("lang", Locale.getDefault().getLanguage()));

        HttpRequest request = new HttpRequest();
        str_http_response response = request.POST(url, str_http_post_params_array, null);

        // Only a 200 reply is parsed; other codes go through the single retry and then the probe.
        if (response.getCode() == 200) {
            try {
                return new Gson().fromJson(response.getData(), str_api_images.class);
            } catch (Exception e) {
                e.printStackTrace();
                return new str_api_images(Const.ERROR_FORMAT);
            }
        } else {
            if (changeSiteUrl) {
                // Single retry with the flag cleared, after which the probe decides the error
                // code.
                return getSplash(false);
            }
            if (request.GET(context.getString(R.string.url_test), null).getCode() != 0) {
                return new str_api_images(Const.ERROR_FORMAT);
            } else {
                return new str_api_images(Const.ERROR_INTERNET);
            }
        }
    }

    /**
     * Fetches a page of images posted by one user. A null userId means the signed-in user, whose
     * id is read from Preference.
     */
    public str_api_images getUserImages(String userId, int type, int count, int offset, boolean changeSiteUrl) {

        String url = context.getString(R.string.url_base) + context.getString(R.string.url_getUserImages);

        Preference preference = new Preference(context);
        String salt = context.getString(R.string.salt);

        ArrayList<str_http_params> str_http_post_params_array = new ArrayList<>();
        str_http_post_params_array.add(new str_http_params("salt", salt));
        str_http_post_params_array.add(new str_http_params("image_type", String.valueOf(type)));
        str_http_post_params_array.add(new str_http_params("count", String.valueOf(count)));
        str_http_post_params_array.add(new str_http_params("offset", String.valueOf(offset)));
        if (preference.getToken() != null) {
            str_http_post_params_array.add(new str_http_params("token", preference.getToken()));
        }

        if (preference.getNoreg() != null && preference.getToken() == null) {
            str_http_post_params_array.add(new str_http_params("noreg", preference.getNoreg()));
        }

        // userId wins when given; otherwise the stored user id is sent, so a caller can request
        // its own images without knowing its id.
        if (userId != null) {
            str_http_post_params_array.add(new str_http_params("user_id", userId));
        } else {
            str_http_post_params_array.add(new str_http_params("user_id", preference.getUserUserId()));
        }

        HttpRequest request = new HttpRequest();
        str_http_response response = request.POST(url, str_http_post_params_array, null);

        // The parsed list is returned as is and is not cached.
        if (response.getCode() == 200) {
            try {
                return new Gson().fromJson(response.getData(), str_api_images.class);
            } catch (Exception e) {
                e.printStackTrace();
                return new str_api_images(Const.ERROR_FORMAT);
            }
        } else {
            if (changeSiteUrl) {
                // All five arguments are passed again unchanged on the one retry.
                return getUserImages(userId, type, count, offset, false);
            }
            if (request.GET(context.getString(R.string.url_test), null).getCode() != 0) {
                return new str_api_images(Const.ERROR_FORMAT);
            } else {
                return new str_api_images(Const.ERROR_INTERNET);
            }
        }
    }

    /**
     * Same request shape as getUserImages, but against the user-likes endpoint: paging, type,
     * identity, and a user_id that falls back to the stored id when null.
     */
    public str_api_images getUserLikes(String userId, int type, int count, int offset, boolean changeSiteUrl) {

        String url = context.getString(R.string.url_base) + context.getString(R.string.url_getUserLikes);

        Preference preference = new Preference(context);
        String salt = context.getString(R.string.salt);

        ArrayList<str_http_params> str_http_post_params_array = new ArrayList<>();
        str_http_post_params_array.add(new str_http_params("salt", salt));
        str_http_post_params_array.add(new str_http_params("image_type", String.valueOf(type)));
        str_http_post_params_array.add(new str_http_params("count", String.valueOf(count)));
        str_http_post_params_array.add(new str_http_params("offset", String.valueOf(offset)));
        if (preference.getToken() != null) {
            str_http_post_params_array.add(new str_http_params("token", preference.getToken()));
        }

        if (preference.getNoreg() != null && preference.getToken() == null) {
            str_http_post_params_array.add(new str_http_params("noreg", preference.getNoreg()));
        }

        // A null userId falls back to the signed-in user's stored id.
        if (userId != null) {
            str_http_post_params_array.add(new str_http_params("user_id", userId));
        } else {
            str_http_post_params_array.add(new str_http_params("user_id", preference.getUserUserId()));
        }

        HttpRequest request = new HttpRequest();
        str_http_response response = request.POST(url, str_http_post_params_array, null);

        if (response.getCode() == 200) {
            try {
                return new Gson().fromJson(response.getData(), str_api_images.class);
            } catch (Exception e) {
                e.printStackTrace();
                return new str_api_images(Const.ERROR_FORMAT);
            }
        } else {
            if (changeSiteUrl) {
                // One retry with the flag cleared, then the probe chooses ERROR_FORMAT or
                // ERROR_INTERNET.
                return getUserLikes(userId, type, count, offset, false);
            }
            if (request.GET(context.getString(R.string.url_test), null).getCode() != 0) {
                return new str_api_images(Const.ERROR_FORMAT);
            } else {
                return new str_api_images(Const.ERROR_INTERNET);
            }
        }
    }

    /**
     * Fetches a page of hot images; unixTime is sent as the decimal string "unixtime" next to the
     * paging fields, so equal unixTime values with different offsets request pages of the same
     * listing.
     */
    public str_api_images getHots(int unixTime, int type, int count, int offset, boolean changeSiteUrl) {

        String url = context.getString(R.string.url_base) + context.getString(R.string.url_getHots);

        Preference preference = new Preference(context);
        String salt = context.getString(R.string.salt);

        ArrayList<str_http_params> str_http_post_params_array = new ArrayList<>();
        str_http_post_params_array.add(new str_http_params("salt", salt));
        str_http_post_params_array.add(new str_http_params("image_type", String.valueOf(type)));
        str_http_post_params_array.add(new str_http_params("count", String.valueOf(count)));
        str_http_post_params_array.add(new str_http_params("offset", String.valueOf(offset)));
        // The int time value goes out as its plain decimal text.
        str_http_post_params_array.add(new str_http_params("unixtime", String.valueOf(unixTime)));
        if (preference.getToken() != null) {
            str_http_post_params_array.add(new str_http_params("token", preference.getToken()));
        }

        if (preference.getNoreg() != null && preference.getToken() == null) {
            str_http_post_params_array.add(new str_http_params("noreg", preference.getNoreg()));
        }

        HttpRequest request = new HttpRequest();
        str_http_response response = request.POST(url, str_http_post_params_array, null);

        if (response.getCode() == 200) {
            try {
                return new Gson().fromJson(response.getData(), str_api_images.class);
            } catch (Exception e) {
                e.printStackTrace();
                return new str_api_images(Const.ERROR_FORMAT);
            }
        } else {
            if (changeSiteUrl) {
                // The retry resends the same unixTime, so both attempts ask for the same listing.
                return getHots(unixTime, type, count, offset, false);
            }
            if (request.GET(context.getString(R.string.url_test), null).getCode() != 0) {
                return new str_api_images(Const.ERROR_FORMAT);
            } else {
                return new str_api_images(Const.ERROR_INTERNET);
            }
        }
    }

    /**
     * Fetches a page from the likes endpoint; unlike getUserLikes, no user_id is sent, so the
     * request carries only paging, type and the token or noreg.
     */
    public str_api_images getLikes(int type, int count, int offset, boolean changeSiteUrl) {

        String url = context.getString(R.string.url_base) + context.getString(R.string.url_getLikes);

        Preference preference = new Preference(context);
        String salt = context.getString(R.string.salt);

        ArrayList<str_http_params> str_http_post_params_array = new ArrayList<>();
        str_http_post_params_array.add(new str_http_params("salt", salt));
        str_http_post_params_array.add(new str_http_params("image_type", String.valueOf(type)));
        str_http_post_params_array.add(new str_http_params("count", String.valueOf(count)));
        str_http_post_params_array.add(new str_http_params("offset", String.valueOf(offset)));
        if (preference.getToken() != null) {
            str_http_post_params_array.add(new str_http_params("token", preference.getToken()));
        }

        if (preference.getNoreg() != null && preference.getToken() == null) {
            str_http_post_params_array.add(new str_http_params("noreg", preference.getNoreg()));
        }

        HttpRequest request = new HttpRequest();
        str_http_response response = request.POST(url, str_http_post_params_array, null);

        // The parsed list is returned without writing to Preference.
        if (response.getCode() == 200) {
            try {
                return new Gson().fromJson(response.getData(), str_api_images.class);
            } catch (Exception e) {
                e.printStackTrace();
                return new str_api_images(Const.ERROR_FORMAT);
            }
        } else {
            if (changeSiteUrl) {
                // One retry with the flag cleared before the probe.
                return getLikes(type, count, offset, false);
            }
            if (request.GET(context.getString(R.string.url_test), null).getCode() != 0) {
                return new str_api_images(Const.ERROR_FORMAT);
            } else {
                return new str_api_images(Const.ERROR_INTERNET);
            }
        }
    }

    /**
     * Reads the account settings from the server and, on an OK response, caches language,
     * notification and stream in Preference.
     */
    public str_api_settings getSettings(boolean changeSiteUrl) {
        String url = context.getString(R.string.url_base) + context.getString(R.string.url_getSettings);

        Preference preference = new Preference(context);
        String salt = context.getString(R.string.salt);

        ArrayList<str_http_params> str_http_post_params_array = new ArrayList<>();
        str_http_post_params_array.add(new str_http_params("salt", salt));
        if (preference.getToken() != null) {
            str_http_post_params_array.add(new str_http_params("token", preference.getToken()));
        }

        if (preference.getNoreg() != null && preference.getToken() == null) {
            str_http_post_params_array.add(new str_http_params("noreg", preference.getNoreg()));
        }

        HttpRequest request = new HttpRequest();
        str_http_response response = request.POST(url, str_http_post_params_array, null);

        if (response.getCode() == 200) {
            try {
                str_api_settings settings = new Gson().fromJson(response.getData(), str_api_settings.class);
                // The settings are cached only on an OK response; a rejected request still returns
                // the parsed object unchanged.
                if (settings.getResponse() == Const.RESPONSE_OK) {
                    preference.setSettingsLang(settings.getSettings().getLang());
                    preference.setSettingsNotification(settings.getSettings().getNotification());
                    preference.setSettingsStream(settings.getSettings().getStream());
                }
                return settings;
            } catch (Exception e) {
                // Any exception while parsing or while reading the nested settings object becomes
                // ERROR_FORMAT.
                e.printStackTrace();
                return new str_api_settings(Const.ERROR_FORMAT);
            }
        } else {
            if (changeSiteUrl) {
                // Single retry with the flag cleared.
                return getSettings(false);
            }
            if (request.GET(context.getString(R.string.url_test), null).getCode() != 0) {
                return new str_api_settings(Const.ERROR_FORMAT);
            } else {
                return new str_api_settings(Const.ERROR_INTERNET);
            }
        }
    }

    /**
     * Sends a partial settings update: a null lang, or -1 for stream or notification, leaves that
     * field out. For example setSettings(null, 1, -1, true) sends only the salt, stream "1" and
     * the identity.
     */
    public str_api_settings setSettings(String lang, int stream, int notification, boolean changeSiteUrl) {
        String url = context.getString(R.string.url_base) + context.getString(R.string.url_setSettings);

        Preference preference = new Preference(context);
        String salt = context.getString(R.string.salt);

        ArrayList<str_http_params> str_http_post_params_array = new ArrayList<>();
        str_http_post_params_array.add(new str_http_params("salt", salt));
        if (lang != null)
            str_http_post_params_array.add(new str_http_params("lang", lang));
        // -1 is the marker for no change, so -1 itself can never be sent as a stream or
        // notification value.
        if (stream != -1)
            str_http_post_params_array.add(new str_http_params("stream", String.valueOf(stream)));
        if (notification != -1)
            str_http_post_params_array.add(new str_http_params("notification", String.valueOf(notification)));

        if (preference.getToken() != null) {
            str_http_post_params_array.add(new str_http_params("token", preference.getToken()));
        }

        if (preference.getNoreg() != null && preference.getToken() == null) {
            str_http_post_params_array.add(new str_http_params("noreg", preference.getNoreg()));
        }

        HttpRequest request = new HttpRequest();
        str_http_response response = request.POST(url, str_http_post_params_array, null);

        if (response.getCode() == 200) {
            try {
                str_api_settings settings = new Gson().fromJson(response.getData(), str_api_settings.class);
                // Preference takes the values the server returns, not the arguments, so the cached
                // settings match what the server holds after the update.
                if (settings.getResponse() == Const.RESPONSE_OK) {
                    preference.setSettingsLang(settings.getSettings().getLang());
                    preference.setSettingsNotification(settings.getSettings().getNotification());
                    preference.setSettingsStream(settings.getSettings().getStream());
                }
                return settings;
            } catch (Exception e) {
                e.printStackTrace();
                return new str_api_settings(Const.ERROR_FORMAT);
            }
        } else {
            if (changeSiteUrl) {
                // The retry passes the same lang, stream and notification, so the same subset of
                // fields is sent again.
                return setSettings(lang, stream, notification, false);
            }
            if (request.GET(context.getString(R.string.url_test), null).getCode() != 0) {
                return new str_api_settings(Const.ERROR_FORMAT);
            } else {
                return new str_api_settings(Const.ERROR_INTERNET);
            }
        }
    }

    /**
     * Fetches a user's profile; a null userId means the signed-in user. The profile is cached in
     * Preference only when the reply is about the signed-in user.
     */
    public str_api_login getUserInfo(String userId, boolean changeSiteUrl) {
        String url = context.getString(R.string.url_base) + context.getString(R.string.url_getInfo);

        Preference preference = new Preference(context);
        String salt = context.getString(R.string.salt);

        ArrayList<str_http_params> str_http_post_params_array = new ArrayList<>();
        str_http_post_params_array.add(new str_http_params("salt", salt));
        // A given userId is sent as is; otherwise the stored user id is used, as in getUserImages.
        if (userId != null) {
            str_http_post_params_array.add(new str_http_params("user_id", userId));
        } else {
            str_http_post_params_array.add(new str_http_params("user_id", preference.getUserUserId()));
        }

        if (preference.getToken() != null) {
            str_http_post_params_array.add(new str_http_params("token", preference.getToken()));
        }

        if (preference.getNoreg() != null && preference.getToken() == null) {
            str_http_post_params_array.add(new str_http_params("noreg", preference.getNoreg()));
        }

        HttpRequest request = new HttpRequest();
        str_http_response response = request.POST(url, str_http_post_params_array, null);

        if (response.getCode() == 200) {
            try {
                str_api_login login = new Gson().fromJson(response.getData(), str_api_login.class);
                if (login.getResponse() == Const.RESPONSE_OK) {
                    // Only the device owner's profile is cached: with stored id "7", a reply for
                    // user "42" is returned without changing Preference. A reply whose user id is
                    // null throws here and ends as ERROR_FORMAT.
                    if (login.getUser().getUser_id().equals(preference.getUserUserId())) {
                        preference.setSettingsLang(login.getSettings().getLang());
                        preference.setSettingsNotification(login.getSettings().getNotification());
                        preference.setSettingsStream(login.getSettings().getStream());
                        preference.setUserUserId(login.getUser().getUser_id());
                        preference.setUserEmail(login.getUser().getEmail());
                        preference.setUserFirstname(login.getUser().getFirstname());
                        preference.setUserImageUrl(login.getUser().getImage_url());
                        preference.setUserLastname(login.getUser().getLastname());
                        preference.setUserNikname(login.getUser().getNikname());
                        preference.setUserShortAbout(login.getUser().getShort_about());
                        preference.setUserWebsite(login.getUser().getWebsite());
                        preference.setUserCoverUrl(login.getUser().getCover_url());
                        preference.setUserFollowers(login.getUser().getFollowers());
                        preference.setUserFollowing(login.getUser().getFollowing());
                    }
                }
                // The parsed object is returned in every 200 case, whether or not it was cached.
                return login;
            } catch (Exception e) {
                e.printStackTrace();
                return new str_api_login(Const.ERROR_FORMAT);
            }
        } else {
            if (changeSiteUrl) {
                // One retry with the flag cleared, then the probe.
                return getUserInfo(userId, false);
            }
            if (request.GET(context.getString(R.string.url_test), null).getCode() != 0) {
                return new str_api_login(Const.ERROR_FORMAT);
            } else {
                return new str_api_login(Const.ERROR_INTERNET);
            }
        }
    }

    /**
     * Updates profile fields and optionally uploads a new avatar and cover image. A null text
     * field or path leaves that part out, and progressUpload may be null.
     */
    public str_api_login setUserInfo(String firstname, String lastname, String nikname, String shortAbout, String website, String avatarPath, String coverPath, HttpRequest.Progress progressUpload, boolean changeSiteUrl) {
        String url = context.getString(R.string.url_base) + context.getString(R.string.url_setInfo);

        Preference preference = new Preference(context);
        String salt = context.getString(R.string.salt);

        ArrayList<str_http_params> str_http_post_params_array = new ArrayList<>();
        str_http_post_params_array.add(new str_http_params("salt", salt));

        // Each text field is sent only when non-null, so passing null keeps the server's current
        // value out of the request, while an empty string is still sent.
        if (firstname != null) {
            str_http_post_params_array.add(new str_http_params("firstname", firstname));
        }
        if (lastname != null) {
            str_http_post_params_array.add(new str_http_params("lastname", lastname));
        }
        if (nikname != null) {
            str_http_post_params_array.add(new str_http_params("nikname", nikname));
        }
        if (shortAbout != null) {
            str_http_post_params_array.add(new str_http_params("short_about", shortAbout));
        }
        if (website != null) {
            str_http_post_params_array.add(new str_http_params("website", website));
        }
        // The avatar file is decoded into RGB_565, two bytes per pixel instead of four for
        // ARGB_8888, which halves the decoded bitmap's memory; the alpha it drops would be lost
        // anyway in the JPEG it is re-encoded to.
        if (avatarPath != null) {
            try {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inPreferredConfig = Bitmap.Config.RGB_565;
                Bitmap bit = BitmapFactory.decodeFile(avatarPath, opt);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Quality 100 keeps the most detail and gives the largest JPEG, so the upload size
                // grows with the image's dimensions.
                bit.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                // The JPEG bytes travel as a binary part marked with the image content type,
                // unlike the text fields.
                str_http_post_params_array.add(new str_http_params("image_ava", byteArray, str_http_params.CONTENT_TYPE_IMAGE));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The cover image follows the same decode, JPEG re-encode and catch path as the avatar,
        // under the name image_cover.
        if (coverPath != null) {
            try {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inPreferredConfig = Bitmap.Config.RGB_565;
                Bitmap bit = BitmapFactory.decodeFile(coverPath, opt);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bit.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                str_http_post_params_array.add(new str_http_params("image_cover", byteArray, str_http_params.CONTENT_TYPE_IMAGE));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (preference.getToken() != null) {
            str_http_post_params_array.add(new str_http_params("token", preference.getToken()));
        }

        if (preference.getNoreg() != null && preference.getToken() == null) {
            str_http_post_params_array.add(new str_http_params("noreg", preference.getNoreg()));
        }

        HttpRequest request = new HttpRequest();
        // A progress wrapper is always passed so HttpRequest can report upload progress; it
        // forwards each report only when the caller gave a callback.
        str_http_response response = request.POST(url, str_http_post_params_array, new HttpRequest.Progress() {
            @Override
            public void onProgress(int progress, int total) {
                if (progressUpload != null) {
                    progressUpload.onProgress(progress, total);
                }
            }
        });

        if (response.getCode() == 200) {
            try {
                str_api_login login = new Gson().fromJson(response.getData(), str_api_login.class);
                // On an OK response the settings and profile are cached, including the new image
                // URLs from the server; follower and following counts are not touched here.
                if (login.getResponse() == Const.RESPONSE_OK) {
                    preference.setSettingsLang(login.getSettings().getLang());
                    preference.setSettingsNotification(login.getSettings().getNotification());
                    preference.setSettingsStream(login.getSettings().getStream());
                    preference.setUserUserId(login.getUser().getUser_id());
                    preference.setUserEmail(login.getUser().getEmail());
                    preference.setUserFirstname(login.getUser().getFirstname());
                    preference.setUserImageUrl(login.getUser().getImage_url());
                    preference.setUserLastname(login.getUser().getLastname());
                    preference.setUserNikname(login.getUser().getNikname());
                    preference.setUserShortAbout(login.getUser().getShort_about());
                    preference.setUserWebsite(login.getUser().getWebsite());
                    preference.setUserCoverUrl(login.getUser().getCover_url());
                }
                // The parsed result is returned whether or not the response code was OK.
                return login;
            } catch (Exception e) {
                e.printStackTrace();
                return new str_api_login(Const.ERROR_FORMAT);
            }
        } else {
            if (changeSiteUrl) {
                // The retry reads and re-encodes both image files again, so the files must still
                // exist at their paths.
                return setUserInfo(firstname, lastname, nikname, shortAbout, website, avatarPath, coverPath, progressUpload, false);
            }
            if (request.GET(context.getString(R.string.url_test), null).getCode() != 0) {
                return new str_api_login(Const.ERROR_FORMAT);
            } else {
                return new str_api_login(Const.ERROR_INTERNET);
            }
        }
    }

    /**
     * Follows the user followUser when isFollow is true and unfollows when false; the flag goes
     * out as "true" or "false". Only a token is sent, never a noreg.
     */
    public str_api_follow follow(boolean isFollow, String followUser, boolean changeSiteUrl) {
        String url = context.getString(R.string.url_base) + context.getString(R.string.url_follow);

        Preference preference = new Preference(context);
        String salt = context.getString(R.string.salt);

        ArrayList<str_http_params> str_http_post_params_array = new ArrayList<>();
        str_http_post_params_array.add(new str_http_params("salt", salt));

        str_http_post_params_array.add(new str_http_params("follow_user", followUser));
        str_http_post_params_array.add(new str_http_params("follow", String.valueOf(isFollow)));

        if (preference.getToken() != null) {
            str_http_post_params_array.add(new str_http_params("token", preference.getToken()));
        }

        HttpRequest request = new HttpRequest();
        str_http_response response = request.POST(url, str_http_post_params_array, null);

        if (response.getCode() == 200) {
            try {
                // The reply's follower and following counts replace the cached ones, the same
                // fields startApp and login fill.
                str_api_follow follow = new Gson().fromJson(response.getData(), str_api_follow.class);
                preference.setUserFollowers(follow.getFollowers());
                preference.setUserFollowing(follow.getFollowing());
                return follow;
            } catch (Exception e) {
                // A parse failure becomes ERROR_FORMAT, as in the other methods, though here
                // without printing the stack trace.
                return new str_api_follow(Const.ERROR_FORMAT);
            }
        } else {
            if (changeSiteUrl) {
                // The retry resends the same follow flag and user.
                return follow(isFollow, followUser, false);
            }
            if (request.GET(context.getString(R.string.url_test), null).getCode() != 0) {
                return new str_api_follow(Const.ERROR_FORMAT);
            } else {
                return new str_api_follow(Const.ERROR_INTERNET);
            }
        }
    }

    /**
     * Fetches a page of the accounts a user follows. A null userId leaves user_id out, and the
     * page argument goes out under the name offset.
     */
    public str_api_following_followers following(String userId, int count, int page, boolean changeSiteUrl) {
        String url = context.getString(R.string.url_base) + context.getString(R.string.url_following);

        Preference preference = new Preference(context);
        String salt = context.getString(R.string.salt);

        ArrayList<str_http_params> str_http_post_params_array = new ArrayList<>();
        str_http_post_params_array.add(new str_http_params("salt", salt));

        // Unlike getUserImages, a null userId is not replaced by the stored id; the parameter is
        // simply left out.
        if (userId != null)
            str_http_post_params_array.add(new str_http_params("user_id", userId));
        // The page value is sent as offset, so whatever the caller passes as page reaches the
        // server in the offset field.
        str_http_post_params_array.add(new str_http_params("offset", String.valueOf(page)));
        str_http_post_params_array.add(new str_http_params("count", String.valueOf(count)));

        if (preference.getToken() != null) {
            str_http_post_params_array.add(new str_http_params("token", preference.getToken()));
        }

        HttpRequest request = new HttpRequest();
        str_http_response response = request.POST(url, str_http_post_params_array, null);

        // The parsed page is returned without writing to Preference.
        if (response.getCode() == 200) {
            try {
                return new Gson().fromJson(response.getData(), str_api_following_followers.class);
            } catch (Exception e) {
                e.printStackTrace();
                return new str_api_following_followers(Const.ERROR_FORMAT);
            }
        } else {
            if (changeSiteUrl){
                // One retry with the flag cleared, then the probe.
                return following(userId, count, page, false);
            }
            if(request.GET(context.getString(R.string.url_test),null).getCode()!=0) {
                return new str_api_following_followers(Const.ERROR_FORMAT);
            }else {
                return new str_api_following_followers(Const.ERROR_INTERNET);
            }
        }
    }

    /**
     * Same request as following but against the followers endpoint: optional user_id, page sent as
     * offset, token only.
     */
    public str_api_following_followers followers(String userId, int count, int page, boolean changeSiteUrl) {
        String url = context.getString(R.string.url_base) + context.getString(R.string.url_followers);

        Preference preference = new Preference(context);
        String salt = context.getString(R.string.salt);

        ArrayList<str_http_params> str_http_post_params_array = new ArrayList<>();
        str_http_post_params_array.add(new str_http_params("salt", salt));

        // A null userId leaves user_id out rather than falling back to the stored id.
        if (userId != null)
            str_http_post_params_array.add(new str_http_params("user_id", userId));
        str_http_post_params_array.add(new str_http_params("offset", String.valueOf(page)));
        str_http_post_params_array.add(new str_http_params("count", String.valueOf(count)));

        if (preference.getToken() != null) {
            str_http_post_params_array.add(new str_http_params("token", preference.getToken()));
        }

        HttpRequest request = new HttpRequest();
        str_http_response response = request.POST(url, str_http_post_params_array, null);

        if (response.getCode() == 200) {
            try {
                return new Gson().fromJson(response.getData(), str_api_following_followers.class);
            } catch (Exception e) {
                e.printStackTrace();
                return new str_api_following_followers(Const.ERROR_FORMAT);
            }
        } else {
            if (changeSiteUrl){
                // Single retry with the flag cleared.
                return followers(userId, count, page, false);
            }
            if(request.GET(context.getString(R.string.url_test),null).getCode()!=0) {
                return new str_api_following_followers(Const.ERROR_FORMAT);
            }else {
                return new str_api_following_followers(Const.ERROR_INTERNET);
            }
        }
    }

    /**
     * Sets or removes a like on one image: isLike true sends "true" and false sends "false", and
     * the image id goes out as a decimal string with the usual token or noreg identity.
     */
    public str_api_setLike setImageLike(boolean isLike, int image_id, boolean changeSiteUrl) {
        String url = context.getString(R.string.url_base) + context.getString(R.string.url_setLike);

        Preference preference = new Preference(context);
        String salt = context.getString(R.string.salt);

        ArrayList<str_http_params> str_http_post_params_array = new ArrayList<>();
        str_http_post_params_array.add(new str_http_params("salt", salt));
        str_http_post_params_array.add(new str_http_params("image_id", String.valueOf(image_id)));
        // The literals match what String.valueOf(isLike) would give, the form follow uses for its
        // flag.
        if (isLike) {
            str_http_post_params_array.add(new str_http_params("like", "true"));
        } else {
            str_http_post_params_array.add(new str_http_params("like", "false"));
        }
        if (preference.getToken() != null) {
            str_http_post_params_array.add(new str_http_params("token", preference.getToken()));
        }

        if (preference.getNoreg() != null && preference.getToken() == null) {
            str_http_post_params_array.add(new str_http_params("noreg", preference.getNoreg()));
        }

        HttpRequest request = new HttpRequest();
        str_http_response response = request.POST(url, str_http_post_params_array, null);

        // The parsed like result is returned without touching Preference.
        if (response.getCode() == 200) {
            try {
                return new Gson().fromJson(response.getData(), str_api_setLike.class);
            } catch (Exception e) {
                e.printStackTrace();
                return new str_api_setLike(Const.ERROR_FORMAT);
            }
        } else {
            if (changeSiteUrl) {
                // The retry resends the same like state and image id.
                return setImageLike(isLike, image_id, false);
            }
            if (request.GET(context.getString(R.string.url_test), null).getCode() != 0) {
                return new str_api_setLike(Const.ERROR_FORMAT);
            } else {
                return new str_api_setLike(Const.ERROR_INTERNET);
            }
        }
    }

    /**
     * Mirror of setImageLike against the dislike endpoint, with the flag sent as "dislike"; the
     * reply is parsed into the same str_api_setLike type.
     */
    public str_api_setLike setImageDisLike(boolean isDisLike, int image_id, boolean changeSiteUrl) {
        String url = context.getString(R.string.url_base) + context.getString(R.string.url_setDislike);

        Preference preference = new Preference(context);
        String salt = context.getString(R.string.salt);

        ArrayList<str_http_params> str_http_post_params_array = new ArrayList<>();
        str_http_post_params_array.add(new str_http_params("salt", salt));
        str_http_post_params_array.add(new str_http_params("image_id", String.valueOf(image_id)));
        // isDisLike true sends "true" and false sends "false".
        if (isDisLike) {
            str_http_post_params_array.add(new str_http_params("dislike", "true"));
        } else {
            str_http_post_params_array.add(new str_http_params("dislike", "false"));
        }
        if (preference.getToken() != null) {
            str_http_post_params_array.add(new str_http_params("token", preference.getToken()));
        }

        if (preference.getNoreg() != null && preference.getToken() == null) {
            str_http_post_params_array.add(new str_http_params("noreg", preference.getNoreg()));
        }

        HttpRequest request = new HttpRequest();
        str_http_response response = request.POST(url, str_http_post_params_array, null);

        if (response.getCode() == 200) {
            try {
                return new Gson().fromJson(response.getData(), str_api_setLike.class);
            } catch (Exception e) {
                e.printStackTrace();
                return new str_api_setLike(Const.ERROR_FORMAT);
            }
        } else {
            if (changeSiteUrl) {
                // One retry with the flag cleared, then the probe.
                return setImageDisLike(isDisLike, image_id, false);
            }
            if (request.GET(context.getString(R.string.url_test), null).getCode() != 0) {
                return new str_api_setLike(Const.ERROR_FORMAT);
            } else {
                return new str_api_setLike(Const.ERROR_INTERNET);
            }
        }
    }

    /**
     * Fetches the recommended apps list; it sends a fixed os value, the salt and the device
     * language, and no identity, so it works signed in or not.
     */
    public str_api_apps getRecommendedApps(boolean changeSiteUrl) {
        String url = context.getString(R.string.url_base) + context.getString(R.string.url_getRecommendedApps);

        String salt = context.getString(R.string.salt);

        ArrayList<str_http_params> str_http_post_params_array = new ArrayList<>();
        // A literal os value is used here, while startApp sends device_os from a resource string.
        str_http_post_params_array.add(new str_http_params("os", "0"));
        str_http_post_params_array.add(new str_http_params("salt", salt));
        str_http_post_params_array.add(new str_http_params("lang", Locale.getDefault().getLanguage()));

        HttpRequest request = new HttpRequest();
        str_http_response response = request.POST(url, str_http_post_params_array, null);

        if (response.getCode() == 200) {
            try {
                return new Gson().fromJson(response.getData(), str_api_apps.class);
            } catch (Exception e) {
                e.printStackTrace();
                return new str_api_apps(Const.ERROR_FORMAT);
            }
        } else {
            if (changeSiteUrl) {
                // Single retry with the flag cleared.
                return getRecommendedApps(false);
            }
            if (request.GET(context.getString(R.string.url_test), null).getCode() != 0) {
                return new str_api_apps(Const.ERROR_FORMAT);
            } else {
                return new str_api_apps(Const.ERROR_INTERNET);
            }
        }
    }

    /**
     * Fetches a page of tags. Unlike the other identity rules, noreg is added whenever no token is
     * stored, even if no noreg is stored either.
     */
    public str_api_tags getTags(int count, int page, boolean changeSiteUrl) {
        String url = context.getString(R.string.url_base) + context.getString(R.string.url_getTags);

        String salt = context.getString(R.string.salt);

        Preference preference=new Preference(context);

        ArrayList<str_http_params> str_http_post_params_array = new ArrayList<>();
        str_http_post_params_array.add(new str_http_params("salt", salt));

        // The token is used when present; otherwise the noreg parameter is always added, so
        // exactly one of the two names is always in the list.
        if (preference.getToken()!= null) {
            str_http_post_params_array.add(new str_http_params("token", preference.getToken()));
        } else {
            str_http_post_params_array.add(new str_http_params("noreg", preference.getNoreg()));
        }

        // The page argument is sent under the name offset, as in following and followers.
        str_http_post_params_array.add(new str_http_params("offset", String.valueOf(page)));
        str_http_post_params_array.add(new str_http_params("count", String.valueOf(count)));

        HttpRequest request = new HttpRequest();
        str_http_response response = request.POST(url, str_http_post_params_array, null);

        if (response.getCode() == 200) {
            try {
                return new Gson().fromJson(response.getData(), str_api_tags.class);
            } catch (Exception e) {
                e.printStackTrace();
                return new str_api_tags(Const.ERROR_FORMAT);
            }
        } else {
            if (changeSiteUrl) {
                // Single retry with the flag cleared.
                return getTags(count, page, false);
            }
            if (request.GET(context.getString(R.string.url_test), null).getCode() != 0) {
                return new str_api_tags(Const.ERROR_FORMAT);
            } else {
                return new str_api_tags(Const.ERROR_INTERNET);
            }
        }
    }

    /**
     * Fetches a page of images for one tag and image type, with the same token-or-noreg rule as
     * getTags, where one of the two is always added.
     */
    public str_api_images getImageTag(String tag, int image_type, int count, int page, boolean changeSiteUrl) {
        String url = context.getString(R.string.url_base) + context.getString(R.string.url_getImageTag);

        String salt = context.getString(R.string.salt);

        Preference preference=new Preference(context);

        ArrayList<str_http_params> str_http_post_params_array = new ArrayList<>();
        str_http_post_params_array.add(new str_http_params("salt", salt));

        // noreg is added whenever no token is stored, as in getTags.
        if (preference.getToken()!= null) {
            str_http_post_params_array.add(new str_http_params("token", preference.getToken()));
        } else {
            str_http_post_params_array.add(new str_http_params("noreg", preference.getNoreg()));
        }

        // page goes out as offset and count as count, both as decimal strings.
        str_http_post_params_array.add(new str_http_params("offset", String.valueOf(page)));
        str_http_post_params_array.add(new str_http_params("count", String.valueOf(count)));

        // The tag text is added as given, followed by the image type as a decimal string.
        str_http_post_params_array.add(new str_http_params("tag", tag));
        str_http_post_params_array.add(new str_http_params("image_type", String.valueOf(image_type)));

        HttpRequest request = new HttpRequest();
        str_http_response response = request.POST(url, str_http_post_params_array, null);

        if (response.getCode() == 200) {
            try {
                return new Gson().fromJson(response.getData(), str_api_images.class);
            } catch (Exception e) {
                e.printStackTrace();
                return new str_api_images(Const.ERROR_FORMAT);
            }
        } else {
            if (changeSiteUrl) {
                // The retry resends tag, type, count and page unchanged.
                return getImageTag(tag, image_type, count, page, false);
            }
            // Code 0 from the probe gives ERROR_INTERNET; any reply at all gives ERROR_FORMAT.
            if (request.GET(context.getString(R.string.url_test), null).getCode() != 0) {
                return new str_api_images(Const.ERROR_FORMAT);
            } else {
                return new str_api_images(Const.ERROR_INTERNET);
            }
        }
    }
}
