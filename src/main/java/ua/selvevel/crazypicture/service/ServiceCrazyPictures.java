/*
 * Foreground service that checks whether the top image has changed and, when the user's frequency
 * setting allows, posts a notification. onStartCommand runs checkNew for the check command and
 * otherwise stops the service. checkNew fetches top images through AsyncImageTop while holding a
 * wake lock and a Wi-Fi lock, compares the first item's id with the stored one, stores the new id,
 * and notifies if enough time has passed since the last notification. Once the fetch returns, its
 * callback releases both locks and stops the service through the posted stop.
 */
package ua.selvevel.crazypicture.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import ua.selvevel.crazypicture.R;
import ua.selvevel.crazypicture.asynctask.AsyncImageTop;
import ua.selvevel.crazypicture.struct.str_api_images;
import ua.selvevel.crazypicture.utils.Const;
import ua.selvevel.crazypicture.utils.Preference;
import ua.selvevel.crazypicture.utils.Utils;

public class ServiceCrazyPictures extends Service {
    public static final String SERVICE_COMMAND = "command";
    /**
     * The only command value that does work; TimeAlarm sends it under SERVICE_COMMAND.
     */
    public static final String SERVICE_COMMAND_CHECK_NEW_MEMES = "cmd_new_memes";
    private final String TAG = "ServiceCrazyPictures";
    private PowerManager pm;
    private WifiManager wm;
    private WifiManager.WifiLock wwl;
    private PowerManager.WakeLock pwl;
    /**
     * Created in the constructor, so it posts to the looper of the thread that constructs the
     * service.
     */
    private Handler handler;

    public ServiceCrazyPictures() {
        handler = new Handler();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // From Android O a service started with startForegroundService must call startForeground
        // soon after, so the channel and notification are set up here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "Memes_001";
            String channelName = "Find new memes.";
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(chan);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
            Notification notification = notificationBuilder
                    .setSmallIcon(R.mipmap.ic_notification_24dp)
                    .setContentTitle(getString(R.string.notifications_foreground))
                    .build();
            startForeground(1944, notification);
        }
        pm = (PowerManager) getSystemService(POWER_SERVICE);
        wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wwl = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "CrazyLockWiFi");
        // Reference counted, so each acquire must be matched by a release; a release with no
        // matching acquire throws, and wifiLock catches it.
        wwl.setReferenceCounted(true);
        // The partial wake lock keeps the CPU running during the network request even with the
        // screen off.
        pwl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "Crazy:LockPower");
        pwl.setReferenceCounted(true);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs stopSelf and removes the foreground notification on the handler's looper after the
     * current callback returns.
     */
    private void stopForeground() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                stopSelf();
                stopForeground(true);
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A null intent carries no command, so there is nothing to run and the service stops.
            if (intent == null) {
                Log.i(TAG, "Service UP!");
                // A null intent carries no command, so the service is stopped without doing any
                // work.
                stopForeground();
                return super.onStartCommand(intent, flags, startId);
            }
            String cmd = intent.getStringExtra(SERVICE_COMMAND);
            Log.i(TAG, "command " + cmd);
            // An intent without the command, or with another one, stops the service.
            if (SERVICE_COMMAND_CHECK_NEW_MEMES.equals(cmd)) {
                checkNew();
            } else {
                stopForeground();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void wifiLock(boolean enable) {
        // Nothing to do if onCreate has not created the lock.
        if (null == wwl)
            return;
        try {
            if (enable) {
                wwl.acquire();
            } else {
                wwl.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void powerLock(final boolean enable) {
        if (null == pwl)
            return;
        try {
            // The 5000 ms timeout makes the wake lock expire on its own if the request takes
            // longer; a later release after expiry throws and is caught below.
            if (enable)
                pwl.acquire(5000);
            else
                pwl.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkNew() {
        // The locks are taken in onPreExecute and released at the end of onPostExecute, so they
        // are held only while the request is running.
        new AsyncImageTop(getApplicationContext(), Const.IMAGE_TYPE_ALL, 1, 0, new AsyncImageTop.AsyncInterface() {
            @Override
            public void onPreExecute() {
                powerLock(true);
                wifiLock(true);
            }

            @Override
            public void onPostExecute(str_api_images result) {
                // An empty result skips the check but still falls through to release the locks and
                // stop.
                if (result.getItems().size() != 0) {
                    Preference preference = new Preference(getApplicationContext());
                    // The new top id is stored before deciding on a notification, so the same top
                    // image never triggers a second one.
                    if (result.getItems().get(0).getItem().getImage_id() != preference.getTopMemeId()) {
                        boolean start = false;
                        Utils utils = new Utils(getApplicationContext());
                        preference.setTopMemeId(result.getItems().get(0).getItem().getImage_id());
                        long last = preference.getNotificationLastTime();
                        // 0 = daily, 1 = every 2-3 days, 2 = every 7-12 days
                        switch (preference.getSettingsNotification()) {
                            case 0:
                                // 86400000 ms is one day. In case 1, 2 + (int)(random * 2) gives 2
                                // or 3 days; in case 2, 7 + (int)(random * 6) gives 7 to 12 days,
                                // such as 7 + 4 = 11 for a random value of 0.7. Any other setting
                                // leaves start false.
                                if (System.currentTimeMillis() > (last + (86400000))) {
                                    start = true;
                                }
                                break;
                            case 1:
                                if (System.currentTimeMillis() > (last + ((2 + (int) (Math.random() * 2)) * 86400000))) {
                                    start = true;
                                }
                                break;
                            case 2:
                                if (System.currentTimeMillis() > (last + ((7 + (int) (Math.random() * 6)) * 86400000))) {
                                    start = true;
                                }
                                break;
                        }
                        if (start) {
                            // The time is recorded before the notification is shown, so the next
                            // interval counts from now.
                            preference.setNotificationLastTime(System.currentTimeMillis());
                            utils.showNotification(getString(R.string.notification_ticker), getString(R.string.notification_title), getString(R.string.notification_subtitle),
                                    getResources().getStringArray(R.array.notification_message)[(int) (Math.random() * 5)],
                                    1, 1);
                        }
                    }
                }
                // Reached on every result, whether or not a notification was shown, so the locks
                // are always released and the service stops.
                powerLock(false);
                wifiLock(false);
                stopForeground();
            }
        });
    }
}
