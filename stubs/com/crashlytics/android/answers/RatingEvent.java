package com.crashlytics.android.answers;

/**
 * Stand-in for a Crashlytics Answers rating event: the Answers stand-in records nothing, so the
 * values are not kept.
 */
public class RatingEvent {

    public RatingEvent putRating(int rating) {
        return this;
    }

    public RatingEvent putContentName(String name) {
        return this;
    }

    public RatingEvent putContentType(String type) {
        return this;
    }

    public RatingEvent putContentId(String id) {
        return this;
    }

    public RatingEvent putCustomAttribute(String key, String value) {
        return this;
    }
}
