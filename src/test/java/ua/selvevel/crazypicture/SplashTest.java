package ua.selvevel.crazypicture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ua.selvevel.crazypicture.Screens.findText;
import static ua.selvevel.crazypicture.Screens.waitFor;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import memeserver.MemeServer;
import ua.selvevel.crazypicture.activity.ActivityMain;
import ua.selvevel.crazypicture.activity.ActivitySplash;

public class SplashTest extends WithServer {

    @Test
    public void withoutServerTheSplashShowsNoConnectionAndRefreshAsksAgain() {
        MemeServer.stop();
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        String noConnection = splash.getString(R.string.error_internet);
        waitFor(() -> findText(splash, noConnection) != null);
        TextView first = findText(splash, noConnection);

        // Refresh asks again, and the answer is again no connection, in a new message
        findText(splash, splash.getString(R.string.splash_refresh)).performClick();
        waitFor(() -> findText(splash, noConnection) != null && findText(splash, noConnection) != first);
        assertNotNull(findText(splash, splash.getString(R.string.splash_refresh)));
    }

    @Test
    public void firstStartOpensTheNewFeedAfterFiveSeconds() {
        long created = System.currentTimeMillis();
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        waitFor(splash::isFinishing);
        assertTrue(System.currentTimeMillis() - created >= 5000);

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, next).setup().get();
        MemeServer.Meme newest = server.data.memes.get(server.data.memes.size() - 1);
        waitFor(() -> findText(main, newest.text_top) != null);
    }
}
