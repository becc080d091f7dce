/*
 * Runs the synchronous setup in order: it makes sure a user id exists, parses the bundled
 * supported-locations JSON into CountryModel objects for AppHelper, and raises the stored launch
 * counter. It then starts SeedDataAsyncTask with itself as listener. Only onSeedDataLoaded moves
 * on: it opens FeatureSelectActivity and finishes this screen, so Back does not return to it.
 */
package com.cynonix.ramadanassistant;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cynonix.ramadanassistant.asyncTask.SeedDataAsyncTask;
import com.cynonix.ramadanassistant.asyncTask.SeedDataAsyncTaskListener;
import com.cynonix.ramadanassistant.helper.AppHelper;
import com.cynonix.ramadanassistant.helper.UserPreferences;
import com.cynonix.ramadanassistant.model.CountryModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Launcher: prepares the app (user id, supported locations, launch count, bundled timings) and
 * then opens the landing screen.
 */
public class SplashActivity extends AppCompatActivity implements SeedDataAsyncTaskListener {

    private static final String SUPPORTED_LOCATIONS_ASSET = "scripts/supported_locations.json";
    private static final String APP_LAUNCH_COUNTER_KEY = "app_launch_counter";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserPreferences.getInstance().generateUniqueIdForUser(this);

        // The TypeToken keeps the generic List<CountryModel> type that Gson needs; a plain
        // List.class would give untyped maps.
        List<CountryModel> locations = new Gson().fromJson(AppHelper.getScript(this, SUPPORTED_LOCATIONS_ASSET),
                new TypeToken<List<CountryModel>>() {
                }.getType());
        AppHelper.setSupportedLocations(locations);

        // Read, then write back one more. For example, a stored 10 becomes 11; the landing
        // screen's review check reads this same key.
        int launchCount = UserPreferences.getInstance().getUserPrefIntType(this, APP_LAUNCH_COUNTER_KEY);
        UserPreferences.getInstance().setUserPref(this, APP_LAUNCH_COUNTER_KEY, launchCount + 1);

        SeedDataAsyncTask seedDataAsyncTask = new SeedDataAsyncTask(this);
        seedDataAsyncTask.addListener(this);
        seedDataAsyncTask.execute();
    }

    @Override
    public void onSeedDataCheckStart() {
    }

    @Override
    public void onSeedDataLoaded() {
        startActivity(new Intent(this, FeatureSelectActivity.class));
        // AppTestCase.launchApp waits on isFinishing, so this call marks the end of the launch.
        finish();
    }
}
