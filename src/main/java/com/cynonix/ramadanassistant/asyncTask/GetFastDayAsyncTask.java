/*
 * Loads, off the main thread, the stored fast for the user's country, city and fiqh at one given
 * date-time. It converts that fast to a SingleFast and hands it to the listener on the main
 * thread. A listener must be added through addListener before the task finishes, or the result is
 * dropped.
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

import org.threeten.bp.LocalDateTime;

@Deprecated
public class GetFastDayAsyncTask extends AsyncTask<Void, Void, SingleFast> {
	private GetFastDayAsyncTaskListener mListener;
	private WeakReference<Context> mContext;
	private LocalDateTime mDateTime;

	public GetFastDayAsyncTask(Context context, LocalDateTime dateTime) {
		mContext = new WeakReference<>(context);
		mDateTime = dateTime;
	}

	@Override protected SingleFast doInBackground(Void... voids) {
		RamadanTimeEntity entity = AppDatabase.getAppDatabase(mContext.get()).ramadanTimeDao().getSingle(UserPreferences.getInstance().getUserCountry(mContext.get()), UserPreferences.getInstance().getUserCity(mContext.get()), UserPreferences.getInstance().getUserFiqh(mContext.get()), mDateTime);
		return ModelConverter.convertToSingleFastModel(entity);
	}

	@Override protected void onPostExecute(SingleFast singleFast) {
		super.onPostExecute(singleFast);

		if (mListener != null)
			mListener.onResult(singleFast);
	}

	/**
	 * Replaces any listener set earlier; only one is kept.
	 */
	public void addListener(@NonNull GetFastDayAsyncTaskListener listener) {
		mListener = listener;
	}
}
