package com.mopub.mobileads;

import android.os.Bundle;

/**
 * Stand-in for MoPub's Google adapter: its mediation settings are only handed to the
 * configuration stand-in.
 */
public class GooglePlayServicesRewardedVideo {

    public static class GooglePlayServicesMediationSettings {

        public GooglePlayServicesMediationSettings(Bundle extras) {
        }
    }
}
