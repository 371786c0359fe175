/*
 * Exercises the settings screen reached from the main menu: stored values shown while offline and
 * replaced by the server's once it answers, one server update per sheet choice, the theme restart,
 * the notification sound picker, clearing Glide's caches, the acknowledgements list and the
 * ad-removal purchase. pick() opens a row's bottom sheet and reuses SaveShareTest.choose to tap an
 * entry. openPicker() returns the intent the sound row started for a result, so tests can answer
 * it with receiveResult. The shared Preference object reads and writes the same stored settings
 * the screens use.
 */
package ua.selvevel.crazypicture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ua.selvevel.crazypicture.FeedTest.text;
import static ua.selvevel.crazypicture.MainTest.navigationButton;
import static ua.selvevel.crazypicture.MainTest.select;
import static ua.selvevel.crazypicture.MainTest.shown;
import static ua.selvevel.crazypicture.SaveShareTest.choose;
import static ua.selvevel.crazypicture.Screens.click;
import static ua.selvevel.crazypicture.Screens.findText;
import static ua.selvevel.crazypicture.Screens.launch;
import static ua.selvevel.crazypicture.Screens.next;
import static ua.selvevel.crazypicture.Screens.waitFor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.MemoryCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;

import memeserver.MemeServer;
import ua.selvevel.crazypicture.activity.ActivityMain;
import ua.selvevel.crazypicture.activity.ActivitySplash;
import ua.selvevel.crazypicture.adapter.AdapterImages;
import ua.selvevel.crazypicture.fragment.FragmentCredits;
import ua.selvevel.crazypicture.fragment.FragmentRemoveAds;
import ua.selvevel.crazypicture.fragment.FragmentSettings;
import ua.selvevel.crazypicture.utils.Preference;
import ua.selvevel.crazypicture.utils.Utils;

public class SettingsTest extends WithServer {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Preference preference = new Preference(app);

    @Test
    public void settingsShowTheStoredValuesThenTheServers() throws IOException {
        ActivityMain main = launch();
        // Stored values that differ from what the server later returns, so the test can tell which
        // source each shown value came from.
        preference.setSettingsLang("ru");
        preference.setSettingsStream(2);
        preference.setSettingsNotification(1);
        String[] streams = main.getResources().getStringArray(R.array.settings_general_main_stream_values);
        String[] times = main.getResources().getStringArray(R.array.settings_notifications_new_memes_values);

        // without the server the stored values stay, with the no-connection message
        MemeServer.stop();
        select(main, R.id.MENU_SETTINGS);
        waitFor(() -> findText(main, main.getString(R.string.error_internet)) != null);
        View settings = shown(main).getView();
        assertEquals(main.getString(R.string.settings_general_language_ru), text(settings, R.id.SETTINGS_LANGUAGE_VALUE));
        assertEquals(streams[2], text(settings, R.id.SETTINGS_MAIN_STREAM_VALUE));
        assertEquals(times[1], text(settings, R.id.SETTINGS_NOTIFICATION_TIME_VALUE));
        // The theme row shows dark although the test stored no theme.
        assertEquals(main.getString(R.string.settings_general_theme_dark), text(settings, R.id.SETTINGS_THEME_VALUE));
        assertEquals(preference.getNotificationRingtoneName(), text(settings, R.id.SETTINGS_NOTIFICATION_SOUND_VALUE));

        MemeServer.start();
        // Going back and selecting again builds a fresh settings screen, which asks the server now
        // that it is running.
        main.onBackPressed();
        select(main, R.id.MENU_SETTINGS);
        View answered = shown(main).getView();
        // The server's answer (en, the first stream and the first time) replaces the stored
        // values; the wait covers the request's delay.
        waitFor(() -> main.getString(R.string.settings_general_language_en).equals(text(answered, R.id.SETTINGS_LANGUAGE_VALUE)));
        assertEquals(streams[0], text(answered, R.id.SETTINGS_MAIN_STREAM_VALUE));
        assertEquals(times[0], text(answered, R.id.SETTINGS_NOTIFICATION_TIME_VALUE));
    }

    @Test
    public void anIdentityTheServerDoesNotKnowLogsOut() {
        ActivityMain main = launch();
        // An identity the server rejects logs the user out: ActivityMain finishes, the identity is
        // cleared and the splash starts again.
        preference.setNoreg("forgotten-by-the-server");
        select(main, R.id.MENU_SETTINGS);
        waitFor(main::isFinishing);
        assertNull(preference.getNoreg());
        next(ActivitySplash.class);
    }

