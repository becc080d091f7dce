/*
 * Schedules and cancels exact wake-up alarms through the system AlarmManager, taking alarm times
 * as local date-times. It holds no state, so the lazily created single instance only spares
 * callers from constructing one.
 */
package com.cynonix.ramadanassistant.helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;

public class AlarmService {

    private static final String TAG = AlarmService.class.getSimpleName();

    private static AlarmService mInstance;

    private AlarmService() {
    }

    public static AlarmService getInstance() {
        if (mInstance == null) {
            mInstance = new AlarmService();
        }

        return mInstance;
    }

    /**
     * The time is read in the device's current default zone, so 04:30 becomes the epoch millis of
     * 04:30 in that zone. Nothing happens if no AlarmManager is available.
     */
    public void setAlarm(Context context, LocalDateTime time, PendingIntent intent) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            if (Build.VERSION.SDK_INT >= 23) {
                // From API 23 this variant still fires while the device is idle in Doze.
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                        time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), intent);
            } else {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP,
                        time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), intent);
            }
        }
    }

    public void cancel(Context context, PendingIntent intent) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // Removes only alarms whose PendingIntent matches this one, meaning the same request
            // code and an equal intent.
            alarmManager.cancel(intent);
        }
    }
}
