package com.cynonix.ramadanassistant.helper;

import a.o.d_2;
import a.o.f_2;
import a.o.h_2;
import a.o.n;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import app.ramadan.core.util.DateHelper;
import app.ramadan.core.util.PreferenceHelper;
import b.e.a.d.a.g.b_2;
import b.e.a.d.a.g.c_2;
import b.e.a.d.a.i.a_2;
import b.e.a.d.a.i.m;
import b.e.a.d.a.i.p;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.google.android.play.core.review.ReviewInfo;

import h.a.a.e_2;

import java.util.Objects;
import java.util.concurrent.Executor;

/**
 * Decides whether an in-app review may be shown and fetches review info when the owning activity
 * is created. launchReviewFlow shows it later.
 */
public class AppReviewManager implements f_2 {
    public c_2 reviewManager;
    public ReviewInfo reviewInfo;
    public final Activity activity;
    public final d_2 lifecycle;

    public AppReviewManager(Activity activity, d_2 context) {
        lifecycle = context;
        this.activity = activity;
        // Registering as an observer makes requestReviewInfo run on this lifecycle's ON_CREATE
        // event.
        lifecycle.a(this);
    }

    public void launchReviewFlow() {
        if (reviewInfo == null) {
            // No review info has been obtained yet
            return;
        }
        // Only launches while the lifecycle is at least RESUMED. Otherwise the call silently does
        // nothing.
        boolean isResumed = ((h_2) lifecycle).b.compareTo(d_2.b_2.RESUMED) >= 0;
        if (isResumed) {
            PreferenceHelper prefManager = PreferenceHelper.getInstance();
            // The show time is saved before launching, whatever the outcome, so the next
            // eligibility check counts 10 days from now.
            prefManager.putString(activity, "app_review_flow_show_last_date", DateHelper.format(e_2.M(), "yyyy-MM-dd HH:mm:ss"));
            c_2 reviewManager = this.reviewManager;
            Activity activity = this.activity;
            ReviewInfo reviewInfo = this.reviewInfo;
            // Create intent
            Objects.requireNonNull(reviewManager);
            Intent intent = new Intent(activity, PlayCoreDialogWrapperActivity.class);
            intent.putExtra("confirmation_intent", reviewInfo.a());
            int windowSystemUiVisibility = activity.getWindow().getDecorView().getWindowSystemUiVisibility();
            intent.putExtra("window_flags", windowSystemUiVisibility);
            m taskSource = new m<>();
            intent.putExtra("result_receiver", new b_2(reviewManager.b, taskSource));
            activity.startActivity(intent);
            p task = taskSource.a;
            // The result of the review flow is ignored.
            a_2 listener = new a_2<Void>() {
                @Override public void a(p<Void> p1) {}
            };
            Objects.requireNonNull(task);
            Executor executor = b.e.a.d.a.i.d_2.a;
            task.b.a(new b.e.a.d.a.i.f_2<>(executor, listener));
            task.d();
        }
    }

