package ua.selvevel.crazypicture;

import static org.junit.Assert.assertNotNull;
import static ua.selvevel.crazypicture.Screens.findText;
import static ua.selvevel.crazypicture.Screens.waitFor;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ua.selvevel.crazypicture.activity.ActivitySplash;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void withoutServerTheSplashShowsNoConnectionAndRefreshAsksAgain() {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        String noConnection = splash.getString(R.string.error_internet);
        waitFor(() -> findText(splash, noConnection) != null);
        TextView first = findText(splash, noConnection);

        // Refresh asks again, and the answer is again no connection, in a new message
        findText(splash, splash.getString(R.string.splash_refresh)).performClick();
        waitFor(() -> findText(splash, noConnection) != null && findText(splash, noConnection) != first);
        assertNotNull(findText(splash, splash.getString(R.string.splash_refresh)));
    }
}
