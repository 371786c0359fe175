package com.crashlytics.android.answers;

/**
 * Stand-in for a Crashlytics Answers custom event: the Answers stand-in records nothing, so the
 * attributes are not kept.
 */
public class CustomEvent {

    public CustomEvent(String name) {
    }

    public CustomEvent putCustomAttribute(String key, String value) {
        return this;
    }

    public CustomEvent putCustomAttribute(String key, Number value) {
        return this;
    }
}
