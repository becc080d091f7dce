/*
 * Callbacks for when the seed check begins and when it finishes.
 */
package com.cynonix.ramadanassistant.asyncTask;

public interface SeedDataAsyncTaskListener {
    void onSeedDataCheckStart();

    void onSeedDataLoaded();
}
