/*
 * Handles the scheduled check broadcasts: for any of the five alarm ids read from the ID_ALARM
 * extra, it starts ServiceCrazyPictures with the check-new-memes command. The ids match those
 * onBootDevice passes when it schedules the alarms.
 */
package ua.selvevel.crazypicture.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import ua.selvevel.crazypicture.service.ServiceCrazyPictures;

public class TimeAlarm extends BroadcastReceiver {
    /**
     * Intent extra key that carries which alarm fired.
     */
    public static final String ID_ALARM = "id_alarm";
    public static final int ID_ALARM_CHECK_UPD_10_00 = 1;
    public static final int ID_ALARM_CHECK_UPD_12_00 = 2;
    public static final int ID_ALARM_CHECK_UPD_15_00 = 3;
    public static final int ID_ALARM_CHECK_UPD_18_00 = 4;
    public static final int ID_ALARM_CHECK_UPD_20_00 = 5;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {
            // A missing extra yields -1, which matches no case, so nothing is started.
            int alarm = intent.getIntExtra(ID_ALARM, -1);
            switch (alarm) {
                case ID_ALARM_CHECK_UPD_10_00:
                case ID_ALARM_CHECK_UPD_12_00:
                case ID_ALARM_CHECK_UPD_15_00:
                case ID_ALARM_CHECK_UPD_18_00:
                case ID_ALARM_CHECK_UPD_20_00:
                    Intent i = new Intent("ua.selvevel.crazypicture.service");
                    i.setClass(context, ServiceCrazyPictures.class);
                    i.putExtra(ServiceCrazyPictures.SERVICE_COMMAND, ServiceCrazyPictures.SERVICE_COMMAND_CHECK_NEW_MEMES);
                    // the service runs in the foreground from Android 8, where a background start is refused
                    ContextCompat.startForegroundService(context, i);
            }
        } catch (Exception e) {
            // Any failure, such as the service start being refused, is printed and swallowed so
            // that the receiver does not crash.
            e.printStackTrace();
        }
    }
}
