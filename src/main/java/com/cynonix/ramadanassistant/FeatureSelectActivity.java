/*
 * Shows a menu screen of six buttons over a background image loaded by Glide, and each click
 * leads, after a short delay, to another screen or a share chooser. onCreate reads the
 * "forceDataReLoad" extra into forceDataReload, and the home, calendar and countdown routes pass
 * that value on unchanged. onCreate also shows an OK dialog when a stored preference reports a
 * store update, creates the review helper bound to this lifecycle, and starts the immediate in-app
 * update check. The "update_in_progress" preference is shared by onCreate, onResume and
 * startUpdateFlow: it is set just before the update screen launches, so onResume can start that
 * screen again.
 */
package com.cynonix.ramadanassistant;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import app.ramadan.core.BaseActivity;
import app.ramadan.core.FeatureSelectDelayedRunnable;
import app.ramadan.core.UpdateDialogClickListener;

import com.bumptech.glide.Glide;
import com.cynonix.ramadanassistant.helper.AppReviewManager;
import com.cynonix.ramadanassistant.helper.UserPreferences;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

public class FeatureSelectActivity extends BaseActivity {
    public AppReviewManager reviewManager;
    public ExtendedFloatingActionButton homeButton;
    public ExtendedFloatingActionButton calendarButton;
    public ExtendedFloatingActionButton countdownButton;
    public ExtendedFloatingActionButton helpButton;
    public ExtendedFloatingActionButton duaButton;
    public ExtendedFloatingActionButton shareButton;