    @Test
    public void eachSheetSendsOnlyItsSetting() {
        ActivityMain main = launch();
        select(main, R.id.MENU_SETTINGS);
        View settings = shown(main).getView();
        String[] streams = main.getResources().getStringArray(R.array.settings_general_main_stream_values);
        String[] times = main.getResources().getStringArray(R.array.settings_notifications_new_memes_values);

        pick(settings, R.id.SETTINGS_MAIN_STREAM, streams[2]);
        waitFor(() -> streams[2].equals(text(settings, R.id.SETTINGS_MAIN_STREAM_VALUE)));
        pick(settings, R.id.SETTINGS_NOTIFICATION_TIME, times[1]);
        waitFor(() -> times[1].equals(text(settings, R.id.SETTINGS_NOTIFICATION_TIME_VALUE)));
        pick(settings, R.id.SETTINGS_LANGUAGE, main.getString(R.string.settings_general_language_ru));
        waitFor(() -> main.getString(R.string.settings_general_language_ru).equals(text(settings, R.id.SETTINGS_LANGUAGE_VALUE)));

        // the server kept each of the others
        assertEquals(streams[2], text(settings, R.id.SETTINGS_MAIN_STREAM_VALUE));
        assertEquals(times[1], text(settings, R.id.SETTINGS_NOTIFICATION_TIME_VALUE));
        // The preferences keep indexes into the value arrays (2 and 1) and the language code "ru".
        assertEquals(2, preference.getSettingsStream());
        assertEquals(1, preference.getSettingsNotification());
        assertEquals("ru", preference.getSettingsLang());
    }

