package ua.selvevel.crazypicture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ua.selvevel.crazypicture.Screens.click;
import static ua.selvevel.crazypicture.Screens.findText;
import static ua.selvevel.crazypicture.Screens.launch;
import static ua.selvevel.crazypicture.Screens.next;
import static ua.selvevel.crazypicture.Screens.waitFor;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Calendar;

import memeserver.MemeServer;
import ua.selvevel.crazypicture.activity.ActivityMain;
import ua.selvevel.crazypicture.activity.ActivitySplash;
import ua.selvevel.crazypicture.utils.Preference;

public class SplashTest extends WithServer {

    /**
     * The Robolectric application context, so this Preference reads the same stored values that
     * the splash writes.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final Preference preference = new Preference(context);

    @Test
    public void theFirstStartStoresSoundAndNoregThenOpensTheNewFeedAfterFiveSeconds() {
        // Taken before the splash is built, so the five-second check below covers the splash's
        // whole life.
        long created = System.currentTimeMillis();
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        TextView footer = splash.findViewById(R.id.SPLASH_FOOTER);
        // The footer range starts at 2016 and ends at the current year, taken from Calendar rather
        // than fixed, so the check does not go stale.
        assertEquals(splash.getString(R.string.splash_company, "2016 - " + Calendar.getInstance().get(Calendar.YEAR)), footer.getText().toString());
        assertTrue(splash.findViewById(R.id.SPLASH_LOADING).isShown());
        // Concatenating turns the Uri into a string; a null Uri would become "null" here.
        String sound = "" + RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        assertEquals(sound, preference.getNotificationRingtoneUri());
        assertEquals(RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).getTitle(context),
                preference.getNotificationRingtoneName());

        waitFor(splash::isFinishing);
        // The splash holds for at least 5000 ms even when the server answers sooner.
        assertTrue(System.currentTimeMillis() - created >= 5000);
        String noreg = preference.getNoreg();
        assertNotNull(noreg);
        ActivityMain main = next(ActivityMain.class);
        // The newest meme is the last one in the server data; once its top text shows, the new
        // feed has loaded.
        MemeServer.Meme newest = server.data.memes.get(server.data.memes.size() - 1);
        waitFor(() -> findText(main, newest.text_top) != null);

        // the second start sends the noreg, so the server gives no new one
        launch();
        assertEquals(noreg, preference.getNoreg());
    }

    @Test
    public void aDeviceWithoutADefaultSoundStartsAndShowsTheSoundAsSilent() {
        // Clears the media info TestApp registered for the default notification URI, so no default
        // sound can be found and the "sound null" name is stored instead.
        ShadowMediaPlayer.resetStaticState();
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        assertEquals(splash.getString(R.string.settings_notifications_sound_null), preference.getNotificationRingtoneName());
        waitFor(splash::isFinishing);
        next(ActivityMain.class);
    }

    @Test
    public void aNewerVersionAsksForTheUpdate() {
        // The start response now carries version 9, so the splash shows the update dialog instead
        // of going on.
        server.data.start.app_version_android = 9;
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        AlertDialog dialog = waitForDialog();
        assertNotNull(findText(dialog.getWindow().getDecorView(), splash.getString(R.string.dialog_update_text)));
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // Takes the queued intent off the stack; the positive button opens app_url_android and
        // finishes the splash.
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.data.start.app_url_android, browser.getDataString());
        assertTrue(splash.isFinishing());

        // The server data still holds version 9, so the dialog appears again. The neutral button
        // only finishes, and the empty queue check works because the earlier intent was already
        // taken.
        ActivitySplash cancelled = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        click(waitForDialog().getButton(DialogInterface.BUTTON_NEUTRAL));
        assertTrue(cancelled.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void theServersMessageIsShownAndEitherButtonGoesOn() {
        // With ads enabled, the start response makes the splash show the server's message in a
        // dialog.
        server.data.start.ads.ads_enable = true;
        Robolectric.buildActivity(ActivitySplash.class).setup();
        AlertDialog dialog = waitForDialog();
        assertNotNull(findText(dialog.getWindow().getDecorView(), server.data.start.ads.ads_message));
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(server.data.start.ads.ads_ok_url, link.getDataString());
        // After opening ads_ok_url, the splash still goes on to the main screen.
        next(ActivityMain.class);

        // The server data is unchanged, so the same dialog appears; the negative button skips the
        // link and goes on.
        Robolectric.buildActivity(ActivitySplash.class).setup();
        click(waitForDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        next(ActivityMain.class);
    }

    @Test
    public void withoutServerRefreshAsksAgainAndGoesOnOnceTheServerAnswers() throws IOException {
        // With the server down, the start request fails and the splash shows error_internet with a
        // refresh button.
        MemeServer.stop();
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        String noConnection = splash.getString(R.string.error_internet);
        waitFor(() -> findText(splash, noConnection) != null);
        TextView first = findText(splash, noConnection);

        findText(splash, splash.getString(R.string.splash_refresh)).performClick();
        // The check requires a different TextView from the first one. That proves refresh ran a
        // new failed attempt rather than leaving the old error on screen.
        waitFor(() -> findText(splash, noConnection) != null && findText(splash, noConnection) != first);

        MemeServer.start();
        findText(splash, splash.getString(R.string.splash_refresh)).performClick();
        waitFor(splash::isFinishing);
        next(ActivityMain.class);
    }

    @Test
    public void aCodeTheSplashDoesNotKnowIsShownWithIt() {
        // The server answers this token with a code the splash has no message for; the splash
        // shows it through error_unknown, here "100".
        preference.setToken("unknown-token");
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        String unknown = splash.getString(R.string.error_unknown, "100");
        waitFor(() -> findText(splash, unknown) != null);

        // Clearing the token lets the next refresh succeed.
        preference.setToken(null);
        findText(splash, splash.getString(R.string.splash_refresh)).performClick();
        waitFor(splash::isFinishing);
        next(ActivityMain.class);
    }

    @Test
    public void theInterstitialIsAskedForOnlyWhileAdsAreOn() {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // Reads the private interstitial field by reflection; it is set once the splash asks for
        // an interstitial.
        waitFor(() -> ReflectionHelpers.getField(splash, "interstitial") != null);
        waitFor(splash::isFinishing);
        next(ActivityMain.class);

        preference.setRemoveAds(true);
        ActivitySplash noAds = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        waitFor(noAds::isFinishing);
        // With remove-ads set, the field is still null after the splash finishes, so no
        // interstitial was asked for.
        assertNull(ReflectionHelpers.getField(noAds, "interstitial"));
    }

    /**
     * Polls until the latest dialog is showing, then resets ShadowDialog so a later call cannot
     * return this same dialog. The cast assumes the splash uses the androidx AlertDialog.
     */
    private static AlertDialog waitForDialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ShadowDialog.reset();
        return (AlertDialog) dialog;
    }
}
