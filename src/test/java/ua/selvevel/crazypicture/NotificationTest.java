/*
 * Checks the new-meme notification path under Robolectric against the test server. Five daily
 * alarms are registered when the app starts and again on boot, and a fired alarm starts
 * ServiceCrazyPictures with the check command. A check posts one notification only when the top
 * meme has changed and the interval setting allows it. check() starts the service with that
 * command and waits until it stops itself, notifications() picks the app's own notifications out
 * by ticker text, and alarms() and assertAlarms() read the shadow AlarmManager. The Preference
 * instance reads and writes the same stored state as the code under test, so tests set it before
 * calling check().
 */
package ua.selvevel.crazypicture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ua.selvevel.crazypicture.Screens.waitFor;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import memeserver.MemeServer;
import ua.selvevel.crazypicture.activity.ActivitySplash;
import ua.selvevel.crazypicture.receiver.TimeAlarm;
import ua.selvevel.crazypicture.service.ServiceCrazyPictures;
import ua.selvevel.crazypicture.utils.Preference;

public class NotificationTest extends WithServer {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reads and writes the app's stored settings, so tests can set the top meme id, interval and
     * ringtone before a check and read them back after.
     */
    private final Preference preference = new Preference(app);

    @Test
    public void theAppAndEveryBootRegisterFiveDailyAlarms() {
        // The alarms are already registered at this point, before any boot broadcast, so the app's
        // start alone schedules them.
        assertAlarms();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is delivered on the main looper, so idling it lets the boot receiver run
        // before the second check; a count still at 5 means the boot replaced the alarms rather
        // than adding five more.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertAlarms();
    }

    @Test
    public void anAlarmStartsTheCheckAndAnyOtherIdNothing() throws PendingIntent.CanceledException {
        // Fires the first scheduled alarm's PendingIntent as the alarm manager would, and idling
        // lets TimeAlarm handle it.
        alarms().get(0).operation.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ServiceCrazyPictures.class.getName(), service.getComponent().getClassName());
        assertEquals(ServiceCrazyPictures.SERVICE_COMMAND_CHECK_NEW_MEMES, service.getStringExtra(ServiceCrazyPictures.SERVICE_COMMAND));

        // Calls the receiver directly with id 6, which lies outside the five ids the alarms use (1
        // to 5); the null below shows that such an id starts no service.
        new TimeAlarm().onReceive(app, new Intent(app, TimeAlarm.class).putExtra(TimeAlarm.ID_ALARM, 6));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aNewTopMemeNotifiesOnceTheIntervalHasPassed() {
        // The last meme in the server's list is the one the check is expected to store as the new
        // top meme.
        MemeServer.Meme newest = server.data.memes.get(server.data.memes.size() - 1);
        preference.setNotificationRingtone("Chime", "content://media/internal/audio/media/7");

        // Starts from the stored top id, which differs from the newest, so this first check counts
        // as a new top meme.
        ServiceCrazyPictures service = check();
        assertEquals(newest.image_id, preference.getTopMemeId());
        List<Notification> shown = notifications();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals(app.getString(R.string.notification_title), notification.extras.getString(Notification.EXTRA_TITLE));
        // The text is picked from the notification_message array, so the test only checks that it
        // is one of its entries.
        assertTrue(List.of(app.getResources().getStringArray(R.array.notification_message)).contains(notification.extras.getString(Notification.EXTRA_TEXT)));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The sound is read from the notification's channel, so the ringtone stored in preferences
        // has to reach the channel.
        assertEquals(Uri.parse("content://media/internal/audio/media/7"), manager.getNotificationChannel(notification.getChannelId()).getSound());
        assertEquals(ActivitySplash.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // After the check the service has stopped itself and released its wake lock, so neither
        // outlives the work.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(preference.getNotificationLastTime() > 0);

        // the same top meme again: nothing
        check();
        assertEquals(1, notifications().size());

        // a newer meme within the interval of the setting: nothing
        preference.setTopMemeId(1);
        preference.setSettingsNotification(2);
        // Six days ago is 6 × 86400000 = 518400000 ms; the count staying at 1 shows that setting
        // 2's interval is longer than that.
        preference.setNotificationLastTime(System.currentTimeMillis() - 6L * 86400000);
        check();
        assertEquals(1, notifications().size());
        // Even with the notification held back, the stored top id still moves to the newest meme.
        assertEquals(newest.image_id, preference.getTopMemeId());
    }

    @Test
    public void aRestartWithoutACommandStopsTheService() {
        ServiceCrazyPictures service = Robolectric.buildService(ServiceCrazyPictures.class).create().get();
        service.onStartCommand(null, 0, 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).isStoppedBySelf());

        ServiceCrazyPictures other = Robolectric.buildService(ServiceCrazyPictures.class, new Intent(app, ServiceCrazyPictures.class)).create().startCommand(0, 1).get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shadowOf(other).isStoppedBySelf());
    }

    /**
     * Builds the service with the check command and waits in real time, because the check runs in
     * the background and ends with stopSelf.
     */
    private ServiceCrazyPictures check() {
        ServiceCrazyPictures service = Robolectric.buildService(ServiceCrazyPictures.class,
                new Intent(app, ServiceCrazyPictures.class).putExtra(ServiceCrazyPictures.SERVICE_COMMAND, ServiceCrazyPictures.SERVICE_COMMAND_CHECK_NEW_MEMES))
                .create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        return service;
    }

    /**
     * Filters by the app's ticker text, so other notifications the shadow manager holds do not
     * change the counts.
     */
    private List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> memes = new ArrayList<>();
        for (Notification notification : shadowOf(manager).getAllNotifications())
            if (app.getString(R.string.notification_ticker).contentEquals(notification.tickerText))
                memes.add(notification);
        return memes;
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /**
     * Builds one "id@hour:minute" string per alarm, e.g. id 1 at 10:00 gives "1@10:0", since
     * Calendar.get returns an int and prints no leading zero.
     */
    private void assertAlarms() {
        List<ShadowAlarmManager.ScheduledAlarm> alarms = alarms();
        assertEquals(5, alarms.size());
        List<String> times = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(TimeAlarm.class.getName(), intent.getComponent().getClassName());
            Calendar time = Calendar.getInstance();
            time.setTimeInMillis(alarm.getTriggerAtMs());
            times.add(intent.getIntExtra(TimeAlarm.ID_ALARM, -1) + "@" + time.get(Calendar.HOUR_OF_DAY) + ":" + time.get(Calendar.MINUTE));
        }
        // The ids are single digits 1 to 5, so natural string order is id order and the list can
        // be compared in one assertion.
        times.sort(null);
        assertEquals(List.of("1@10:0", "2@12:0", "3@15:0", "4@18:0", "5@20:0"), times);
    }
}
