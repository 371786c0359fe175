/*
 * Holds user settings: int notification and stream options and a language string, all read-only
 * here with no setters.
 */
package ua.selvevel.crazypicture.struct;

public class str_struct_settings {
    private int notification;
    private int stream;
    private String lang;

    public int getNotification() {
        return notification;
    }

    public int getStream() {
        return stream;
    }

    public String getLang() {
        return lang;
    }
}
