package ua.selvevel.crazypicture.utils;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;

import androidx.core.app.NotificationCompat;

import java.util.Calendar;

import ua.selvevel.crazypicture.R;
import ua.selvevel.crazypicture.activity.ActivitySplash;
import ua.selvevel.crazypicture.receiver.TimeAlarm;

/**
 * Device, bitmap, alarm and notification helpers. The bitmap helpers need no context.
 */
public class Utils {

    private static final String NOTIFICATION_CHANNEL_ID = "Memes_new";

    private Context context;

    public Utils(Context context) {
        this.context = context;
    }

    public String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public Bitmap byteArrayToBitmap(byte[] data) {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * Always a new bitmap, so the caller may recycle the source afterwards.
     */
    public Bitmap getResizedBitmap(Bitmap bitmap, int width, int height) {
        Bitmap resized = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(resized).drawBitmap(bitmap, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return resized;
    }

    public static float dipToPixels(Context context, float dipValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, context.getResources().getDisplayMetrics());
    }

    /**
     * Every day at time ("HH:mm"; the next such time from now), TimeAlarm gets alarmId. The alarm
     * id is also the PendingIntent's request code, so registering it again replaces it.
     */
    public void setRepeatingAlarm(String time, int alarmId) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.split(":")[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(time.split(":")[1]));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.getTimeInMillis() <= System.currentTimeMillis())
            calendar.add(Calendar.DAY_OF_MONTH, 1);

        Intent intent = new Intent(context, TimeAlarm.class).putExtra(TimeAlarm.ID_ALARM, alarmId);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * Shows the notification under notificationId with the sound chosen in Settings; tapping it
     * opens the app, through a PendingIntent of requestCode.
     */
    public void showNotification(String ticker, String title, String subtitle, String message, int notificationId, int requestCode) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String sound = new Preference(context).getNotificationRingtoneUri();
        // a channel keeps the sound it was made with, so each sound has a channel of its own
        String channelId = NOTIFICATION_CHANNEL_ID + " " + sound;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, ticker, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(sound == null ? null : Uri.parse(sound), new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            manager.createNotificationChannel(channel);
        }

        PendingIntent open = PendingIntent.getActivity(context, requestCode, new Intent(context, ActivitySplash.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_notification_24dp)
                .setTicker(ticker)
                .setContentTitle(title)
                .setSubText(subtitle)
                .setContentText(message)
                .setContentIntent(open)
                .setAutoCancel(true)
                .setSound(sound == null ? null : Uri.parse(sound));
        manager.notify(notificationId, builder.build());
    }

    /**
     * The analytics name of an image type.
     */
    public String getMemeNameByType(int image_type) {
        switch (image_type) {
            case Const.IMAGE_TYPE_PICTURE:
                return "Picture";
            case Const.IMAGE_TYPE_ANIMATION:
                return "Animation";
            case Const.IMAGE_TYPE_TEXT:
                return "Quote";
            case Const.IMAGE_TYPE_YOUTUBE:
                return "YouTube";
            case Const.IMAGE_TYPE_COUB:
                return "Coub";
            default:
                return "Unknown";
        }
    }
}
