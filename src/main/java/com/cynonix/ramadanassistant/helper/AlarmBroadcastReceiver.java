/*
 * Handles an alarm broadcast. It passes the alarm's extras on to AppBackgroundService when the app
 * may draw over other apps, or on versions before Android 6.0, where that permission is not
 * checked. Otherwise it posts a plain reminder notification instead.
 */
package com.cynonix.ramadanassistant.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.cynonix.ramadanassistant.service.AppBackgroundService;

public class AlarmBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = AlarmBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.i(TAG, "RECEIVER");
        if (intent == null)
            return;

        // Settings.canDrawOverlays exists only from API 23, so older devices skip the check.
        if (Build.VERSION.SDK_INT < 23) {
            startService(context, intent);
        } else {
            if (Settings.canDrawOverlays(context)) {
                startService(context, intent);
            } else {
                // Without overlay permission only a plain notification can be shown
                boolean isSehr = intent.getBooleanExtra("sehr_alarm", false);
                NotificationHelper.notify(context, NotificationHelper.createRandomNotificationID(),
                        "Ramzan Assistant", String.format("Reminder for %s time",
                                (isSehr) ? "sehr" : "iftar"),
                        false, null, null);
            }
        }
    }

    private void startService(Context context, Intent intent) {
        Intent mServiceIntent = new Intent(context, AppBackgroundService.class);
        // Every extra of the broadcast, such as sehr_alarm and fast_number, is copied so the
        // service receives the same keys.
        mServiceIntent.putExtras(intent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 a background start must be a foreground-service start, and the service
            // then has to call startForeground promptly.
            context.startForegroundService(mServiceIntent);
        } else {
            context.startService(mServiceIntent);
        }
    }
}
