/*
 * Posts status-bar notifications on one app channel, and creates that channel on Android 8.0 and
 * later before each post. notify builds a high-priority notification with title, message, lights
 * and an optional tap intent and timeout, then posts it under the caller's id.
 * createRandomNotificationID builds an id from the current day of month and time of day.
 */
package com.cynonix.ramadanassistant.helper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.cynonix.ramadanassistant.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NotificationHelper {

    /**
     * The builder and the channel must use the same id, or notifications posted on 8.0 and later
     * would target a channel that was never created.
     */
    public static final String CHANNEL_ID = "ramzan_assist_notify_channel_id";// The id of the channel.
    public static final String CHANNEL_NAME = "Ramzan App Notificaitons";// The user-visible name of the channel.
    public static final String CHANNEL_DESC = "Ramzan App Notificaitons";

    public static void notify(Context context,
                              int notificationId,
                              String title, String message,
                              boolean timeoutAfterEnable,
                              Long timeOut,
                              PendingIntent pendingIntent) {

        NotificationManager notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists does not reset the user's settings for it, so
        // calling this on every post is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
            createNotificationChannel(context, notificationManager);
        }

        final NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_notification_icon)
                        .setTicker(title)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(timeoutAfterEnable)
                        .setLights(Color.YELLOW, 300, 1000)
                        .setWhen(System.currentTimeMillis())
                        .setPriority(NotificationCompat.PRIORITY_MAX);

        // The timeout, in milliseconds, applies only when auto-cancel is enabled and a value is
        // given.
        if (timeoutAfterEnable) {
            if (timeOut != null) {
                builder.setTimeoutAfter(timeOut);
            }
        }

        // From Android 8.0 the channel's vibration pattern applies, so a per-notification pattern
        // is only set on older versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
        }

        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent);
        }

        // With no notification manager, nothing is posted and no error is raised.
        if (notificationManager != null) {
            notificationManager.notify(notificationId, builder.build());
        }
    }

    /**
     * Called only on Android 8.0 and later, because NotificationChannel does not exist before it.
     */
    public static void createNotificationChannel(Context mContext, NotificationManager notificationManager) {

        //importance level of the channel
        int importanceLevel = NotificationManager.IMPORTANCE_HIGH;

        //create and configure the notificationChannel
        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importanceLevel);
        notificationChannel.setLightColor(Color.YELLOW);
        notificationChannel.enableLights(true);
        notificationChannel.setDescription(CHANNEL_DESC);
        notificationChannel.setVibrationPattern(new long[]{1000, 1000, 1000, 1000, 1000});

        //finally add the channel to the notification manager
        notificationManager.createNotificationChannel(notificationChannel);
    }

    public static int createRandomNotificationID() {
        //The id is built from the current day and time, so it changes every second.
        Date now = new Date();
        // Day 5 at 14:03:09 gives "05140309", or 5140309; the largest value, 31235959, fits in an
        // int, but ids repeat each month and two calls in the same second get the same id.
        return Integer.parseInt(new SimpleDateFormat("ddHHmmss", Locale.US).format(now));
    }
}
