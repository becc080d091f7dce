/*
 * Checks a first start of SplashActivity. It finishes itself after storing the bundled timings, 60
 * rows for Karachi, and opens FeatureSelectActivity. It also leaves a launch counter of 2 and a
 * user id that is not empty.
 */
package com.cynonix.ramadanassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cynonix.ramadanassistant.database.AppDatabase;
import com.cynonix.ramadanassistant.helper.UserPreferences;

import org.junit.Test;

public class SplashActivityTest extends AppTestCase {

    @Test
    public void startSeedsTheBundledTimingsAndOpensTheLandingScreen() throws Exception {
        SplashActivity splash = org.robolectric.Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Splash finishes itself only after its work, so the test waits for that.
        waitUntil(splash::isFinishing);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(FeatureSelectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(60, (int) offMainThread(() -> AppDatabase.getAppDatabase(app).ramadanTimeDao().getCount("pakistan", "karachi")));
        assertEquals(2, UserPreferences.getInstance().getUserPrefIntType(app, "app_launch_counter"));
        assertFalse(UserPreferences.getInstance().getUserId(app).isEmpty());
    }
}