    @n(d_2.a_2.ON_CREATE)
    public void requestReviewInfo() {
        // Eligibility rules. After a recorded show, at least 10 whole days must have passed.
        // Before any show, the launch count must exceed 10, and a missing count reads as 1. Any
        // exception, such as an unparsable stored date, means not eligible.
        boolean eligibleForAppReview = false;
        Activity activity = this.activity;
        try {
            PreferenceHelper prefManager = PreferenceHelper.getInstance();
            prefManager.init(activity);
            String demoLastDateTime = "";
            boolean isEmpty = TextUtils.isEmpty(prefManager.preferences.getString("app_review_flow_show_last_date", demoLastDateTime));
            if (!isEmpty) {
                prefManager = PreferenceHelper.getInstance();
                prefManager.init(activity);
                // Dividing by 86400 seconds truncates to whole days. For example, 950399 s gives
                // 10 (eligible) and 863999 s gives 9 (not eligible).
                long duration_in_days = h.a.a.b_2.f(
                        DateHelper.parse(prefManager.preferences.getString("app_review_flow_show_last_date", demoLastDateTime), "yyyy-MM-dd HH:mm:ss"),
                        e_2.M()).e().b_4 / 86400L;
                Log.i("AppReviewManager", "Date comparision day: " + duration_in_days);
                long minDayDifference = 10;
                int compareResult = Long.compare(duration_in_days, minDayDifference);
                eligibleForAppReview = compareResult < 0 ? false : true;
            } else {
                prefManager = PreferenceHelper.getInstance();
                prefManager.init(activity);
                int demoLaunchCount = 1;
                int launchCount = prefManager.preferences.getInt("app_launch_counter", demoLaunchCount);
                Log.i("AppReviewManager", "Launch count: " + launchCount);
                demoLaunchCount = 10;
                // Strictly greater, so 10 launches are not enough and the 11th qualifies.
                eligibleForAppReview = launchCount > demoLaunchCount;
                if (eligibleForAppReview) {
                    Log.i("AppReviewManager", "First time allowed to show review");
                }
            }
        } catch (Exception e) {
            Log.i("AppReviewManager", "Appropriate Time to ask for review: " + e.getMessage());
            eligibleForAppReview = false;
        }
        // Ineligible screens never create a review manager, so reviewInfo stays null and
        // launchReviewFlow does nothing.
        if (!eligibleForAppReview) {
            return;
        }
        Context context = this.activity;
        int i = PlayCoreDialogWrapperActivity.c;
        PackageManager packageManager = context.getPackageManager();
        ComponentName componentName = new ComponentName(context.getPackageName(), "com.google.android.play.core.common.PlayCoreDialogWrapperActivity");
        int newState = 1;
        b.e.a.c.a_2.F0(packageManager, componentName, newState);
        Context applicationContext = context.getApplicationContext();
        if (applicationContext == null) {
            applicationContext = context;
        }
        this.reviewManager = new c_2(new b.e.a.d.a.g.h_2(applicationContext));
        c_2 reviewManager = this.reviewManager;
        b.e.a.d.a.g.h_2 manager = reviewManager.a;
        b.e.a.d.a.e.f_2 logger = b.e.a.d.a.g.h_2.c;
        logger.b(4, "requestInAppReview (%s)", new Object[]{manager.b_4});
        // In this branch the request fails at once, and the listener sets reviewInfo to null.
        if (manager.a == null) {
            String errorMessage = "Play Store app is either not installed or not the official version";
            int logLevel = 6;
            logger.b(logLevel, errorMessage, new Object[0]);
            p reviewExceptionTask = b.e.a.c.a_2.f(new b.e.a.d.a.g.e_2());
            a_2<ReviewInfo> listener = new a_2<ReviewInfo>() {
                @Override
                public void a(p<ReviewInfo> task) {
                    // Results that arrive after the lifecycle drops below STARTED are discarded,
                    // leaving reviewInfo unchanged.
                    if (((h_2) lifecycle).b.compareTo(d_2.b_2.STARTED) >= 0) {
                        if (task.f()) {
                            reviewInfo = task.e();
                        } else {
                            reviewInfo = null;
                        }
                    }
                }};
            Objects.requireNonNull(reviewExceptionTask);
            Executor executor = b.e.a.d.a.i.d_2.a;
            reviewExceptionTask.b.a(new b.e.a.d.a.i.f_2<>(executor, listener));
            reviewExceptionTask.d();
            return;
        }
        m<ReviewInfo> taskSource = new m<>();
        manager.a.a(new b.e.a.d.a.g.f_2(manager, taskSource, taskSource));
        p task = taskSource.a;
        a_2<ReviewInfo> listener = new a_2<ReviewInfo>() {
            @Override
            public void a(p<ReviewInfo> task) {
                if (((h_2) lifecycle).b.compareTo(d_2.b_2.STARTED) >= 0) {
                    if (task.f()) {
                        reviewInfo = task.e();
                    } else {
                        reviewInfo = null;
                    }
                }
            }};
        Objects.requireNonNull(task);
        Executor executor = b.e.a.d.a.i.d_2.a;
        task.b.a(new b.e.a.d.a.i.f_2<>(executor, listener));
        task.d();
    }
}
