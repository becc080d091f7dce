/*
 * Drives the landing screen: the intent each button starts, the banner text, the update alert, and
 * when the review flow is prepared. A review counts as asked for when the activity's reviewManager
 * holds a non-null inner reviewManager after onCreate.
 */
package com.cynonix.ramadanassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynonix.ramadanassistant.helper.UserPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;

import java.time.Duration;

public class FeatureSelectActivityTest extends AppTestCase {

    @Test
    public void landingButtonsOpenTheirScreens() {
        FeatureSelectActivity activity = Robolectric.buildActivity(FeatureSelectActivity.class).setup().get();

        // Only Home carries the forceDataReLoad extra; Countdown opens the same MainActivity
        // without it being checked here.
        Intent home = tap(activity, R.id.btn_home);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.hasExtra("forceDataReLoad"));
        assertEquals(CalendarActivity.class.getName(), tap(activity, R.id.btn_calendar).getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), tap(activity, R.id.btn_countdown).getComponent().getClassName());
        assertEquals(DuaActivity.class.getName(), tap(activity, R.id.btn_dua).getComponent().getClassName());
        Intent share = tap(activity, R.id.btn_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The shared text sits on the intent wrapped by the chooser, not on the chooser itself.
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .startsWith("Hey check out Ramadan Timings 2021 app"));
        // Help starts no activity, so getNextStartedActivity returns null.
        assertNull(tap(activity, R.id.btn_help));
        ViewGroup banner = activity.findViewById(R.id.banner_container);
        // loadBanner added the banner TextView as the container's first child.
        assertEquals("Ramadan Kareem", ((TextView) banner.getChildAt(0)).getText().toString());
    }

    @Test
    public void updateFlagShowsTheAlertWhoseOkOpensTheStorePage() {
        assertUpdateAlertOpensTheStorePage(FeatureSelectActivity.class);
    }

    @Test
    public void reviewIsAskedForAfterMoreThanTenLaunchesOrTenDaysAfterTheLastPrompt() {
        // A count of 10 does not ask and 11 does, so launches must be more than ten. An empty
        // last-prompt date leaves the decision to the counter.
        assertFalse(asksForReview(10, ""));
        assertTrue(asksForReview(11, ""));
        // A last prompt exactly ten days ago asks even after one launch. One minute short of ten
        // days does not, even after 100 launches, so a recent prompt outweighs the counter. A date
        // that does not parse also stops the prompt.
        assertTrue(asksForReview(1, lastPrompt(LocalDateTime.now().minusDays(10))));
        assertFalse(asksForReview(100, lastPrompt(LocalDateTime.now().minusDays(10).plusMinutes(1))));
        assertFalse(asksForReview(100, "last week"));
    }

    private boolean asksForReview(int launches, String lastPrompt) {
        UserPreferences.getInstance().setUserPref(app, "app_launch_counter", launches);
        UserPreferences.getInstance().setUserPref(app, "app_review_flow_show_last_date", lastPrompt);
        // create() alone is enough, since the decision is made during onCreate.
        FeatureSelectActivity activity = Robolectric.buildActivity(FeatureSelectActivity.class).create().get();
        return activity.reviewManager.reviewManager != null;
    }

    private static String lastPrompt(LocalDateTime time) {
        return time.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private static Intent tap(FeatureSelectActivity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        // Advances the main looper by 150 ms, so work that a click posts with a short delay runs
        // before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        return shadowOf(activity).getNextStartedActivity();
    }
}
