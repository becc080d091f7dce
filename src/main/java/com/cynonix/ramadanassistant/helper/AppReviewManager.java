/*
 * Decides whether to ask for an in-store review and, if so, fetches the review token in advance so
 * it can be shown later. On the owner's ON_CREATE, requestReviewInfo checks stored preferences:
 * ten or more whole days since the last recorded showing, or, when none is recorded, a launch
 * counter above 10. Only an eligible instance creates a ReviewManager and stores the fetched
 * ReviewInfo. launchReviewFlow does nothing until that token has arrived and the lifecycle is
 * RESUMED, and it records the current time as the new last showing.
 */
package com.cynonix.ramadanassistant.helper;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import org.threeten.bp.Duration;
import org.threeten.bp.LocalDateTime;

public class AppReviewManager implements LifecycleObserver {
    public ReviewManager reviewManager;
    public ReviewInfo reviewInfo;
    public final Activity activity;
    public final Lifecycle lifecycle;

    public AppReviewManager(Activity activity, Lifecycle lifecycle) {
        this.lifecycle = lifecycle;
        this.activity = activity;
        lifecycle.addObserver(this);
    }

    public void launchReviewFlow() {
        if (reviewInfo == null) {
            // No review info has been obtained yet
            return;
        }
        // RESUMED is the highest lifecycle state, so this test passes only while the owner is
        // exactly RESUMED.
        boolean isResumed = lifecycle.getCurrentState().compareTo(Lifecycle.State.RESUMED) >= 0;
        if (isResumed) {
            UserPreferences prefManager = UserPreferences.getInstance();
            // The time is saved before the flow runs, whatever its outcome, in the same format
            // that requestReviewInfo parses, so the ten-day wait restarts from this moment.
            prefManager.setUserPref(activity, "app_review_flow_show_last_date", DateTimeHelper.formatDate(LocalDateTime.now(), "yyyy-MM-dd HH:mm:ss"));
            Task<Void> task = reviewManager.launchReviewFlow(activity, reviewInfo);
            OnCompleteListener<Void> listener = new OnCompleteListener<Void>() {
                @Override public void onComplete(Task<Void> task) {}
            };
            task.addOnCompleteListener(listener);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void requestReviewInfo() {
        boolean eligibleForAppReview = false;
        // Any exception while reading or parsing the stored date lands in the catch below and
        // leaves the instance ineligible, so an unparseable timestamp stops review requests.
        try {
            UserPreferences prefManager = UserPreferences.getInstance();
            String lastShowDateTime = prefManager.getUserPref(activity, "app_review_flow_show_last_date");
            if (!TextUtils.isEmpty(lastShowDateTime)) {
                // Integer division truncates to whole days: 9 days 23 hours is 860400 s, which
                // gives 9 and is not eligible, while exactly 10 days gives 10 and is eligible. A
                // stored time in the future gives a negative count.
                long duration_in_days = Duration.between(
                        DateTimeHelper.parseStringToDate(lastShowDateTime, "yyyy-MM-dd HH:mm:ss"),
                        LocalDateTime.now()).getSeconds() / 86400L;
                Log.i("AppReviewManager", "Date comparision day: " + duration_in_days);
                long minDayDifference = 10;
                eligibleForAppReview = duration_in_days >= minDayDifference;
            } else {
                // A missing count reads as 1.
                int launchCount = prefManager.getUserPrefIntType(activity, "app_launch_counter");
                Log.i("AppReviewManager", "Launch count: " + launchCount);
                int minLaunchCount = 10;
                // The test is strict, so a count of 11 is the first that qualifies, and a missing
                // count, read as 1, does not.
                eligibleForAppReview = launchCount > minLaunchCount;
                if (eligibleForAppReview) {
                    Log.i("AppReviewManager", "First time allowed to show review");
                }
            }
        } catch (Exception e) {
            Log.i("AppReviewManager", "Appropriate Time to ask for review: " + e.getMessage());
            eligibleForAppReview = false;
        }
        if (!eligibleForAppReview) {
            return;
        }
        // reviewManager is created only here, so it stays null when the instance is ineligible.
        // launchReviewFlow is still guarded, because reviewInfo is set only through this path.
        reviewManager = ReviewManagerFactory.create(activity);
        Task<ReviewInfo> task = reviewManager.requestReviewFlow();
        OnCompleteListener<ReviewInfo> listener = new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                // Results that arrive after the lifecycle drops below STARTED are discarded,
                // leaving reviewInfo unchanged. A failed request, such as one without the Play
                // Store, sets reviewInfo to null.
                if (lifecycle.getCurrentState().compareTo(Lifecycle.State.STARTED) >= 0) {
                    if (task.isSuccessful()) {
                        reviewInfo = task.getResult();
                    } else {
                        reviewInfo = null;
                    }
                }
            }};
        task.addOnCompleteListener(listener);
    }
}
