/*
 * Works out, off the main thread, which sehar or iftar moment comes next for the user's location
 * and fiqh, starting from a given date, and returns it with its fast as a FastDayResult. It first
 * records the ashra end dates in DateTimeHelper. Then it checks the fast stored for the date, then
 * the next day's fast, and finally falls back to an end-of-Ramzan result. The caller string is
 * passed back unchanged so one listener can tell requests apart.
 */
package com.cynonix.ramadanassistant.asyncTask;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.cynonix.ramadanassistant.database.AppDatabase;
import com.cynonix.ramadanassistant.database.entity.RamadanTimeEntity;
import com.cynonix.ramadanassistant.helper.DateTimeHelper;
import com.cynonix.ramadanassistant.helper.ModelConverter;
import com.cynonix.ramadanassistant.helper.UserPreferences;
import com.cynonix.ramadanassistant.model.SingleFast;

import java.lang.ref.WeakReference;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;

/**
 * Get current day fast info
 */
public class GetFastDayAsyncTask2 extends AsyncTask<Void, Void, FastDayResult> {
	private GetFastDayAsyncTaskListener2 mListener;
	private WeakReference<Context> mContext;
	private LocalDate mDate;
	private String mCaller;

	public GetFastDayAsyncTask2(Context context, LocalDate date, String caller) {
		mContext = new WeakReference<>(context);
		mDate = date;
		mCaller = caller;
	}

	@Override protected FastDayResult doInBackground(Void... voids) {
		// The ashra end dates count from the first stored fast: 10, 20 and 30 days after its date.
		RamadanTimeEntity firstEntity = AppDatabase.getAppDatabase(mContext.get()).ramadanTimeDao().getFirst(UserPreferences.getInstance().getUserCountry(mContext.get()), UserPreferences.getInstance().getUserCity(mContext.get()), UserPreferences.getInstance().getUserFiqh(mContext.get()));
		// With no stored fast, the ashra end dates keep whatever values they already had.
		if (firstEntity != null) {
			DateTimeHelper.setFirstAshraEndDate(firstEntity.getDate().plusDays(10));
			DateTimeHelper.setSecondAshraEndDate(firstEntity.getDate().plusDays(20));
			DateTimeHelper.setThirdAshraEndDate(firstEntity.getDate().plusDays(30));
		}

		// Step 1: Get Entity for current day (if not found then its end of Ramzan)
		RamadanTimeEntity entity = AppDatabase.getAppDatabase(mContext.get()).ramadanTimeDao().getSingle(UserPreferences.getInstance().getUserCountry(mContext.get()), UserPreferences.getInstance().getUserCity(mContext.get()), UserPreferences.getInstance().getUserFiqh(mContext.get()), DateTimeHelper.convertToDate(mDate, 0, 0, 0));

		if (entity != null) {
			// Step 2: Process the entity to see at what time we are
			SingleFast fast = ModelConverter.convertToSingleFastModel(entity);

			// Step 3: Check fast info
			FastDayResult result = ifCurrentEntityApplicableToday(fast);
			// A null result means the clock is exactly at this day's sehar or at or past its
			// iftar.
			if (result != null) {
				return result;
			} else {
				// either past sehar/iftar time... Check for next day..
				LocalDate nextDay = mDate.plusDays(1);
				// Example: if today's iftar is 18:40 and it is now 19:00, tomorrow's fast is
				// checked and its sehar becomes the target, flagged as next day.
				RamadanTimeEntity nextEntity = AppDatabase.getAppDatabase(mContext.get()).ramadanTimeDao().getSingle(UserPreferences.getInstance().getUserCountry(mContext.get()), UserPreferences.getInstance().getUserCity(mContext.get()), UserPreferences.getInstance().getUserFiqh(mContext.get()), DateTimeHelper.convertToDate(nextDay, 0, 0, 0));
				if (nextEntity != null) {
					SingleFast nextFast = ModelConverter.convertToSingleFastModel(nextEntity);
					FastDayResult nextDayResult = ifCurrentEntityApplicableToday(nextFast);

					// Null here means the clock is already at or past the next day's iftar too,
					// for instance when the given date lies before today.
					if (nextDayResult != null) {
						nextDayResult.setNextDay(true);
						return nextDayResult;
					} else {
						return ramzanEnd();
					}
				} else {
					return ramzanEnd();
				}
			}
		} else {
			// ramazan end
			return ramzanEnd();
		}
	}

	@Override protected void onPostExecute(FastDayResult result) {
		super.onPostExecute(result);

		if (mListener != null)
			mListener.onResult(mCaller, result);
	}

	public void addListener(@NonNull GetFastDayAsyncTaskListener2 listener) {
		mListener = listener;
	}

	/**
	 * Compares the current clock, not the given date, with the fast's times. Before sehar yields
	 * sehar as the target; between sehar and iftar yields iftar. Both leave the next-day flag
	 * false for the caller to change.
	 */
	private FastDayResult ifCurrentEntityApplicableToday(SingleFast fast) {
		FastDayResult result = null;

		LocalDateTime now = LocalDateTime.now();
		if (now.isBefore(fast.getSeharTime())) {
			result = new FastDayResult(fast.getSeharTime(), true, false);
			result.setSingleFast(fast);
			result.setEntityId(fast.getId());
			result.setFastNumber(fast.getFastNumber());
		} else if (now.isAfter(fast.getSeharTime()) && now.isBefore(fast.getIftarTime())) {
			result = new FastDayResult(fast.getIftarTime(), false, false);
			result.setSingleFast(fast);
			result.setEntityId(fast.getId());
			result.setFastNumber(fast.getFastNumber());
		}
		return result;
	}

	/**
	 * Builds the end result around the first stored fast's sehar so a view can still show that
	 * fast. With no stored fast, only the end flag is set, and the time and fast stay null.
	 */
	private FastDayResult ramzanEnd() {
		RamadanTimeEntity firstEntity = AppDatabase.getAppDatabase(mContext.get()).ramadanTimeDao().getFirst(UserPreferences.getInstance().getUserCountry(mContext.get()), UserPreferences.getInstance().getUserCity(mContext.get()), UserPreferences.getInstance().getUserFiqh(mContext.get()));

		FastDayResult ramzanEndResult;
		if (firstEntity != null) {
			SingleFast firstFast = ModelConverter.convertToSingleFastModel(firstEntity);

			ramzanEndResult = new FastDayResult(firstFast.getId(), firstFast.getFastNumber(), firstFast.getSeharTime(), true, false, firstFast, true);
		} else {
			ramzanEndResult = new FastDayResult();
			ramzanEndResult.setRamzanEnd(true);
		}

		return ramzanEndResult;
	}


}
