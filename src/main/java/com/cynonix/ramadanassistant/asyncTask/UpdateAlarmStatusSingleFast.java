/*
 * Sets the alarm flag of one stored row, identified by its id, to the given value on a background
 * thread. The update runs through the DAO's updateAlarmStatus with no callback, so callers get no
 * signal when it completes.
 */
package com.cynonix.ramadanassistant.asyncTask;

import android.content.Context;
import android.os.AsyncTask;

import com.cynonix.ramadanassistant.database.AppDatabase;

import java.lang.ref.WeakReference;

public class UpdateAlarmStatusSingleFast extends AsyncTask<Void, Void, Void> {

    private WeakReference<Context> mContext;
    private int mEntityId;
    private boolean isEnable;

    public UpdateAlarmStatusSingleFast(Context context, int entityId, boolean isEnable) {
        this.mContext = new WeakReference<>(context);
        this.mEntityId = entityId;
        this.isEnable = isEnable;
    }

    @Override
    protected Void doInBackground(Void... params) {
        AppDatabase.getAppDatabase(mContext.get()).ramadanTimeDao().updateAlarmStatus(mEntityId, isEnable);
        return null;
    }
}
