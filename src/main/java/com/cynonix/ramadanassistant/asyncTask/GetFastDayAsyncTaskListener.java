/*
 * Receives either one fast or a whole list of fasts from the loading tasks.
 */
package com.cynonix.ramadanassistant.asyncTask;

import com.cynonix.ramadanassistant.model.SingleFast;

import java.util.List;

public interface GetFastDayAsyncTaskListener {
	void onResult(SingleFast fast);
	void onResult(List<SingleFast> list);
}
