package com.google.ads.consent;

import android.content.Context;

/**
 * Stand-in for the Google ads consent library, which no reachable registry serves: no consent is
 * ever asked here, so the status stays UNKNOWN.
 */
public class ConsentInformation {

    private static final ConsentInformation instance = new ConsentInformation();

    public static ConsentInformation getInstance(Context context) {
        return instance;
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.UNKNOWN;
    }
}
