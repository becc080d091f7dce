/*
 * Callback fired on the main thread once the insert task finishes.
 */
package com.cynonix.ramadanassistant.asyncTask;

public interface InsertFirebaseDataListener {
    void onDataInsertCompleted();
}
