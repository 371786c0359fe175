/*
 * Every builder setter ignores its id and build returns an empty binder. Unlike MoPub's renderer,
 * this class renders nothing.
 */
package com.mopub.nativeads;

/**
 * Stand-in for MoPub's Facebook native ad renderer: no native ad is ever filled, so it renders
 * nothing and its binder keeps no ids.
 */
public class FacebookAdRenderer {

    public FacebookAdRenderer(FacebookViewBinder viewBinder) {
    }

    public static class FacebookViewBinder {

        public static class Builder {

            public Builder(int layoutId) {
            }

            public Builder titleId(int id) {
                return this;
            }

            public Builder textId(int id) {
                return this;
            }

            public Builder mediaViewId(int id) {
                return this;
            }

            public Builder adIconViewId(int id) {
                return this;
            }

            public Builder adChoicesRelativeLayoutId(int id) {
                return this;
            }

            public Builder advertiserNameId(int id) {
                return this;
            }

            public Builder callToActionId(int id) {
                return this;
            }

            public Builder addExtra(String key, int id) {
                return this;
            }

            public FacebookViewBinder build() {
                return new FacebookViewBinder();
            }
        }
    }
}
