package com.mopub.common;

import android.content.Context;

/**
 * Stand-in for the MoPub ads SDK, which no reachable registry serves: there is no ad network
 * here, so initialising does nothing.
 */
public class MoPub {

    public static void initializeSdk(Context context, SdkConfiguration configuration, Object listener) {
    }
}
