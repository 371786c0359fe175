package com.mopub.nativeads;

/**
 * Stand-in for MoPub's ad positioning: with no ad server there are no positions to ask for.
 */
public class MoPubNativeAdPositioning {

    public static MoPubServerPositioning serverPositioning() {
        return new MoPubServerPositioning();
    }

    public static class MoPubServerPositioning {
    }
}
