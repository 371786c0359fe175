package com.mopub.nativeads;

/**
 * Stand-in for MoPub's static native ad renderer: no native ad is ever filled, so it renders nothing.
 */
public class MoPubStaticNativeAdRenderer {

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
    }
}
