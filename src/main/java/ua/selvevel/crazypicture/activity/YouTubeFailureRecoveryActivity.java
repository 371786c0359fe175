package ua.selvevel.crazypicture.activity;

import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

/**
 * Base of the player screens: a player that fails to initialise is reported and the screen closes.
 */
public abstract class YouTubeFailureRecoveryActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        Toast.makeText(this, errorReason.toString(), Toast.LENGTH_LONG).show();
        finish();
    }

    protected abstract YouTubePlayer.Provider getYouTubePlayerProvider();
}
