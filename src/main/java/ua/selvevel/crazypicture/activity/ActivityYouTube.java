/*
 * Plays a YouTube video in the native player view. onCreate reads the item from PARAM_ITEM,
 * finishing if it is absent, and initializes the view with the google_key string, with this
 * activity as listener. The base class YouTubeFailureRecoveryActivity reaches the same view
 * through getYouTubePlayerProvider. On success, the item's video id is cued unless the player was
 * restored.
 */
package ua.selvevel.crazypicture.activity;

import android.os.Bundle;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import ua.selvevel.crazypicture.R;
import ua.selvevel.crazypicture.struct.str_struct_images_list;

public class ActivityYouTube extends YouTubeFailureRecoveryActivity {

    public static final String PARAM_ITEM = "p_item";

    private str_struct_images_list item;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_youtube);

        item = (str_struct_images_list) getIntent().getSerializableExtra(PARAM_ITEM);
        if (item == null) {
            finish();
            return;
        }

        YouTubePlayerView playerView = findViewById(R.id.YOUTUBE_PLAYER);
        playerView.initialize(getString(R.string.google_key), this);
    }

    @Override
    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        return (YouTubePlayerView) findViewById(R.id.YOUTUBE_PLAYER);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        if (!wasRestored) {
            // cueVideo loads the video without starting playback.
            player.cueVideo(item.getItem().getVideo_id());
        }
    }
}
