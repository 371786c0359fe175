/*
 * Keeps account, session and app settings as key-value pairs in one private SharedPreferences
 * file, named by file_preference, and reads them back with fixed defaults. Each setter opens that
 * file through the stored Context, writes one or two keys in a single edit and calls apply(),
 * which updates the in-memory map at once and writes to disk in the background. Each getter reads
 * one key and returns a default when the key is absent. No values are cached in the object, so
 * every Preference built on the same application sees the same data. logout clears the account and
 * session keys together in one edit.
 */
package ua.selvevel.crazypicture.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import ua.selvevel.crazypicture.R;

public class Preference {

    /**
     * File name used by every accessor; changing it makes all earlier saved values unreachable,
     * since they stay in the old file.
     */
    private String file_preference = "preference";
    /**
     * The key strings below are the names stored on disk, so renaming one loses the value already
     * saved under the old name.
     */
    private final String pref_ads = "pref_ads";
    private String pref_ringtone_name = "pref_notification_ring_name";
    private String pref_ringtone_uri = "pref_notification_ring_uri";
    private String pref_push_id = "push_id";
    private String pref_notification_last_time = "pref_notification_last_time";
    private String pref_top_meme_id = "pref_top_meme_id";
    private String pref_noreg = "noreg";
    private String pref_token = "token";
    private String pref_user_id = "user_user_id";
    private String pref_nikname = "user_nikname";
    private String pref_email = "user_email";
    private String pref_firstname = "user_firstname";
    private String pref_lastname = "user_lastname";
    private String pref_image_url = "user_image_url";
    private String pref_cover_url = "user_cover_url";
    private String pref_short_about = "user_short_about";
    private String pref_website = "user_website";
    private String pref_followers = "user_followers";
    private String pref_following = "user_following";

    private String pref_meme_type = "pref_meme_type";
    private String pref_theme = "settings_theme";
    private String pref_lang = "settings_lang";
    private String pref_stream = "settings_stream";
    private String pref_notification = "settings_notification";
    private String pref_vk_share_item_nom = "vk_share_item_nom";

    /**
     * Used on every call both to open the preference file and, for the ringtone name, to look up
     * ringtones and string resources.
     */
    private Context context;

    public Preference(Context context){
        this.context = context;
    }

