package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Stand-in for the YouTube Android player API's base activity, which no reachable registry serves:
 * the player stand-in needs nothing from its activity.
 */
public class YouTubeBaseActivity extends Activity {
}