    /**
     * Stays false unless the launching intent carries the extra, and is forwarded as-is to
     * MainActivity and CalendarActivity.
     */
    public boolean forceDataReload = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feature_select);

        ImageView imgView = findViewById(R.id.img_view);
        Glide.with(this)
                .load(R.drawable.feature_activity_background)
                .centerCrop()
                .into(imgView);

        homeButton = findViewById(R.id.btn_home);
        calendarButton = findViewById(R.id.btn_calendar);
        countdownButton = findViewById(R.id.btn_countdown);
        helpButton = findViewById(R.id.btn_help);
        duaButton = findViewById(R.id.btn_dua);
        shareButton = findViewById(R.id.btn_share);

        homeButton.setOnClickListener(clickListener);
        calendarButton.setOnClickListener(clickListener);
        countdownButton.setOnClickListener(clickListener);
        helpButton.setOnClickListener(clickListener);
        duaButton.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);

        Intent intent = getIntent();
        if (intent != null) {
            // The key is spelled "forceDataReLoad" here and in the outgoing intents below, so any
            // rename must change all of them together.
            if (intent.hasExtra("forceDataReLoad")) {
                forceDataReload = intent.getBooleanExtra("forceDataReLoad", false);
            }
        }

        UserPreferences prefManager = UserPreferences.getInstance();
        // Only the stored flag decides whether the dialog appears; pressing OK hands control to
        // UpdateDialogClickListener, built with this activity.
        boolean checkPlayStoreUpdate = prefManager.getUserPrefBooleanType(this, "playstore_update_key");
        if (checkPlayStoreUpdate) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
            alertDialog.setTitle("Alert!");
            alertDialog.setMessage("New Update available. Press OK to update");
            alertDialog.setPositiveButton("OK",
                    new UpdateDialogClickListener(this));
            alertDialog.show();
        }

        // The constructor registers the helper as an observer of this lifecycle, so its ON_CREATE
        // handler decides review eligibility for this screen.
        reviewManager = new AppReviewManager(this, getLifecycle());

        // A flag left over from an earlier launch is cleared, so onResume does not start a second
        // update flow beside this one.
        UserPreferences.getInstance().setUserPref(this, "update_in_progress", false);
        startUpdateFlow(this);

        // new Handler() binds to the looper of the thread running onCreate, the main thread, so
        // FeatureSelectDelayedRunnable runs there about one second later.
        new Handler().postDelayed(new FeatureSelectDelayedRunnable(this), 1000);
        loadBanner();
    }

    @Override
    public void onResume() {
        super.onResume();
        UserPreferences prefManager = UserPreferences.getInstance();
        // The flag is set just before the update flow launches, so returning here restarts that
        // flow.
        boolean updateInProgress = prefManager.getUserPrefBooleanType(this, "update_in_progress");
        if (updateInProgress) {
            startUpdateFlow(this);
        }
    }

    /**
     * One listener serves all six buttons; it picks the action from the clicked view's id and
     * posts it 150 ms later on the main thread, using the captured final view v.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    switch (v.getId()) {
                        case R.id.btn_home: {
                            Intent intent = new Intent(FeatureSelectActivity.this, MainActivity.class);
                            intent.putExtra("forceDataReLoad", forceDataReload);
                            startActivity(intent);
                            break;
                        }
                        case R.id.btn_calendar: {
                            Intent intent = new Intent(FeatureSelectActivity.this, CalendarActivity.class);
                            intent.putExtra("forceDataReLoad", forceDataReload);
                            startActivity(intent);
                            break;
                        }
                        case R.id.btn_countdown: {
                            // Countdown builds the same intent as home, MainActivity with the same
                            // extra, so both buttons open one screen.
                            Intent intent = new Intent(FeatureSelectActivity.this, MainActivity.class);
                            intent.putExtra("forceDataReLoad", forceDataReload);
                            startActivity(intent);
                            break;
                        }
                        case R.id.btn_dua: {
                            Intent intent = new Intent(FeatureSelectActivity.this, DuaActivity.class);
                            startActivity(intent);
                            break;
                        }
                        // Builds a plain-text ACTION_SEND with the app name as subject and shows
                        // it through a chooser titled "Share app via"; as the last case it needs
                        // no break.
                        case R.id.btn_share: {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                            String shareMessage= "Hey check out Ramadan Timings 2021 app at: https://play.google.com/store/apps/details?id=com.example.ramadancalendar";
                            intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                            startActivity(Intent.createChooser(intent, "Share app via"));
                        }
                    }
                }
            }, 150);
        }
    };

    public static final String TAG = FeatureSelectActivity.class.getSimpleName();

    @Override
    public int getBannerContainerId() {
        return R.id.banner_container;
    }

    @Override
    public String getBannerText() {
        return getString(R.string.feature_activity_banner);
    }

    // In App Update
    public AppUpdateManager appUpdateManager = null;
    /**
     * Creates the AppUpdateManager once and reuses it on later calls, then asks Play
     * asynchronously for update info. Only a success listener is attached, so a failed query does
     * nothing. Availability values other than the two cases below are ignored as well. The context
     * argument is used only to create the manager; the launches use this activity.
     */
    public final void startUpdateFlow(final Context context) {
        if (appUpdateManager == null) {
            appUpdateManager = AppUpdateManagerFactory.create(context);
        }
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        OnSuccessListener<AppUpdateInfo> appUpdateListener = new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                switch (appUpdateInfo.updateAvailability()) {
                    // Update available
                    case UpdateAvailability.UPDATE_AVAILABLE: if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                        try {
                            // Setting the flag before launching means that returning to this
                            // screen makes onResume call this method again, where Play's
                            // in-progress state is handled by the second case.
                            UserPreferences.getInstance().setUserPref(FeatureSelectActivity.this, "update_in_progress", true);
                            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, FeatureSelectActivity.this, 2001);
                        } catch (IntentSender.SendIntentException e) {
                            UserPreferences.getInstance().setUserPref(FeatureSelectActivity.this, "update_in_progress", false);
                        }
                    }
                    // This break sits outside the if, so an available update that does not allow
                    // IMMEDIATE starts nothing.
                    break;
                    // Update already in progress
                    case UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS: try {
                        // Resumes an immediate update already under way with the same request
                        // code, 2001, and leaves the stored flag as it is.
                        appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, FeatureSelectActivity.this, 2001);
                    } catch (IntentSender.SendIntentException e) {}
                    break;
                }
            }
        };
        appUpdateInfoTask.addOnSuccessListener(appUpdateListener);
    }

}
