package com.cynonix.ramadanassistant;

import a.q.m;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import app.ramadan.core.BaseActivity;
import app.ramadan.core.FeatureSelectDelayedRunnable;
import app.ramadan.core.UpdateDialogClickListener;
import app.ramadan.core.util.PreferenceHelper;
import b.c.a.g_2;
import b.c.a.l.v.c.i;
import b.c.a.l.v.c.k;
import b.e.a.d.a.a.r;
import b.e.a.d.a.i.c_2;
import b.e.a.d.a.i.d_2;
import b.e.a.d.a.i.p;

import com.cynonix.ramadanassistant.helper.AppReviewManager;
import com.cynonix.ramadancalendar.R;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import java.util.Objects;

/**
 * Landing screen that routes to each feature. On creation it also checks for a Play update and
 * prepares an in-app review prompt.
 */
public class FeatureSelectActivity extends BaseActivity {
    public AppReviewManager reviewManager;
    public ExtendedFloatingActionButton homeButton;
    public ExtendedFloatingActionButton calendarButton;
    public ExtendedFloatingActionButton countdownButton;
    public ExtendedFloatingActionButton helpButton;
    public ExtendedFloatingActionButton duaButton;
    public ExtendedFloatingActionButton shareButton;

    /**
     * Stays false unless the launching intent carries the extra. It is then forwarded to home,
     * calendar and countdown, but not to dua.
     */
    public boolean forceDataReload = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feature_select);

        m.j0(this, TAG);
        ImageView imgView = findViewById(R.id.img_view);
        b.c.a.p.a_2 requestBuilder = b.c.a.b_2.b(this).g.c(this)
                .j(R.drawable.feature_activity_background);
        Objects.requireNonNull(requestBuilder);
        ((g_2) requestBuilder.n(k.c, new i()))
                .w(imgView);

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
            // The key "forceDataReLoad" (capital L) must match the key written in the click
            // handler below.
            if (intent.hasExtra("forceDataReLoad")) {
                forceDataReload = intent.getBooleanExtra("forceDataReLoad", false);
            }
        }

        PreferenceHelper prefManager = PreferenceHelper.getInstance();
        prefManager.init(this);
        // When this preference is true, every creation shows the update alert. Nothing here resets
        // it.
        boolean checkPlayStoreUpdate = prefManager.preferences.getBoolean("playstore_update_key", false);
        if (checkPlayStoreUpdate) {
            a.b.c.i.a_2 alertDialog = new a.b.c.i.a_2(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
            alertDialog.a_5.e = "Alert!";
            alertDialog.a_5.g = "New Update available. Press OK to update";
            alertDialog.a_5.h = "OK";
            alertDialog.a_5.i = new UpdateDialogClickListener(this);
            alertDialog.h();
        }

        // Constructing this registers a lifecycle observer, whose ON_CREATE step decides
        // eligibility and fetches review info for this screen.
        reviewManager = new AppReviewManager(this, c_4);

        startUpdateFlow(this);

        // Runs on this thread's looper one second after creation.
        new Handler().postDelayed(new FeatureSelectDelayedRunnable(this), 1000);
        loadBanner();
    }

    @Override
    public void onResume() {
        super.onResume();
        PreferenceHelper prefManager = PreferenceHelper.getInstance();
        prefManager.init(this);
        // The flag is set just before the update flow launches, so returning here restarts that
        // flow. This also runs right after onCreate, when the flag was already true at launch.
        boolean updateInProgress = prefManager.preferences.getBoolean("update_in_progress", false);
        if (updateInProgress) {
            startUpdateFlow(this);
        }
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The action runs 150 ms after the tap, through a handler on the tapping thread. v
            // must stay final because the delayed task reads it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Ids with no case here do nothing.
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
                            Intent intent = new Intent(FeatureSelectActivity.this, CountdownActivity.class);
                            intent.putExtra("forceDataReLoad", forceDataReload);
                            startActivity(intent);
                            break;
                        }
                        case R.id.btn_dua: {
                            Intent intent = new Intent(FeatureSelectActivity.this, DuaActivity.class);
                            startActivity(intent);
                            break;
                        }
                        case R.id.btn_share: {
                            // A plain-text send shown through a chooser, so the user picks the
                            // target app.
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
    public b.e.a.d.a.a.b_2 appUpdateManager = null;
    /**
     * Builds appUpdateManager only once per activity instance and then queries update info.
     * Repeated calls from onResume reuse the same manager.
     */
    public final void startUpdateFlow(final Context context) {
        if (appUpdateManager == null) {
            r updateComponent;
            // Locking on the class stops concurrent callers from building two shared components.
            // The static field keeps the first one for the rest of the process.
            synchronized (b.e.a.c.a_2.class) {
                if (b.e.a.c.a_2.a_5 == null) {
                    Context applicationContext = context.getApplicationContext();
                    // The application context is preferred so the shared component does not hold
                    // this activity. The given context is used only when none is returned.
                    b.e.a.d.a.a.g_2 updateModule = new b.e.a.d.a.a.g_2(applicationContext != null ? applicationContext : context);
                    b.e.a.c.a_2.G0(updateModule, b.e.a.d.a.a.g_2.class);
                    b.e.a.c.a_2.a_5 = new r(updateModule);
                }
                updateComponent = b.e.a.c.a_2.a_5;
            }
            appUpdateManager = updateComponent.f.a();
        }
        p<b.e.a.d.a.a.a_2> appUpdateInfoTask = appUpdateManager.a();
        c_2 appUpdateListener = new c_2() {
            @Override
            public void a(Object o) {
                b.e.a.d.a.a.a_2 appUpdateInfo = (b.e.a.d.a.a.a_2) o;
                switch (appUpdateInfo.o()) {
                    // Update available
                    case 2: if (appUpdateInfo.j(b.e.a.d.a.a.c_2.c(1)) != null) {
                        try {
                            // The flag is set before launching so onResume restarts the flow if
                            // the user leaves and returns. A launch failure clears it again.
                            PreferenceHelper.getInstance().putBoolean(FeatureSelectActivity.this, "update_in_progress", true);
                            appUpdateManager.b(appUpdateInfo, 1, FeatureSelectActivity.this, 2001);
                        } catch (IntentSender.SendIntentException e) {
                            PreferenceHelper.getInstance().putBoolean(FeatureSelectActivity.this, "update_in_progress", false);
                        }
                    }
                    break;
                    // Update already in progress
                    case 3: try {
                        // Relaunches with the same arguments and request code 2001 without
                        // touching the flag. A launch failure is ignored.
                        appUpdateManager.b(appUpdateInfo, 1, FeatureSelectActivity.this, 2001);
                    } catch (IntentSender.SendIntentException e) {}
                    break;
                }
            }
        };
        appUpdateInfoTask.b(d_2.a, appUpdateListener);
    }

}
