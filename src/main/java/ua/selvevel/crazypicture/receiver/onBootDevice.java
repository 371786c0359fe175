/*
 * On each broadcast it logs the app name and, through Utils, schedules five repeating alarms at
 * 10:00, 12:00, 15:00, 18:00 and 20:00, each tagged with the TimeAlarm id that TimeAlarm accepts.
 */
package ua.selvevel.crazypicture.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import ua.selvevel.crazypicture.R;
import ua.selvevel.crazypicture.utils.Utils;

public class onBootDevice extends BroadcastReceiver {
    private static final String TAG = "onBootDevice";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, context.getString(R.string.app_name));
        Utils utils = new Utils(context);
        // Times are given as "HH:mm" strings, and each pairs with its own id, so the five alarms
        // are kept apart.
        utils.setRepeatingAlarm("10:00", TimeAlarm.ID_ALARM_CHECK_UPD_10_00);
        utils.setRepeatingAlarm("12:00", TimeAlarm.ID_ALARM_CHECK_UPD_12_00);
        utils.setRepeatingAlarm("15:00", TimeAlarm.ID_ALARM_CHECK_UPD_15_00);
        utils.setRepeatingAlarm("18:00", TimeAlarm.ID_ALARM_CHECK_UPD_18_00);
        utils.setRepeatingAlarm("20:00", TimeAlarm.ID_ALARM_CHECK_UPD_20_00);
    }
}
