package ua.selvevel.crazypicture;

import android.media.RingtoneManager;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Robolectric starts this in App's place: the host device gets a default notification sound, as a
 * phone has, before the app itself starts.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        super.onCreate();
    }
}
