/*
 * Checks, off the main thread, whether the database holds no stored times for a country and city,
 * then reports the answer to a listener on the main thread. A count of zero means a fetch is
 * needed.
 */
package com.cynonix.ramadanassistant.asyncTask;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.cynonix.ramadanassistant.database.AppDatabase;

import java.lang.ref.WeakReference;

public class CheckIfFetchRequireAsyncTask extends AsyncTask<Void, Void, Boolean> {
	private WeakReference<Context> mContext;
	private String mCountry;
	private String mCity;
	private CheckIfFetchRequireListener mListener;

	public CheckIfFetchRequireAsyncTask(Context context, String country, String city, @NonNull CheckIfFetchRequireListener listener) {
		mContext = new WeakReference<>(context);
		mCountry = country;
		mCity = city;
		mListener = listener;
	}

	@Override protected Boolean doInBackground(Void... voids) {
		// Only country and city filter this count; fiqh is not part of it.
		return AppDatabase.getAppDatabase(mContext.get()).ramadanTimeDao().getCount(mCountry, mCity) == 0;
	}

	@Override protected void onPostExecute(Boolean isFetchRequire) {
		super.onPostExecute(isFetchRequire);
		if (mListener != null)
			mListener.isFetchRequire(isFetchRequire);
	}
}
