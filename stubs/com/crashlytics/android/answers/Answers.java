package com.crashlytics.android.answers;

/**
 * Stand-in for Crashlytics Answers analytics, which no reachable registry serves: events are
 * accepted and nothing is recorded or sent.
 */
public class Answers {

    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
    }

    public void logRating(RatingEvent event) {
    }
}
