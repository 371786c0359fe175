package com.mopub.common;

/**
 * Stand-in for the MoPub ads SDK's configuration: it holds nothing, as no ad is ever loaded.
 */
public class SdkConfiguration {

    public static class Builder {

        public Builder(String adUnitId) {
        }

        public Builder withMediationSettings(Object... settings) {
            return this;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration();
        }
    }
}