    /* remove ads */
    public void setRemoveAds(boolean status){
        // apply() returns before the disk write finishes, but the in-memory copy changes at once,
        // so an isRemoveAds call right after this sees the new status.
        SharedPreferences sharedPref = context.getSharedPreferences(file_preference, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPref.edit();
        ed.putBoolean(pref_ads, status);
        ed.apply();
    }

    public boolean isRemoveAds(){
        SharedPreferences sheredPref = context.getSharedPreferences(file_preference, Context.MODE_PRIVATE);
        // Returns false until setRemoveAds(true) has been called at least once.
        return sheredPref.getBoolean(pref_ads, false);
    }

    /* push id */
    public void setPushId(String id) {
        SharedPreferences sharedPref = context.getSharedPreferences(file_preference, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPref.edit();
        ed.putString(pref_push_id, id);
        ed.apply();
    }

    public String getPushId(){
        SharedPreferences sheredPref = context.getSharedPreferences(file_preference, Context.MODE_PRIVATE);
        // Returns null when no push id was ever stored, so callers must handle null.
        return sheredPref.getString(pref_push_id, null);
    }

    /* notifications last time */
    public void setNotificationLastTime(long value) {
        SharedPreferences sharedPref = context.getSharedPreferences(file_preference, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPref.edit();
        ed.putLong(pref_notification_last_time, value);
        ed.apply();
    }

    public long getNotificationLastTime(){
        SharedPreferences sheredPref = context.getSharedPreferences(file_preference, Context.MODE_PRIVATE);
        // Returns 0 when no time was ever stored.
        return sheredPref.getLong(pref_notification_last_time, 0);
    }

    /* top meme id */
    public void setTopMemeId(long value) {
        SharedPreferences sharedPref = context.getSharedPreferences(file_preference, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPref.edit();
        ed.putLong(pref_top_meme_id, value);
        ed.apply();
    }

    public long getTopMemeId(){
        SharedPreferences sheredPref = context.getSharedPreferences(file_preference, Context.MODE_PRIVATE);
        // Returns 0 when no id was ever stored.
        return sheredPref.getLong(pref_top_meme_id, 0);
    }

    /* noreg */
    public void setNoreg(String value){
        SharedPreferences sheredPref = context.getSharedPreferences(file_preference, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sheredPref.edit();
        // Passing null to putString removes the key, so getNoreg then returns its null default;
        // logout relies on the same rule.
        ed.putString(pref_noreg, value);
        ed.apply();
    }

    public String getNoreg(){
        SharedPreferences sheredPref = context.getSharedPreferences(file_preference, Context.MODE_PRIVATE);
        return sheredPref.getString(pref_noreg, null);
    }

    /* token */
    public void setToken(String value){
        SharedPreferences sheredPref = context.getSharedPreferences(file_preference, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sheredPref.edit();
        ed.putString(pref_token, value);
        ed.apply();
    }

    public String getToken(){
        SharedPreferences sheredPref = context.getSharedPreferences(file_preference, Context.MODE_PRIVATE);
        // Null means no session: nothing stored yet, or logout has run.
        return sheredPref.getString(pref_token, null);
    }

    /* meme type */
    public void setMemeType(int value){
        SharedPreferences sheredPref = context.getSharedPreferences(file_preference, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sheredPref.edit();
        ed.putInt(pref_meme_type, value);
        ed.apply();
    }

    public int getMemeType(){
        SharedPreferences sheredPref = context.getSharedPreferences(file_preference, Context.MODE_PRIVATE);
        // With nothing stored, the meme type falls back to Const.IMAGE_TYPE_ALL.
        return sheredPref.getInt(pref_meme_type, Const.IMAGE_TYPE_ALL);
    }

    /* user settings */
    public void setSettingsTheme(int value){
        SharedPreferences sheredPref = context.getSharedPreferences(file_preference, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sheredPref.edit();
        ed.putInt(pref_theme, value);
        ed.apply();
    }

    public int getSettingsTheme(){
        SharedPreferences sheredPref = context.getSharedPreferences(file_preference, Context.MODE_PRIVATE);
        // Without a saved choice the theme is Const.SETTINGS_THEME_DARK.
        return sheredPref.getInt(pref_theme, Const.SETTINGS_THEME_DARK);
    }

    public void setSettingsLang(String value){
        SharedPreferences sheredPref = context.getSharedPreferences(file_preference, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sheredPref.edit();
        ed.putString(pref_lang, value);
        ed.apply();
    }

    public String getSettingsLang(){
        SharedPreferences sheredPref = context.getSharedPreferences(file_preference, Context.MODE_PRIVATE);
        // The language is kept as a string code and falls back to Const.SETTINGS_LANG_EN.
        return sheredPref.getString(pref_lang, Const.SETTINGS_LANG_EN);
    }

    public void setSettingsStream(int value){
        SharedPreferences sheredPref = context.getSharedPreferences(file_preference, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sheredPref.edit();
        ed.putInt(pref_stream, value);
        ed.apply();
    }

    public int getSettingsStream(){
        SharedPreferences sheredPref = context.getSharedPreferences(file_preference, Context.MODE_PRIVATE);
        // Falls back to Const.SETTINGS_STREAM_ADMIN when no stream setting was saved.
        return sheredPref.getInt(pref_stream, Const.SETTINGS_STREAM_ADMIN);
    }

    public void setSettingsNotification(int value){
        SharedPreferences sheredPref = context.getSharedPreferences(file_preference, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sheredPref.edit();
        ed.putInt(pref_notification, value);
        ed.apply();
    }

    public int getSettingsNotification(){
        SharedPreferences sheredPref = context.getSharedPreferences(file_preference, Context.MODE_PRIVATE);
        // Falls back to Const.SETTINGS_NOTIFICATIONS_ALL when no notification setting was saved.
        return sheredPref.getInt(pref_notification, Const.SETTINGS_NOTIFICATIONS_ALL);
    }

    /* user profile */
    public void setUserUserId(String value){
        SharedPreferences sheredPref = context.getSharedPreferences(file_preference, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sheredPref.edit();
        // The profile fields from here on are the ones logout resets; a setter with a null value
        // removes its key in the same way.
        ed.putString(pref_user_id, value);
        ed.apply();
    }

    public String getUserUserId(){
        SharedPreferences sheredPref = context.getSharedPreferences(file_preference, Context.MODE_PRIVATE);
        // Null when no user id was saved or after logout.
        return sheredPref.getString(pref_user_id, null);
    }

    public void setUserNikname(String value){
        SharedPreferences sheredPref = context.getSharedPreferences(file_preference, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sheredPref.edit();
        ed.putString(pref_nikname, value);
        ed.apply();
    }

    public String getUserNikname(){
        SharedPreferences sheredPref = context.getSharedPreferences(file_preference, Context.MODE_PRIVATE);
        return sheredPref.getString(pref_nikname, null);
    }

    public void setUserEmail(String value){
        SharedPreferences sheredPref = context.getSharedPreferences(file_preference, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sheredPref.edit();
        ed.putString(pref_email, value);
        ed.apply();
    }

    public String getUserEmail(){
        SharedPreferences sheredPref = context.getSharedPreferences(file_preference, Context.MODE_PRIVATE);
        return sheredPref.getString(pref_email, null);
    }

    public void setUserFirstname(String value){
        SharedPreferences sheredPref = context.getSharedPreferences(file_preference, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sheredPref.edit();
        ed.putString(pref_firstname, value);
        ed.apply();
    }

    public String getUserFirstname(){
        SharedPreferences sheredPref = context.getSharedPreferences(file_preference, Context.MODE_PRIVATE);
        return sheredPref.getString(pref_firstname, null);
    }

    public void setUserLastname(String value){
        SharedPreferences sheredPref = context.getSharedPreferences(file_preference, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sheredPref.edit();
        ed.putString(pref_lastname, value);
        ed.apply();
    }

    public String getUserLastname(){
        SharedPreferences sheredPref = context.getSharedPreferences(file_preference, Context.MODE_PRIVATE);
        return sheredPref.getString(pref_lastname, null);
    }

    public void setUserImageUrl(String value){
        SharedPreferences sheredPref = context.getSharedPreferences(file_preference, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sheredPref.edit();
        ed.putString(pref_image_url, value);
        ed.apply();
    }

    public String getUserImageUrl(){
        SharedPreferences sheredPref = context.getSharedPreferences(file_preference, Context.MODE_PRIVATE);
        return sheredPref.getString(pref_image_url, null);
    }

    public void setUserCoverUrl(String value){
        SharedPreferences sheredPref = context.getSharedPreferences(file_preference, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sheredPref.edit();
        ed.putString(pref_cover_url, value);
        ed.apply();
    }

    public String getUserCoverUrl() {
        SharedPreferences sheredPref = context.getSharedPreferences(file_preference, Context.MODE_PRIVATE);
        return sheredPref.getString(pref_cover_url, null);
    }

    public void setUserShortAbout(String value){
        SharedPreferences sheredPref = context.getSharedPreferences(file_preference, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sheredPref.edit();
        ed.putString(pref_short_about, value);
        ed.apply();
    }

    public String getUserShortAbout(){
        SharedPreferences sheredPref = context.getSharedPreferences(file_preference, Context.MODE_PRIVATE);
        return sheredPref.getString(pref_short_about, null);
    }

    public void setUserWebsite(String value){
        SharedPreferences sheredPref = context.getSharedPreferences(file_preference, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sheredPref.edit();
        ed.putString(pref_website, value);
        ed.apply();
    }

    public String getUserWebsite() {
        SharedPreferences sheredPref = context.getSharedPreferences(file_preference, Context.MODE_PRIVATE);
        return sheredPref.getString(pref_website, null);
    }

    public void setUserFollowers(int value){
        SharedPreferences sheredPref = context.getSharedPreferences(file_preference, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sheredPref.edit();
        ed.putInt(pref_followers, value);
        ed.apply();
    }

    public int getUserFollowers(){
        SharedPreferences sheredPref = context.getSharedPreferences(file_preference, Context.MODE_PRIVATE);
        // Gives 0 both when nothing was stored and after logout, which writes 0 explicitly, so a
        // stored 0 cannot be told apart from an empty profile.
        return sheredPref.getInt(pref_followers, 0);
    }

    public void setUserFollowing(int value){
        SharedPreferences sheredPref = context.getSharedPreferences(file_preference, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sheredPref.edit();
        ed.putInt(pref_following, value);
        ed.apply();
    }

    public int getUserFollowing(){
        SharedPreferences sheredPref = context.getSharedPreferences(file_preference, Context.MODE_PRIVATE);
        // Same rule as getUserFollowers: 0 when unset or after logout.
        return sheredPref.getInt(pref_following, 0);
    }

    public void setNotificationRingtone(String name, String uri){
        SharedPreferences sharedPref = context.getSharedPreferences(file_preference, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPref.edit();
        // Name and URI go into one edit, so a reader never sees a new name paired with an old URI
        // after apply() takes effect.
        ed.putString(pref_ringtone_name, name);
        ed.putString(pref_ringtone_uri, uri);
        ed.apply();
    }

    /**
     * Builds the fallback title from the stored ringtone URI, or from the system default
     * notification URI when none is stored; a URI that gives no ringtone falls back to the silent
     * name. Java evaluates the fallback before getString runs, so the ringtone is looked up even
     * when a saved name is returned.
     */
    public  String getNotificationRingtoneName(){
        SharedPreferences sharedPref = context.getSharedPreferences(file_preference, Context.MODE_PRIVATE);
        // Concatenation with an empty string turns the default notification Uri into its text
        // form, so it can serve as a string default for getString.
        String defUri = "" + RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Prefers the saved URI and only uses the system default notification URI when no URI was
        // saved; getRingtone can return null when the URI gives no ringtone.
        Ringtone defRing = RingtoneManager.getRingtone(context, Uri.parse(sharedPref.getString(pref_ringtone_uri, defUri)));
        // A saved name is returned as is; the computed title is used only when
        // setNotificationRingtone has never stored a name.
        return sharedPref.getString(pref_ringtone_name, defRing == null ? context.getString(R.string.settings_notifications_sound_null) : defRing.getTitle(context));
    }

    public  String getNotificationRingtoneUri(){
        SharedPreferences sharedPref = context.getSharedPreferences(file_preference, Context.MODE_PRIVATE);
        // Unlike the name getter, this computes no fallback and returns null when no URI was
        // saved.
        return sharedPref.getString(pref_ringtone_uri, null);
    }

    /**
     * Resets the profile and session keys (user id, nickname, email, names, image and cover URLs,
     * about text, website, follow counts, noreg, token) in one edit; ads, push id, ringtone, top
     * meme id, notification time, meme type and settings are left as they are.
     */
    public void logout(){
        SharedPreferences sheredPref = context.getSharedPreferences(file_preference, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sheredPref.edit();
        // A null value in putString removes the key, so each string getter afterwards returns its
        // null default.
        ed.putString(pref_user_id, null);
        ed.putString(pref_nikname, null);
        ed.putString(pref_email, null);
        ed.putString(pref_firstname, null);
        ed.putString(pref_lastname, null);
        ed.putString(pref_image_url, null);
        ed.putString(pref_cover_url, null);
        ed.putString(pref_short_about, null);
        ed.putString(pref_website, null);
        // The counts are written as 0 rather than removed, which gives the same result as their 0
        // defaults in the getters.
        ed.putInt(pref_following, 0);
        ed.putInt(pref_followers, 0);
        ed.putString(pref_noreg, null);
        ed.putString(pref_token, null);
        ed.apply();
    }

    public String getVkSharePostNom() {
        SharedPreferences sheredPref = context.getSharedPreferences(file_preference, Context.MODE_PRIVATE);
        // The share number is stored as text, so for a stored 5 this returns "5"; it returns null
        // when nothing was stored, and callers must parse the string themselves.
        return sheredPref.getString(pref_vk_share_item_nom, null);
    }

    /**
     * Stores the int as its decimal string, for example 12 becomes "12", and returns this so
     * further calls can be chained.
     */
    public Preference setVkSharePostNom(int value) {
        SharedPreferences sheredPref = context.getSharedPreferences(file_preference, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sheredPref.edit();
        ed.putString(pref_vk_share_item_nom, String.valueOf(value));
        ed.apply();
        return this;
    }
}