    @Test
    public void anotherThemeRestartsIntoSettingsWithIt() {
        ActivityMain main = launch();
        select(main, R.id.MENU_SETTINGS);
        // Choosing the theme already in use does not restart the activity.
        pick(shown(main).getView(), R.id.SETTINGS_THEME, main.getString(R.string.settings_general_theme_dark));
        assertTrue(!main.isFinishing());

        pick(shown(main).getView(), R.id.SETTINGS_THEME, main.getString(R.string.settings_general_theme_light));
        // The light theme is stored as 1, and the change finishes the activity and restarts from
        // the splash.
        assertEquals(1, preference.getSettingsTheme());
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivitySplash.class.getName(), restart.getComponent().getClassName());
        // The restart intent is passed through the splash again, and the app opens straight on the
        // settings screen.
        ActivityMain light = launch(restart);
        assertTrue(shown(light) instanceof FragmentSettings);
        assertEquals(main.getString(R.string.settings_general_theme_light), text(shown(light).getView(), R.id.SETTINGS_THEME_VALUE));
    }

    @Test
    public void theSoundRowPicksTheNotificationSound() {
        ActivityMain main = launch();
        select(main, R.id.MENU_SETTINGS);
        View settings = shown(main).getView();
        Intent picker = openPicker(main, settings);
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        // The picker is opened on the sound currently stored in preferences.
        assertEquals(Uri.parse(preference.getNotificationRingtoneUri()), picker.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));

        // cancelled: nothing changes
        String before = preference.getNotificationRingtoneUri();
        // Answers the request as the picker would, so the activity's result handling runs.
        shadowOf(main).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertEquals(before, preference.getNotificationRingtoneUri());

        // silent
        shadowOf(main).receiveResult(openPicker(main, settings), Activity.RESULT_OK, new Intent());
        assertNull(preference.getNotificationRingtoneUri());
        assertEquals(main.getString(R.string.settings_notifications_sound_null), text(settings, R.id.SETTINGS_NOTIFICATION_SOUND_VALUE));

        Uri chime = Uri.parse("content://media/internal/audio/media/7");
        // Registers media info for the URI, so the shadow media player can load it when the
        // ringtone is read.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main, chime), new ShadowMediaPlayer.MediaInfo(1000, 0));
        shadowOf(main).receiveResult(openPicker(main, settings), Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, chime));
        assertEquals(chime.toString(), preference.getNotificationRingtoneUri());
        // The expected name is the title Android gives that ringtone, which the app stores and
        // shows.
        String title = RingtoneManager.getRingtone(main, chime).getTitle(main);
        assertEquals(title, preference.getNotificationRingtoneName());
        assertEquals(title, text(settings, R.id.SETTINGS_NOTIFICATION_SOUND_VALUE));
    }

    @Test
    public void clearCacheEmptiesGlidesMemoryAndDisk() {
        ActivityMain main = launch();
        waitFor(() -> FeedTest.feed(main).size() == 25);
        // Glide's default folder for its disk cache, under the app's cache directory.
        File disk = new File(main.getCacheDir(), "image_manager_disk_cache");
        // More than one entry, since the test treats one entry as the empty state checked at the
        // end.
        waitFor(() -> disk.list() != null && disk.list().length > 1);

        select(main, R.id.MENU_SETTINGS);
        click(shown(main).getView().findViewById(R.id.SETTINGS_CLEAR_CACHE));
        MemoryCache memory = ReflectionHelpers.getField(Glide.get(main), "memoryCache");
        // The memory cache is empty right after the tap, while the disk cache below is cleared
        // later, so its check waits.
        assertEquals(0, memory.getCurrentSize());
        waitFor(() -> disk.list() == null || disk.list().length <= 1);
    }

    @Test
    public void acknowledgementsListTheLibrariesAndOpenTheirLinks() {
        ActivityMain main = launch();
        select(main, R.id.MENU_SETTINGS);
        click(shown(main).getView().findViewById(R.id.SETTINGS_ACKNOWLEDGEMENT));
        assertTrue(shown(main) instanceof FragmentCredits);
        String[] titles = main.getResources().getStringArray(R.array.acknowlegement_title);
        String[] links = main.getResources().getStringArray(R.array.acknowlegement_link);
        RecyclerView list = (RecyclerView) shown(main).getView();
        // One row for each title in the resource array.
        assertEquals(titles.length, list.getAdapter().getItemCount());

        View last = FeedTest.row(list, titles.length - 1);
        assertEquals(titles[titles.length - 1], text(last, R.id.ITEM_TITLE));
        assertEquals(links[titles.length - 1], text(last, R.id.ITEM_SUB));
        // The last row hides its divider, while other rows show it, as the first row shows.
        assertEquals(View.GONE, last.findViewById(R.id.ITEM_DIVIDER).getVisibility());
        View first = FeedTest.row(list, 0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.ITEM_DIVIDER).getVisibility());
        click(first.findViewById(R.id.ITEM_LAYOUT));
        // Tapping a row opens that library's link as the started activity's data.
        assertEquals(links[0], shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void removingAdsIsRefusedByTheStoreAndAdsStay() {
        ActivityMain main = launch();
        select(main, R.id.MENU_SETTINGS);
        click(shown(main).getView().findViewById(R.id.SETTINGS_REMOVE_ADS));
        View screen = shown(main).getView();
        assertTrue(shown(main) instanceof FragmentRemoveAds);
        DisplayMetrics metrics = main.getResources().getDisplayMetrics();
        // The image width is set to the screen width minus 32 dp converted to pixels, with the
        // (int) cast dropping any fraction.
        assertEquals((int) (metrics.widthPixels - Utils.dipToPixels(main, 32)), screen.findViewById(R.id.ADS_IMAGE).getLayoutParams().width);
        assertTrue(screen.findViewById(R.id.ADS_TOP).isShown() && screen.findViewById(R.id.ADS_BOTTOM).isShown());

        click(screen.findViewById(R.id.ADS_REMOVE));
        // The store refuses the purchase: a toast, no ad-removal flag, and the button stays shown.
        assertEquals(main.getString(R.string.remove_ads_unpaid), ShadowToast.getTextOfLatestToast());
        assertTrue(!preference.isRemoveAds());
        assertTrue(screen.findViewById(R.id.ADS_REMOVE).isShown());
    }

    @Test
    public void aPaidPurchaseRemovesTheAds() {
        ActivityMain main = launch();
        // the one way to a paid answer: a store that lies among the tests
        ReflectionHelpers.setField(main, "billingClient", new BillingClient(main) {
            @Override
            public void launchBillingFlow(Activity activity, String sku) {
                listener.onPurchasesUpdated(BillingClient.OK);
            }
        });
        select(main, R.id.MENU_SETTINGS);
        click(shown(main).getView().findViewById(R.id.SETTINGS_REMOVE_ADS));
        View button = shown(main).getView().findViewById(R.id.ADS_REMOVE);
        click(button);
        assertTrue(preference.isRemoveAds());
        // After the purchase the flag is stored and the button becomes INVISIBLE.
        assertEquals(View.INVISIBLE, button.getVisibility());

        click(navigationButton(main));
        View settings = shown(main).getView();
        // Back on the settings screen, the remove-ads row and its divider are both GONE.
        assertEquals(View.GONE, settings.findViewById(R.id.SETTINGS_REMOVE_ADS).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.SETTINGS_REMOVE_ADS_DIVIDER).getVisibility());
        click(navigationButton(main));
        // The feed still uses AdapterImages after the purchase.
        assertTrue(((RecyclerView) main.findViewById(R.id.MEMES_RECYCLER)).getAdapter() instanceof AdapterImages);

        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        waitFor(splash::isFinishing);
        // With ads removed, a new splash leaves its interstitial field null.
        assertNull(ReflectionHelpers.getField(splash, "interstitial"));
    }

    private static Intent openPicker(ActivityMain main, View settings) {
        click(settings.findViewById(R.id.SETTINGS_NOTIFICATION_SOUND));
        // The sound row starts the picker for a result, and its intent is returned so the caller
        // can answer it.
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    /** Taps the row and chooses choice in the bottom sheet it opens. */
    private static void pick(View settings, int row, String choice) {
        // Resets first so the wait matches the sheet this tap opens, not a dialog from an earlier
        // pick.
        ShadowDialog.reset();
        click(settings.findViewById(row));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        choose(choice);
        // A dialog is still on record after the choice.
        assertNotNull(ShadowDialog.getLatestDialog());
    }
}
