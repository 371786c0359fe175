/*
 * Holds app-wide strings: the privacy-policy address and the advertising publisher id.
 */
package ua.selvevel.crazypicture.utils;

public class Common {
    public static final String URL_PRIVACY_POLICY = "https://privacy.example/2017/02/11/privacy-policy/";
    public static final String ADS_ADMOB_PUB = "pub-XXXXXXXXXXXXXXXX";
}
