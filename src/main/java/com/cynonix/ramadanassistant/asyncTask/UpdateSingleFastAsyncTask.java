/*
 * Writes one already modified row entity back to the database on a background thread through the
 * DAO's update call. No result or listener is provided, so callers cannot observe completion or
 * failure from this task.
 */
package com.cynonix.ramadanassistant.asyncTask;

import android.content.Context;
import android.os.AsyncTask;

import com.cynonix.ramadanassistant.database.AppDatabase;
import com.cynonix.ramadanassistant.database.entity.RamadanTimeEntity;

import java.lang.ref.WeakReference;

public class UpdateSingleFastAsyncTask extends AsyncTask<Void, Void, Void> {

    private WeakReference<Context> mContext;
    private RamadanTimeEntity mEntity;

    public UpdateSingleFastAsyncTask(Context context, RamadanTimeEntity entity) {
        this.mContext = new WeakReference<>(context);
        this.mEntity = entity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        AppDatabase.getAppDatabase(mContext.get()).ramadanTimeDao().update(mEntity);
        return null;
    }
}
