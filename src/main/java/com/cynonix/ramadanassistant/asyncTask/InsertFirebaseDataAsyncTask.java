/*
 * Converts an ordered list of fetched prayer-time models into database rows for the given country
 * and city, then replaces the stored rows with them on a background thread. Each model yields two
 * rows, one per fiqh, so n models produce 2n rows, with every Hanfia row ahead of every Jafria
 * row. When the background work returns, onPostExecute notifies the optional listener whether or
 * not the insert succeeded.
 */
package com.cynonix.ramadanassistant.asyncTask;

import android.content.Context;
import android.os.AsyncTask;

import com.cynonix.ramadanassistant.R;
import com.cynonix.ramadanassistant.database.AppDatabase;
import com.cynonix.ramadanassistant.database.entity.RamadanTimeEntity;
import com.cynonix.ramadanassistant.helper.DateTimeHelper;
import com.cynonix.ramadanassistant.model.FirebaseRamzanTimeModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.LocalDateTime;

public class InsertFirebaseDataAsyncTask extends AsyncTask<Void, Void, Void> {

    /**
     * Pattern for the incoming sehar and iftar strings in day/month/year hour:minute form; only
     * the hour and minute part is kept in the stored times.
     */
    private static final String FIREBASE_DATETIME_FORMAT = "dd/MM/yyyy HH:mm";

    /**
     * Held weakly so the task does not keep a finished screen alive; each get() in doInBackground
     * expects the context to still be reachable.
     */
    private WeakReference<Context> mContext;
    private String mCountry;
    private String mCity;
    private InsertFirebaseDataListener mListener;
    private List<FirebaseRamzanTimeModel> modelList;

    public InsertFirebaseDataAsyncTask(Context context, String country, String city, List<FirebaseRamzanTimeModel> orderedModelList, InsertFirebaseDataListener listener) {
        this.mContext = new WeakReference<>(context);
        this.mCountry = country;
        this.mCity = city;
        this.modelList = orderedModelList;
        this.mListener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {

        List<RamadanTimeEntity> ramadanTimeEntityList = new ArrayList<>();

        for (FirebaseRamzanTimeModel firebaseRamzanTimeModel : modelList) {
            LocalDateTime seharDate = DateTimeHelper.parseStringToDate(firebaseRamzanTimeModel.getSehrHanfia(), FIREBASE_DATETIME_FORMAT);
            LocalDateTime iftarDate = DateTimeHelper.parseStringToDate(firebaseRamzanTimeModel.getIftarHanfia(), FIREBASE_DATETIME_FORMAT);
            // Stored sehar and iftar keep only hour and minute. The row date comes from the
            // sehar's calendar day, passed to convertToDate with zeros for the remaining
            // arguments, and the fast number is the model's order value.
            RamadanTimeEntity ramadanTimeEntity = convertToEntity(mContext.get().getString(R.string.fiqh_hanfia_value), DateTimeHelper.formatDate(seharDate, "HH:mm"), DateTimeHelper.formatDate(iftarDate, "HH:mm"), firebaseRamzanTimeModel.getOrder(), DateTimeHelper.convertToDate(seharDate.toLocalDate(), 0, 0, 0));
            ramadanTimeEntityList.add(ramadanTimeEntity);
        }

        // Second pass over the same models for the Jafria fields, so the combined list holds all
        // Hanfia rows first.
        for (FirebaseRamzanTimeModel firebaseRamzanTimeModel : modelList) {
            LocalDateTime seharDate = DateTimeHelper.parseStringToDate(firebaseRamzanTimeModel.getSehrJafria(), FIREBASE_DATETIME_FORMAT);
            LocalDateTime iftarDate = DateTimeHelper.parseStringToDate(firebaseRamzanTimeModel.getIftarJafria(), FIREBASE_DATETIME_FORMAT);
            RamadanTimeEntity ramadanTimeEntity = convertToEntity(mContext.get().getString(R.string.fiqh_jafria_value), DateTimeHelper.formatDate(seharDate, "HH:mm"), DateTimeHelper.formatDate(iftarDate, "HH:mm"), firebaseRamzanTimeModel.getOrder(), DateTimeHelper.convertToDate(seharDate.toLocalDate(), 0, 0, 0));
            ramadanTimeEntityList.add(ramadanTimeEntity);
        }

        try {
            // Existing rows are removed before the new list is inserted. Any exception from either
            // call is swallowed, so the listener still fires afterwards.
            AppDatabase.getAppDatabase(mContext.get()).ramadanTimeDao().deleteAll();
            Thread.sleep(100);
            AppDatabase.getAppDatabase(mContext.get()).ramadanTimeDao().insert(ramadanTimeEntityList);
        } catch (Exception ex) {
            //Do nothing!
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (mListener != null) {
            mListener.onDataInsertCompleted();
        }
    }

    private RamadanTimeEntity convertToEntity(String type, String sehrTime, String iftarTime, int fastNumber, LocalDateTime dateTime) {
        RamadanTimeEntity entity = new RamadanTimeEntity();
        entity.setType(type);
        entity.setCountry(mCountry);
        entity.setCity(mCity);
        entity.setSeharTime(sehrTime);
        entity.setIftarTime(iftarTime);
        entity.setDate(dateTime);
        entity.setFastNumber(fastNumber);
        return entity;
    }
}
