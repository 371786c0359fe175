package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android player API's initialisation errors.
 */
public enum YouTubeInitializationResult {
    SERVICE_MISSING
}
