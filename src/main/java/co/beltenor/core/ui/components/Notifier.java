package co.beltenor.core.ui.components;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

/**
 * Posts a system notification that reopens the calling activity, then wakes the screen.
 */
public class Notifier {

    private static final int START_TRIP = 0;
    private static final int END_TRIP = 1;
    private static final int MESSAGED = 2;
    private static final int REQUEST_CANCELLED = 3;
    private static final int REQUEST_CANCELLED_FAILED = 4;
    private NotificationCompat.Builder builder;
    private AppCompatActivity activity;
    private NotificationManager manager;

    public Notifier(AppCompatActivity activity) {
        this.activity = activity;
        // The builder is reused across calls, so settings from an earlier notification stay unless
        // they are overwritten.
        this.builder = new NotificationCompat.Builder(activity);
        this.manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void createNotification(String title, String content, int smallIcon, int intentFlag) {
        /*
         * This creates the notification's sound variable by getting the default notification ringtone of the device.
         * */
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        /*
         * `^setContentTitle` is where you write your notification title
         * */
        builder.setContentTitle(title);

        /*
         * `^setContentText` is where you write your notification description
         * */
        builder.setContentText(content);

        /*
         * `^setSmallIcon` is where you set your notification's small icon
         * */
        builder.setSmallIcon(smallIcon);

        /*
         * `^setDefaults` makes the sound, light and vibrations of the notification follow the device defaults.
         */
        builder.setDefaults(Notification.DEFAULT_ALL);

        builder.setPriority(NotificationCompat.PRIORITY_HIGH);

        // Tapping relaunches the same activity class that created this Notifier.
        Intent notificationIntent = new Intent(activity.getApplication(), activity.getClass());

        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);

        // Request code 0 with the same intent, so every call resolves to the same PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(activity.getApplication(), 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        builder.setContentIntent(contentIntent);

        builder.setSound(soundUri);

        Notification notification = builder.build();

        // dismiss the notification once it is tapped
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // The fixed id 1 means each new notification replaces the previous one.
        manager.notify(1, notification);

        // turn the screen on when the notification arrives
        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock;
        // ACQUIRE_CAUSES_WAKEUP turns the screen on as soon as the lock is acquired.
        wakeLock = powerManager.newWakeLock((PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP), "AppName:tag");
        wakeLock.acquire();
        wakeLock.release();
    }
}
