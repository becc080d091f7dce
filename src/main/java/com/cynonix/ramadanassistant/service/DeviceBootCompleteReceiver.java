/*
 * After the device boots, clears the saved next-alarm record and, when the user has alarms
 * enabled, looks up the fast-day result for today and re-arms the alarm from it.
 * GetFastDayAsyncTask2 does the lookup. Its listener stores the result as JSON under the
 * last-alarm preference key and passes its time and a pending intent to AlarmService. goAsync
 * keeps the broadcast pending until the listener calls finish.
 */
package com.cynonix.ramadanassistant.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cynonix.ramadanassistant.R;
import com.cynonix.ramadanassistant.asyncTask.FastDayResult;
import com.cynonix.ramadanassistant.asyncTask.GetFastDayAsyncTask2;
import com.cynonix.ramadanassistant.asyncTask.GetFastDayAsyncTaskListener2;
import com.cynonix.ramadanassistant.helper.AlarmService;
import com.cynonix.ramadanassistant.helper.AppHelper;
import com.cynonix.ramadanassistant.helper.UserPreferences;
import com.google.gson.Gson;

import org.threeten.bp.LocalDate;

public class DeviceBootCompleteReceiver extends BroadcastReceiver {

    /**
     * Given to the task and compared in onResult, so only results carrying this tag set an alarm.
     */
    private static final String TAG = "DeviceBootCompleteReceiver";

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                //Reset old pref data
                UserPreferences.getInstance().setUserPref(context,
                        context.getString(R.string.last_alarm_key), "");
                //Here we re-register the alarm if time pass of alarm.
                if (UserPreferences.getInstance().isUserAlarmEnabled(context)) {
                    // The task runs asynchronously, so its result arrives after onReceive has
                    // returned; goAsync keeps the broadcast alive until then.
                    final PendingResult pendingResult = goAsync();
                    GetFastDayAsyncTask2 task = new GetFastDayAsyncTask2(context, LocalDate.now(), TAG);
                    task.addListener(new GetFastDayAsyncTaskListener2() {
                        @Override
                        public void onResult(String tag, FastDayResult result) {
                            // A result is used only when Ramzan has not ended, its entity id is
                            // positive and its tag matches; otherwise the preference stays empty
                            // as reset above and no alarm is set.
                            if (!result.isRamzanEnd() &&
                                    result.getEntityId() > 0 && tag.contentEquals(TAG)) {
                                Gson gson = new Gson();

                                //Save Next alarm settings to user pref for later reference
                                UserPreferences.getInstance().setUserPref(context,
                                        context.getString(R.string.last_alarm_key),
                                        gson.toJson(result));

                                AlarmService.getInstance().setAlarm(context, result.getTime(),
                                        AppHelper.getPendingIntent(context, result));
                                Log.i("Alarm-Add", gson.toJson(result));
                            }
                            // finish runs whether or not an alarm was set, releasing the broadcast
                            // held by goAsync.
                            pendingResult.finish();
                        }
                    });
                    task.execute();
                }
            }
        }
    }
}
