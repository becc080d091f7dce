/*
 * Callbacks through which FetchFreshTimings reports that a fetch finished or failed.
 */
package com.cynonix.ramadanassistant.service;

public interface FetchFreshTimingsListener {
    void onOperationCompleted();

    void onOperationFailed();
}
