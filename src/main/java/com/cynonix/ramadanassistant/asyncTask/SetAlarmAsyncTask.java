/*
 * Schedules a single upcoming sehar or iftar alarm for the user's selected country, city and fiqh,
 * keeping the alarmSet flag of stored rows in step with what is scheduled. Each run first clears
 * every previously flagged row and cancels its pending broadcasts. Then, if alarms are enabled, it
 * picks the earliest qualifying fast, flags it in the database and registers one alarm. All
 * comparisons use the time captured when the task was constructed, not when it runs.
 */
package com.cynonix.ramadanassistant.asyncTask;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.cynonix.ramadanassistant.database.AppDatabase;
import com.cynonix.ramadanassistant.database.entity.RamadanTimeEntity;
import com.cynonix.ramadanassistant.helper.AlarmBroadcastReceiver;
import com.cynonix.ramadanassistant.helper.AlarmService;
import com.cynonix.ramadanassistant.helper.DateTimeHelper;
import com.cynonix.ramadanassistant.helper.ModelConverter;
import com.cynonix.ramadanassistant.helper.UserPreferences;
import com.cynonix.ramadanassistant.model.SingleFast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.LocalDateTime;

@Deprecated
public class SetAlarmAsyncTask extends AsyncTask<Void, Void, Void> {

    private static final String LOCAL_DATE_TIME_FORMAT = "dd-MM-yyyy HH:mm:ss";

    private WeakReference<Context> mContext;
    /**
     * Captured in the constructor, so a task created well before execute judges past and future
     * against that earlier moment.
     */
    private LocalDateTime mCurrentTime;

    public SetAlarmAsyncTask(Context context) {
        this.mContext = new WeakReference<>(context);
        mCurrentTime = DateTimeHelper.getDateTimeNow();
    }

    @Override
    protected Void doInBackground(Void... params) {

        boolean isAlarmEnabled = UserPreferences.getInstance().isUserAlarmEnabled(mContext.get());

        if (isAlarmEnabled) {
            // Alarm is enabled - cancel all, and set alarm for the next alarm.

            cancelAllAlarms();

            String selectedCountry = UserPreferences.getInstance().getUserCountry(mContext.get());
            String selectedCity = UserPreferences.getInstance().getUserCity(mContext.get());
            String selectedFiqh = UserPreferences.getInstance().getUserFiqh(mContext.get());

            // Returns early with nothing scheduled when no rows match the selection; the earlier
            // cancel has already run by then.
            List<RamadanTimeEntity> ramadanTimeEntityList = AppDatabase.getAppDatabase(mContext.get()).ramadanTimeDao().getAll(selectedCountry, selectedCity, selectedFiqh);
            if (ramadanTimeEntityList == null || ramadanTimeEntityList.size() < 1) {
                return null;
            }
            List<SingleFast> singleFastList = ModelConverter.convertToSingleFastModel(ramadanTimeEntityList);

            List<RamadanTimeEntity> updatedRamadanTimeEntityList = new ArrayList<>();
            // Walks fasts in the order returned by the converter and stops at the first unflagged
            // one whose sehar or iftar is still ahead, so at most one row is updated.
            for (SingleFast singleFast : singleFastList) {
                if (!singleFast.isAlarmSet() &&
                        (mCurrentTime.isBefore(singleFast.getSeharTime()) || mCurrentTime.isBefore(singleFast.getIftarTime()))) {
                    singleFast.setAlarmSet(true);
                    updatedRamadanTimeEntityList.add(ModelConverter.convertToRamadanTimeEntity(singleFast));
                    break;
                }
            }

            if (updatedRamadanTimeEntityList.size() > 0) {
                //Update records in database after setting Alarm as true
                AppDatabase.getAppDatabase(mContext.get()).ramadanTimeDao().update(updatedRamadanTimeEntityList);
                //Set Alarm
                setAllAlarms(ModelConverter.convertToSingleFastModel(updatedRamadanTimeEntityList));
            }
        } else {
            // Alarm is disabled but if it previously set, it should be disabled.

            cancelAllAlarms();
        }
        return null;
    }

    /**
     * Sets the sehar alarm if sehar is still ahead, then stops. Otherwise it sets the iftar alarm
     * if iftar is ahead, so a run between sehar and iftar schedules only iftar for the single fast
     * passed from doInBackground.
     */
    private void setAllAlarms(List<SingleFast> singleFastList) {
        for (SingleFast singleFast : singleFastList) {
            if (mCurrentTime.isBefore(singleFast.getSeharTime())) {
                AlarmService.getInstance().setAlarm(mContext.get(), singleFast.getSeharTime(), getPendingIntent(true, singleFast.getId(), singleFast.getSeharTime(), singleFast.getFastNumber()));
                break;
            } else if (mCurrentTime.isBefore(singleFast.getIftarTime())) {
                AlarmService.getInstance().setAlarm(mContext.get(), singleFast.getIftarTime(), getPendingIntent(false, singleFast.getId(), singleFast.getIftarTime(), singleFast.getFastNumber()));
            }
        }
    }

    /**
     * Resets the flag on every row returned by getAllAlarms and saves that. It then cancels the
     * sehar and iftar broadcasts only for times still after mCurrentTime.
     */
    private void cancelAllAlarms() {
        // Get all previously set alarm and cancel them.
        List<RamadanTimeEntity> allPreviousAlarms = AppDatabase.getAppDatabase(mContext.get()).ramadanTimeDao().getAllAlarms();
        if (allPreviousAlarms == null || allPreviousAlarms.size() < 1) {
            return;
        }

        for (RamadanTimeEntity ramadanTimeEntity : allPreviousAlarms) {
            ramadanTimeEntity.setAlarmSet(false);
        }
        //Update Alarm to false for all previous alarms
        AppDatabase.getAppDatabase(mContext.get()).ramadanTimeDao().update(allPreviousAlarms);

        List<SingleFast> singleFastList = ModelConverter.convertToSingleFastModel(allPreviousAlarms);
        for (SingleFast singleFast : singleFastList) {
            if (mCurrentTime.isBefore(singleFast.getSeharTime())) {
                AlarmService.getInstance().cancel(mContext.get(), getPendingIntent(true, singleFast.getId(), singleFast.getSeharTime(), singleFast.getFastNumber()));
            }
            if (mCurrentTime.isBefore(singleFast.getIftarTime())) {
                AlarmService.getInstance().cancel(mContext.get(), getPendingIntent(false, singleFast.getId(), singleFast.getIftarTime(), singleFast.getFastNumber()));
            }
        }
    }

    /**
     * Builds the broadcast for AlarmBroadcastReceiver carrying the alarm kind, formatted time, row
     * id and fast number. The row id doubles as the request code so a later cancel can rebuild a
     * matching PendingIntent.
     */
    private PendingIntent getPendingIntent(boolean isSehr, int ramadanTimeEntityId, LocalDateTime alarmTime, int fastNumber) {
        Intent intent = new Intent(mContext.get(), AlarmBroadcastReceiver.class);
        intent.putExtra("sehr_alarm", isSehr);
        intent.putExtra("time", DateTimeHelper.formatDate(alarmTime, LOCAL_DATE_TIME_FORMAT));
        intent.putExtra("ramadan_time_entity_id", ramadanTimeEntityId);
        intent.putExtra("fast_number", fastNumber);
        return PendingIntent.getBroadcast(mContext.get(), ramadanTimeEntityId, intent, 0);
    }
}
