/*
 * Receives whether stored times for a location are missing and must be fetched.
 */
package com.cynonix.ramadanassistant.asyncTask;

public interface CheckIfFetchRequireListener {
	void isFetchRequire(boolean isFetchRequire);
}
