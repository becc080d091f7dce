/*
 * Loads every stored fast for the user's country, city and fiqh off the main thread. It converts
 * each entity to a SingleFast and hands the list to the listener on the main thread.
 */
package com.cynonix.ramadanassistant.asyncTask;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.cynonix.ramadanassistant.database.AppDatabase;
import com.cynonix.ramadanassistant.database.entity.RamadanTimeEntity;
import com.cynonix.ramadanassistant.helper.ModelConverter;
import com.cynonix.ramadanassistant.helper.UserPreferences;
import com.cynonix.ramadanassistant.model.SingleFast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Get list of all fasts and pass it to the UI through listener
 */
public class GetFastList extends AsyncTask<Void, Void, List<SingleFast>> {
    private GetFastDayAsyncTaskListener mListener;
    private WeakReference<Context> mContext;

    public GetFastList(Context context) {
        mContext = new WeakReference<>(context);
    }

    @Override
    protected List<SingleFast> doInBackground(Void... voids) {
        // Step 1: Get Entity List
        List<RamadanTimeEntity> entityList = AppDatabase.getAppDatabase(mContext.get()).ramadanTimeDao().getAll(UserPreferences.getInstance().getUserCountry(mContext.get()).toLowerCase(), UserPreferences.getInstance().getUserCity(mContext.get()).toLowerCase(), UserPreferences.getInstance().getUserFiqh(mContext.get()).toLowerCase());

        // Step 2: Process the entity and convert into SingleFast Model
        List<SingleFast> fastList = new ArrayList<>();
        // Each entity becomes one model, keeping the order in which the database returned them.
        for (RamadanTimeEntity tmpObj : entityList) {
            fastList.add(ModelConverter.convertToSingleFastModel(tmpObj));
        }

        return fastList;
    }

    @Override
    protected void onPostExecute(List<SingleFast> list) {
        super.onPostExecute(list);

        // Calls the list overload of onResult; with no listener added, the list is discarded.
        if (mListener != null)
            mListener.onResult(list);
    }

    public void addListener(@NonNull GetFastDayAsyncTaskListener listener) {
        mListener = listener;
    }
}
