package com.mopub.mobileads;

/**
 * Stand-in for the MoPub ads SDK's error codes: the stand-in interstitial always fails with NO_FILL.
 */
public enum MoPubErrorCode {
    NO_FILL
}
