/*
 * Receives a FastDayResult together with the caller tag given to the task.
 */
package com.cynonix.ramadanassistant.asyncTask;

public interface GetFastDayAsyncTaskListener2 {
	void onResult(String caller, FastDayResult result);
}
