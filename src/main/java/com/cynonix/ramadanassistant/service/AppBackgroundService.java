package com.cynonix.ramadanassistant.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.cynonix.ramadanassistant.R;
import com.cynonix.ramadanassistant.asyncTask.FastDayResult;
import com.cynonix.ramadanassistant.asyncTask.GetFastDayAsyncTask2;
import com.cynonix.ramadanassistant.asyncTask.GetFastDayAsyncTaskListener2;
import com.cynonix.ramadanassistant.helper.AlarmService;
import com.cynonix.ramadanassistant.helper.AppHelper;
import com.cynonix.ramadanassistant.helper.BackgroundPopup;
import com.cynonix.ramadanassistant.helper.BackgroundPopupListener;
import com.cynonix.ramadanassistant.helper.NotificationHelper;
import com.cynonix.ramadanassistant.helper.UserPreferences;
import com.google.gson.Gson;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.threeten.bp.LocalDate;

/**
 * Foreground service started for a sehr or iftar alarm. It shows a popup and sets the next alarm.
 * It stops itself when the popup closes or after a timeout.
 */
public class AppBackgroundService extends Service {

    private static final int FOREGROUND_NOTIFICATION_ID = 1009;
    private static final String TAG = "AppBackgroundService";
    private BackgroundPopup mPopup;
    private Timer mServiceTimer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (intent != null) {
            final boolean sehrAlarm = intent.getBooleanExtra("sehr_alarm", false);
            // The extra only picks the notification text; a missing extra counts as iftar.
            startAsForegroundService(sehrAlarm);

            mPopup = new BackgroundPopup(getApplicationContext());
            mPopup.addListener(new BackgroundPopupListener() {
                @Override
                public void notificationContent(String title, String description) {
                }

                @Override
                public void onOpen() {

                }

                @Override
                public void onClose() {
                    // Clearing the popup first makes the timeout task skip its own dismiss, and
                    // stopping the service cancels that task.
                    mPopup = null;
                    stopForeground(true);
                    stopSelf();
                }
            });

            mPopup.showPopup(intent);

            //Update user of next alarm, set new alarm
            UserPreferences.getInstance().setUserPref(AppBackgroundService.this,
                    getString(R.string.last_alarm_key), "");
            // The stored next alarm was cleared just above. If alarms are off or no next fast day
            // is found, no stale alarm stays recorded.
            if (UserPreferences.getInstance().isUserAlarmEnabled(AppBackgroundService.this)) {
                GetFastDayAsyncTask2 task = new GetFastDayAsyncTask2(AppBackgroundService.this, LocalDate.now(), TAG);
                task.addListener(new GetFastDayAsyncTaskListener2() {
                    @Override
                    public void onResult(String tag, FastDayResult result) {
                        // An alarm is set only while Ramzan has not ended and the result names a
                        // real entry (id above zero). The tag check ties the result to this
                        // request.
                        if (!result.isRamzanEnd() &&
                                result.getEntityId() > 0 && tag.contentEquals(TAG)) {
                            Gson gson = new Gson();

                            //Save Next alarm settings to user pref for later reference
                            UserPreferences.getInstance().setUserPref(getApplicationContext(),
                                    getApplicationContext().getResources().getString(R.string.last_alarm_key),
                                    gson.toJson(result));
                            // The pending intent is built from the same result that was saved, so
                            // the stored alarm and the registered one match.
                            AlarmService.getInstance().setAlarm(AppBackgroundService.this, result.getTime(),
                                    AppHelper.getPendingIntent(AppBackgroundService.this, result));
                            Log.i("Alarm-Add", gson.toJson(result));
                        }
                    }
                });
                task.execute();
            }

            //Kill service after some time, in case user ignores the popups
            scheduleKillService(TimeUnit.MINUTES.toMillis(2));

        } else {
            scheduleKillService(TimeUnit.SECONDS.toMillis(10));
        }
        // START_STICKY lets the system recreate the service after it is killed. That restart
        // brings a null intent, which the else branch handles with the short timeout.
        return START_STICKY;
    }

    //Stop service after some time if no interaction found by user
    private void scheduleKillService(long durationToStopInMillis) {
        // A later start replaces the earlier timeout, so only one timer runs.
        if (mServiceTimer != null) {
            mServiceTimer.cancel();
        }
        mServiceTimer = new Timer();
        // The task runs on the timer's own thread. It dismisses only a popup that is still open,
        // so a popup the user already closed is not dismissed again, and it stops the service
        // also after a restart that brought no popup.
        mServiceTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                BackgroundPopup popup = mPopup;
                if (popup != null) {
                    popup.dismiss();
                }
                stopForeground(true);
                stopSelf();
            }
        }, durationToStopInMillis);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mServiceTimer != null) {
            mServiceTimer.cancel();
        }
    }

    private void startAsForegroundService(boolean sehrAlarm) {
        NotificationManager notificationManager = (NotificationManager) getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O. The builder below names CHANNEL_ID, so
        // on O and later that channel has to exist before the notification posts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager != null) {
                NotificationHelper.createNotificationChannel(getApplicationContext(), notificationManager);
            }
        }

        // setOngoing keeps the user from swiping the notification away while the service runs in
        // the foreground.
        Notification notification = new NotificationCompat.Builder(getApplicationContext(), NotificationHelper.CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(String.format("Reminder for %s time", sehrAlarm ? "sehr" : "iftar"))
                .setLights(Color.YELLOW, 300, 1000)
                .setOngoing(true)
                .setPriority(Notification.PRIORITY_MAX)
                .build();

        //Run service as Foreground
        //When running as Foreground, notification is show to user
        startForeground(FOREGROUND_NOTIFICATION_ID, notification);
    }
}
