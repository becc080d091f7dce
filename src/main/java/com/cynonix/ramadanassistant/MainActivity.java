/*
 * Runs the main screen of a Ramadan fasting helper: it shows today's fast number, the next sehar
 * or iftar time with a live countdown, the dua for the current ten-day period with optional audio,
 * and it keeps one reminder alarm in line with the displayed time. onCreate either shows only a
 * store-update prompt, or wires the views and then runs a chain of non-cancelable dialogs on first
 * use (country, city, fiqh, alarm), or binds data directly on later launches. Binding fetches
 * timings if needed, runs an async lookup for today, fills the labels, picks the dua and starts a
 * countdown whose finish rebinds without touching the alarm. The last scheduled alarm is kept as
 * JSON in preferences, so a changed fast entity cancels the old alarm before a new one is set. A
 * preference flag marks an immediate in-app update in progress, so onResume can re-enter the
 * update flow.
 */
package com.cynonix.ramadanassistant;

import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.ramadan.core.UpdateDialogClickListener;

import com.cynonix.ramadanassistant.asyncTask.FastDayResult;
import com.cynonix.ramadanassistant.asyncTask.GetFastDayAsyncTask2;
import com.cynonix.ramadanassistant.asyncTask.GetFastDayAsyncTaskListener2;
import com.cynonix.ramadanassistant.helper.AlarmBroadcastReceiver;
import com.cynonix.ramadanassistant.helper.AlarmService;
import com.cynonix.ramadanassistant.helper.AppHelper;
import com.cynonix.ramadanassistant.helper.DateTimeHelper;
import com.cynonix.ramadanassistant.helper.UserPreferences;
import com.cynonix.ramadanassistant.model.AppUser;
import com.cynonix.ramadanassistant.model.SingleFast;
import com.cynonix.ramadanassistant.service.FetchFreshTimings;
import com.cynonix.ramadanassistant.service.FetchFreshTimingsListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.ActivityResult;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.threeten.bp.Duration;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;

/**
 * Also serves as the single click listener for every tappable view, dispatching on the view id in
 * onClick.
 */
public class MainActivity extends AppCompatActivity
        implements View.OnClickListener {

    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Day-month-year with a 24-hour clock; used for the alarm time extra and the uploaded
     * updatedAt field.
     */
    private static final String LOCAL_DATE_TIME_FORMAT = "dd-MM-yyyy HH:mm:ss";
    /**
     * Twelve-hour clock with an AM/PM marker, so 16:05 displays as "04:05 PM".
     */
    private static final String TIME_FORMAT = "hh:mm a";
    /**
     * Routed through onActivityResult: returning from settings always triggers a rebind.
     */
    private static final int SETTING_ACTIVITY_REQUEST_CODE = 1001;
    private static final int APP_UPDATE_REQUEST_CODE = 2001;
    /**
     * Passed when opening the overlay-permission screen; onActivityResult has no case for it, so
     * that result falls through the switch with no action.
     */
    private static final int SETTING_ACTIVITY_OVERLAY_CODE = 1002;
    /**
     * Preference key set to true just before an immediate update flow starts, and set back to
     * false in init, on a cancelled or failed update, or when starting the flow throws.
     */
    private static final String APP_UPDATE_IN_PROGRESS_KEY = "update_in_progress";
    private TextView lbl_fast_number;
    private TextView lbl_sehar_time;
    private TextView lbl_time;
    private TextView lbl_fiqh;
    private TextView lbl_location;
    private TextView lbl_arabic_dua;
    private TextView lbl_urdu_dua;
    private TextView lbl_english_dua;
    private TextView btn_alarm;
    private TextView txt_count_down;
    private TextView counter_note;
    /**
     * At most one timer is kept live: showCounter cancels any previous one before creating the
     * next, and onFinish clears this reference.
     */
    private CountDownTimer mCounter;
    /**
     * Target moment of the countdown; reset to null at the start of every completed fetch and set
     * again only when a fast is found for today.
     */
    private LocalDateTime mCurrentTimeShowing;
    private boolean mRamzanEnd = false;
    private FloatingActionButton mPlayFab;
    /**
     * Non-null while a dua clip is loaded; it is released and nulled on stop, on completion, and
     * released on destroy.
     */
    private MediaPlayer mPlayer;
    /**
     * Asset path chosen by selectDua to match the displayed dua; stays unset until a fast has been
     * bound at least once.
     */
    private String currentAshraDuaFileName;
    private FrameLayout mProgressBar;
    /**
     * Created lazily on the first update check and reused, so later onResume checks share one
     * manager.
     */
    private AppUpdateManager appUpdateManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // When the store-update flag is set, only the update dialog appears; init is skipped, so
        // no views are wired and no data is bound in this launch.
        if (UserPreferences.getInstance().isPlayStoreUpdateAvailable(this)) {
            redirectToPlayStore();
        } else {
            init();

            // This preference turns true only when the fiqh dialog is confirmed, so false means
            // first-run setup has not been completed and the selector chain starts instead of
            // binding.
            if (!UserPreferences.getInstance().getUserPrefBooleanType(this, "recreate_setting")) {
                showCountrySelector();
            } else {
                bindData();
                updateUserToCloudDb();
                showRateAppDialog();
                // The flag is written only after the token upload succeeds, so a failed upload is
                // retried on the next launch.
                if (!UserPreferences.getInstance().getUserPrefBooleanType(this, "firebase_token_sent_to_server")) {
                    getUserFirebaseToken();
                }
                inAppUpdate(this);

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A true flag means an immediate update was started and not reported cancelled or failed,
        // so the check runs again to resume it.
        boolean inAppUpdateInProcess = UserPreferences.getInstance().getUserPrefBooleanType(this, APP_UPDATE_IN_PROGRESS_KEY);
        if (inAppUpdateInProcess) {
            inAppUpdate(this);
        }
    }

    private void init() {
        // Clears any stale update flag on a normal start; because onResume runs right after
        // onCreate, this keeps a first resume from re-running the update check.
        UserPreferences.getInstance().setUserPref(this, APP_UPDATE_IN_PROGRESS_KEY, false);
        lbl_fast_number = findViewById(R.id.lbl_fast_number);
        lbl_sehar_time = findViewById(R.id.lbl_sehar_time);
        lbl_time = findViewById(R.id.lbl_time);
        lbl_fiqh = findViewById(R.id.lbl_fiqh);
        lbl_location = findViewById(R.id.lbl_location);

        lbl_arabic_dua = findViewById(R.id.lbl_arabic_dua);
        lbl_urdu_dua = findViewById(R.id.lbl_urdu_dua);
        lbl_english_dua = findViewById(R.id.lbl_english_dua);

        txt_count_down = findViewById(R.id.txt_count_down);

        counter_note = findViewById(R.id.counter_note);

        btn_alarm = findViewById(R.id.btn_alarm);

        TextView btn_dua = findViewById(R.id.btn_dua);

        TextView btn_settings = findViewById(R.id.btn_settings);

        TextView btn_calendar = findViewById(R.id.btn_calendar);

        mProgressBar = findViewById(R.id.progress_bar);


        mPlayFab = findViewById(R.id.play_fab);

        // Every clickable view shares this activity as listener; onClick tells them apart by id.
        mPlayFab.setOnClickListener(this);

        btn_alarm.setOnClickListener(this);
        btn_dua.setOnClickListener(this);
        btn_settings.setOnClickListener(this);
        btn_calendar.setOnClickListener(this);

    }

    /**
     * Schedules only when no alarm is stored or the stored one belongs to a different entity, so
     * repeated binds for the same fast never stack alarms. For example, a stored entity id 5 and a
     * new id 6 cancels the alarm for 5, stores 6 and schedules at 6's time, while a new id 5 again
     * does nothing. With alarms disabled, any stored alarm is cancelled.
     */
    private void setAlarm(FastDayResult fastDayResult) {

        boolean alarmEnabled = UserPreferences.getInstance().isUserAlarmEnabled(this);
        if (alarmEnabled) {
            String lastAlarm = UserPreferences.getInstance().getUserPref(this, getString(R.string.last_alarm_key));
            if (TextUtils.isEmpty(lastAlarm)) {
                Gson gson = new Gson();
                UserPreferences.getInstance().setUserPref(this, getString(R.string.last_alarm_key), gson.toJson(fastDayResult));
                AlarmService.getInstance().setAlarm(this, fastDayResult.getTime(), AppHelper.getPendingIntent(this, fastDayResult));
                Log.i("Alarm-Add", gson.toJson(fastDayResult));
            } else {
                Gson gson = new Gson();
                FastDayResult fastDayResultPref = gson.fromJson(lastAlarm, FastDayResult.class);
                // Entity ids are compared with != on the values the getters return; equal ids mean
                // the same alarm is already scheduled.
                if (fastDayResultPref.getEntityId() != fastDayResult.getEntityId()) {
                    //Alarm changed. Cancel existing alarm
                    cancelAlarm(lastAlarm);
                    UserPreferences.getInstance().setUserPref(this, getString(R.string.last_alarm_key), gson.toJson(fastDayResult));
                    AlarmService.getInstance().setAlarm(this, fastDayResult.getTime(), AppHelper.getPendingIntent(this, fastDayResult));
                    Log.i("Alarm-Add", gson.toJson(fastDayResult));
                }
            }
        } else {
            String lastAlarm = UserPreferences.getInstance().getUserPref(this, getString(R.string.last_alarm_key));
            if (!TextUtils.isEmpty(lastAlarm)) {
                cancelAlarm(lastAlarm);
            }
        }
    }

    /**
     * Rebuilds the pending intent from the stored JSON through the same helper used when
     * scheduling, so the cancel targets the alarm that was set. The stored value is cleared to an
     * empty string, which setAlarm treats as no alarm stored.
     */
    private void cancelAlarm(String lastAlarm) {
        Gson gson = new Gson();
        FastDayResult fastDayResultPref = gson.fromJson(lastAlarm, FastDayResult.class);
        UserPreferences.getInstance().setUserPref(this, getString(R.string.last_alarm_key), "");
        AlarmService.getInstance().cancel(this, AppHelper.getPendingIntent(this, fastDayResultPref));
        Log.i("Alarm-Cancel", lastAlarm);
    }

    private void bindData() {
        bindData(false);
    }

    /**
     * ignoreAlarm is true only when called from a finished countdown, so an automatic refresh
     * updates the screen without rescheduling or cancelling the reminder.
     */
    private void bindData(final boolean ignoreAlarm) {
        showProgressBar();
        // The fetcher may skip the network when fresh data already exists; either callback ends
        // the progress overlay for this pass.
        FetchFreshTimings fetchFreshTimings = new FetchFreshTimings(this);
        fetchFreshTimings.addListener(new FetchFreshTimingsListener() {
            @Override
            public void onOperationFailed() {
                hideProgressBar();
                showToast("No network available");
            }

            @Override
            public void onOperationCompleted() {
                LocalDate localDate = LocalDate.now();
                // Cleared before the lookup so that no stale target remains from an earlier bind.
                mCurrentTimeShowing = null;

                lbl_fiqh.setVisibility(View.GONE);
                lbl_location.setText(AppHelper.getInfoString(MainActivity.this));

                // The button text mirrors the saved alarm preference and is refreshed on every
                // bind.
                String alarmDisplay = "";
                boolean alarmEnabled = UserPreferences.getInstance().isUserAlarmEnabled(MainActivity.this);
                if (alarmEnabled) {
                    alarmDisplay = "On";
                } else {
                    alarmDisplay = "Off";
                }

                btn_alarm.setText(alarmDisplay);
                // The activity's tag goes into the task and is checked in onResult, so only
                // results carrying this tag update the screen.
                GetFastDayAsyncTask2 getFastDayAsyncTask2 = new GetFastDayAsyncTask2(MainActivity.this, localDate, TAG);
                getFastDayAsyncTask2.addListener(new GetFastDayAsyncTaskListener2() {
                    @Override
                    public void onResult(String taskTag, FastDayResult fastDayResult) {
                        // With no fast for today the labels, dua and countdown are left as they
                        // were, but the overlay is still hidden below.
                        if (fastDayResult.getSingleFast() != null && taskTag.contentEquals(TAG)) {
                            SingleFast singleFast = fastDayResult.getSingleFast();
                            lbl_fast_number.setText(AppHelper.getFormattedNumber(singleFast.getFastNumber()));
                            lbl_time.setText(DateTimeHelper.formatDate(fastDayResult.getTime(), TIME_FORMAT));
                            mCurrentTimeShowing = fastDayResult.getTime();
                            // The result says whether the shown time is sehar end or iftar, which
                            // picks both the label text and the countdown note.
                            if (fastDayResult.isSeharTime()) {
                                lbl_sehar_time.setText("انتہائے سحر :");
                                counter_note.setText(getString(R.string.counter_note_sehr));
                            } else {
                                lbl_sehar_time.setText("افطار بوقت :");
                                counter_note.setText(getString(R.string.counter_note_iftar));
                            }
                            selectDua();
                            // Must follow the assignment of mCurrentTimeShowing, because the
                            // countdown length is measured to that value.
                            showCounter();

                            if (!ignoreAlarm) {
                                setAlarm(fastDayResult);
                            }

                        }
                        // Hides the overlay half a second after the result, whether or not a fast
                        // was found.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hideProgressBar();
                            }
                        }, 500);
                    }
                });
                getFastDayAsyncTask2.execute();
            }
        });

        // The listener is attached before fetching, so neither callback can be missed.
        fetchFreshTimings.fetchIfRequired();
    }

    /**
     * Picks the dua text and audio asset by comparing now with the first and second ten-day end
     * dates: before the first end gives the first set, before the second end gives the second, and
     * anything later, including after Ramadan, gives the third.
     */
    private void selectDua() {
        LocalDateTime now = DateTimeHelper.getDateTimeNow();
        if (now.isBefore(DateTimeHelper.getFirstAshraEndDate())) {
            lbl_arabic_dua.setText(R.string.dua_first_ashra_arabic);
            lbl_urdu_dua.setText(R.string.dua_first_ashra_urdu);
            lbl_english_dua.setText(R.string.dua_first_ashra_english);
            currentAshraDuaFileName = "audio/first_ashra_audio.m4a";
        } else if (now.isBefore(DateTimeHelper.getSecondAshraEndDate())) {
            lbl_arabic_dua.setText(R.string.dua_second_ashra_arabic);
            lbl_urdu_dua.setText(R.string.dua_second_ashra_urdu);
            lbl_english_dua.setText(R.string.dua_second_ashra_english);
            currentAshraDuaFileName = "audio/second_ashra_audio.mp3";
        } else {
            lbl_arabic_dua.setText(R.string.dua_third_ashra_arabic);
            lbl_urdu_dua.setText(R.string.dua_third_ashra_urdu);
            lbl_english_dua.setText(R.string.dua_third_ashra_english);
            currentAshraDuaFileName = "audio/third_ashra_audio.mp3";
        }
    }

    /**
     * Any earlier timer is cancelled first so two timers never write the countdown text at once.
     */
    private void showCounter() {
        LocalDateTime now = DateTimeHelper.getDateTimeNow();
        if (mCounter != null) {
            mCounter.cancel();
        }
        // Duration.between is negative when the target has passed, and abs makes it positive: a
        // target 90 seconds ago still yields a 90-second countdown. A target 30 minutes ahead
        // yields 1,800,000 ms, ticking every 1000 ms.
        Duration duration = Duration.between(now, mCurrentTimeShowing);
        mCounter = new CountDownTimer(duration.abs().toMillis(), 1000) {
            public void onTick(long millisUntilFinished) {
                txt_count_down.setText(AppHelper.convertDuration(millisUntilFinished));
            }

            // On finish the screen is rebound with ignoreAlarm true, which loads the next sehar or
            // iftar target and starts a new countdown.
            public void onFinish() {
                mCounter = null;
                bindData(true);
            }
        }.start();
    }

    /**
     * Toggles playback: a playing clip is stopped, released and the icon set back to play;
     * otherwise the asset is loaded and the icon switched to stop.
     */
    private void playDua(String assetFile) {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
            mPlayFab.setImageDrawable(getDrawable(R.drawable.ic_play_arrow_black_24dp));
        } else {
            try {
                // The asset is opened as a file descriptor with a start offset and length, which
                // MediaPlayer needs to read one entry inside the packaged assets; the descriptor
                // is closed once the data source is set.
                AssetFileDescriptor descriptor = getAssets().openFd(assetFile);
                mPlayer = new MediaPlayer();
                mPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                descriptor.close();
                mPlayer.setLooping(false);
                // prepare() is synchronous, so the player is ready when this call returns.
                mPlayer.prepare();
                mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mPlayer.start();
                    }
                });

                // On completion the player is released and nulled so the next tap loads the clip
                // afresh, and the icon returns to play.
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        if (mPlayer != null) {
                            mPlayer.release();
                            mPlayer = null;
                        }
                        mPlayFab.setImageDrawable(getDrawable(R.drawable.ic_play_arrow_black_24dp));
                    }
                });
                mPlayFab.setImageDrawable(getDrawable(R.drawable.ic_stop_black_24dp));
            } catch (Exception e) {

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A running countdown would go on ticking and rebind the dead activity, so it is cancelled.
        if (mCounter != null) {
            mCounter.cancel();
        }
        // Releases the player so its native resources do not outlive the activity.
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.release();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.play_fab:
                playDua(currentAshraDuaFileName);
                break;
            case R.id.btn_dua:
                startActivity(new Intent(MainActivity.this, DuaActivity.class));
                break;
            // Both the settings button and the alarm status open settings for a result, so
            // returning from either triggers a rebind.
            case R.id.btn_settings:
            case R.id.btn_alarm:
                startActivityForResult(new Intent(this, SettingsActivity.class), SETTING_ACTIVITY_REQUEST_CODE);
                break;
            case R.id.btn_calendar:
                startActivity(new Intent(MainActivity.this, CalendarActivity.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Rebinds regardless of the result code, since the location, fiqh or alarm may have
            // changed; alarms turned on without overlay permission then lead to the permission
            // screen.
            case SETTING_ACTIVITY_REQUEST_CODE:
                bindData();
                boolean alarmEnabled = UserPreferences.getInstance().isUserAlarmEnabled(this);
                if (alarmEnabled && !canDrawOverlay()) {
                    addOverlayPermission();
                }
                break;

            case APP_UPDATE_REQUEST_CODE:
                // A cancelled or failed update clears the flag so onResume stops restarting the
                // flow; any other result leaves it as it is.
                if (resultCode == RESULT_CANCELED || resultCode == ActivityResult.RESULT_IN_APP_UPDATE_FAILED) {
                    UserPreferences.getInstance().setUserPref(this, APP_UPDATE_IN_PROGRESS_KEY, false);
                }
        }
    }

    /**
     * Schedules a broadcast to the alarm receiver with fixed extras marking a sehr alarm, a time
     * from DateTimeHelper.getDateTimeNow(20), entity id 1 and fast number 100, using request code
     * 900.
     */
    private void testAlarm() {
        LocalDateTime time = DateTimeHelper.getDateTimeNow(20);
        Intent intent = new Intent(this, AlarmBroadcastReceiver.class);
        intent.putExtra("sehr_alarm", true);
        intent.putExtra("time", DateTimeHelper.formatDate(time, LOCAL_DATE_TIME_FORMAT));
        intent.putExtra("ramadan_time_entity_id", 1);
        intent.putExtra("fast_number", 100);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 900, intent, 0);
        AlarmService.getInstance().setAlarm(this, time, pendingIntent);
        Log.i(TAG, "Test Alarm");
    }

    /**
     * Upserts the user's settings into the "user" collection under the stored user id; merge keeps
     * fields not set here, such as deviceToken, intact. Failures are only logged.
     */
    private void updateUserToCloudDb() {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        Map<String, Object> user = new HashMap<>();
        user.put("country", UserPreferences.getInstance().getUserCountry(this));
        user.put("city", UserPreferences.getInstance().getUserCity(this));
        user.put("fiqh", UserPreferences.getInstance().getUserFiqh(this));
        user.put("alarmEnabled", UserPreferences.getInstance().isUserAlarmEnabled(this));
        // A fixed app version and build type are sent with every upsert.
        user.put("appVersion", 18);
        user.put("buildType", "release");
        user.put("updatedAt", DateTimeHelper.formatDate(DateTimeHelper.getDateTimeNow(), LOCAL_DATE_TIME_FORMAT));
        user.put("device", AppHelper.getDeviceName());

        db.collection("user")
                .document(UserPreferences.getInstance().getUserId(this))
                .set(user, SetOptions.merge())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(TAG, "Document upsert success");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.d(TAG, "Document upsert failed: " + e.getMessage());
                    }
                });
    }

    /**
     * First step of the non-cancelable setup chain country, city, fiqh, alarm; each Next saves the
     * choice and opens the next dialog.
     */
    private void showCountrySelector() {
        final String[] items = AppHelper.convertArrayToTitleCase(AppHelper.getAllCountries());
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(R.string.country_pref_label);
        builder.setCancelable(false);
        builder.setIcon(R.drawable.ic_location_city_black_24dp);
        // The selected index starts at 0, so pressing Next without tapping an item saves the first
        // country.
        builder.setSingleChoiceItems(items, _selectedCountryIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                _selectedCountryIndex = i;
            }
        });

        builder.setPositiveButton("Next", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                UserPreferences.getInstance().setUserCountry(MainActivity.this, items[_selectedCountryIndex]);
                dialogInterface.dismiss();
                showCitySelector();
            }
        });
        builder.show();
    }

    /**
     * Kept as a field because the item listener and the Next button are separate callbacks that
     * must share the selection.
     */
    int _selectedCountryIndex = 0;

    private void showCitySelector() {
        String country = UserPreferences.getInstance().getUserCountry(this);
        // The city list depends on the country saved in the previous step.
        final String[] items = AppHelper.convertArrayToTitleCase(AppHelper.getCities(country));
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(R.string.city_pref_label);
        builder.setCancelable(false);
        builder.setIcon(R.drawable.ic_location_city_black_24dp);
        builder.setSingleChoiceItems(items, _selectedCityIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                _selectedCityIndex = i;
            }
        });

        builder.setPositiveButton("Next", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                UserPreferences.getInstance().setUserCity(MainActivity.this, items[_selectedCityIndex]);
                dialogInterface.dismiss();
                showFiqhSelector();
            }
        });
        builder.show();
    }

    /**
     * Shared by the city dialog's callbacks, starting at 0 like the country index.
     */
    int _selectedCityIndex = 0;

    private void showFiqhSelector() {
        String[] items = getResources().getStringArray(R.array.fiqh_entries);
        // Entries and values are parallel arrays: the display text is shown while the value at the
        // same index is saved.
        final String[] values = getResources().getStringArray(R.array.fiqh_values);
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(R.string.fiqh_pref_label);
        builder.setCancelable(false);
        builder.setIcon(R.drawable.ic_person_outline_black_24dp);
        builder.setSingleChoiceItems(items, _selectedFiqhIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                _selectedFiqhIndex = i;
            }
        });

        builder.setPositiveButton("Next", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Setup counts as complete from here on, so a later launch skips the selectors
                // even if the alarm dialog below is never answered.
                UserPreferences.getInstance().setUserPref(MainActivity.this, "recreate_setting", true);
                UserPreferences.getInstance().setUserPref(MainActivity.this, getString(R.string.fiqh_pref_key), values[_selectedFiqhIndex]);
                dialogInterface.dismiss();
                showEnableAlarmSelector();
            }
        });
        builder.show();
    }

    /**
     * Index into both the fiqh entries and values arrays, starting at 0.
     */
    int _selectedFiqhIndex = 0;

    /**
     * Last step of first-run setup; either button saves the alarm preference, binds data and
     * uploads the user record.
     */
    private void showEnableAlarmSelector() {

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(R.string.reminder_header);
        builder.setMessage(R.string.reminder_summary);
        builder.setCancelable(false);
        builder.setIcon(R.drawable.ic_alarm_black_24dp);

        builder.setPositiveButton("Enable", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                UserPreferences.getInstance().setUserPref(MainActivity.this, getString(R.string.alarm_pref_key), true);
                dialogInterface.dismiss();
                bindData();
                updateUserToCloudDb();
                // Only the Enable path asks for overlay permission.
                addOverlayPermission();

            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                UserPreferences.getInstance().setUserPref(MainActivity.this, getString(R.string.alarm_pref_key), false);
                dialogInterface.dismiss();
                bindData();
                updateUserToCloudDb();
            }
        });
        builder.show();
    }


    /**
     * Reads the whole "user" collection and maps every document to AppUser; the results only go to
     * the log.
     */
    private void getCloudDb() {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        CollectionReference usersRef = db.collection("user");
        usersRef.get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        // An empty collection logs and returns before any mapping.
                        if (queryDocumentSnapshots.isEmpty()) {
                            Log.d(TAG, "onSuccess: LIST EMPTY");
                            return;
                        } else {
                            // Convert the whole Query Snapshot to a list
                            // of objects directly! No need to fetch each
                            // document.
                            List<AppUser> appUsers = queryDocumentSnapshots.toObjects(AppUser.class);
                            for (AppUser appUser : appUsers) {
                                // Fields are only read here; the results are not used
                                if (appUser.getCity() == null) {
                                    appUser.getDeviceToken();
                                }
                                // Matches users with a city and a device token whose app version
                                // is not 9, 10, 11 or 12.
                                if (appUser.getCity() != null && appUser.getDeviceToken() != null
                                        && appUser.getAppVersion() != 12 && appUser.getAppVersion() != 11
                                        && appUser.getAppVersion() != 10 && appUser.getAppVersion() != 9) {
                                    appUser.getAppVersion();
                                }
                            }
                            Log.d(TAG, "onSuccess: " + appUsers);
                        }
                    }
                });
    }

    /**
     * Opens the system screen for this package only on API 23 and above when overlays are not yet
     * allowed; the result comes back with the overlay request code.
     */
    public void addOverlayPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, SETTING_ACTIVITY_OVERLAY_CODE);
            }
        }
    }

    /**
     * Below API 23 this reports true, since overlay permission is granted at install on those
     * versions.
     */
    private boolean canDrawOverlay() {
        boolean canDrawOverLay = true;
        if (Build.VERSION.SDK_INT >= 23) {
            canDrawOverLay = Settings.canDrawOverlays(this);
        }
        return canDrawOverLay;
    }

    /**
     * Fetches this install's messaging token and merges it as deviceToken into the same user
     * document that updateUserToCloudDb writes.
     */
    private void getUserFirebaseToken() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String mToken = instanceIdResult.getToken();
                        FirebaseFirestore db = FirebaseFirestore.getInstance();
                        Map<String, Object> user = new HashMap<>();
                        user.put("deviceToken", mToken);
                        db.collection("user")
                                .document(UserPreferences.getInstance().getUserId(MainActivity.this))
                                .set(user, SetOptions.merge())
                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        // Set only after the write succeeds, so onCreate skips
                                        // this upload from then on.
                                        UserPreferences.getInstance().setUserPref(MainActivity.this, "firebase_token_sent_to_server", true);
                                        Log.d(TAG, "Document upsert success");
                                    }
                                })
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        Log.d(TAG, "Document upsert failed: " + e.getMessage());
                                    }
                                });
                    }
                });
    }

    /**
     * The AppRate library records launches via monitor() and offers the rate dialog once the app
     * has been installed at least 1 day and launched at least 3 times, re-prompting 2 days after
     * "later".
     */
    private void showRateAppDialog() {

        AppRate.with(this)
                .setInstallDays(1)
                .setLaunchTimes(3)
                .setRemindInterval(2)
                .setShowLaterButton(true)
                .setDebug(false)
                .setOnClickButtonListener(new OnClickButtonListener() { // callback listener.
                    @Override
                    public void onClickButton(int which) {
                        // Only the tapped button code is logged; no other action follows.
                        Log.d(MainActivity.class.getName(), Integer.toString(which));
                    }
                })
                .monitor();

        // Show a dialog if meets conditions
        AppRate.showRateDialogIfMeetsConditions(this);


    }

    /**
     * Shown in place of the normal screen when the store-update flag is set; the dialog has a
     * single button.
     */
    private void redirectToPlayStore() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);

        builder.setTitle("Alert!");
        builder.setMessage("New Update available. Press OK to update");
        // OK clears the flag and opens the store page, as on the landing screen.
        builder.setPositiveButton("OK",
                new UpdateDialogClickListener(this));
        builder.show();
    }


    /**
     * The context argument is used only to create the manager on the first call; later calls reuse
     * it.
     */
    private void inAppUpdate(final Context context) {
        if (appUpdateManager == null) {
            appUpdateManager = AppUpdateManagerFactory.create(context);
        }
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                switch (appUpdateInfo.updateAvailability()) {
                    // Only an immediate update is started; when only flexible updates are allowed,
                    // nothing happens.
                    case UpdateAvailability.UPDATE_AVAILABLE:
                        if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                            try {
                                // The flag is written before the flow starts so onResume can
                                // re-enter it if the activity is left mid-update.
                                UserPreferences.getInstance().setUserPref(MainActivity.this, APP_UPDATE_IN_PROGRESS_KEY, true);
                                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, MainActivity.this, APP_UPDATE_REQUEST_CODE);
                            } catch (IntentSender.SendIntentException e) {
                                UserPreferences.getInstance().setUserPref(MainActivity.this, APP_UPDATE_IN_PROGRESS_KEY, false);
                            }
                        }
                        break;

                    // An immediate update already under way is resumed; the flag is left
                    // unchanged.
                    case UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS:
                        try {
                            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, MainActivity.this, APP_UPDATE_REQUEST_CODE);
                        } catch (IntentSender.SendIntentException e) {

                        }
                }
            }
        });
    }

    /**
     * Fades the overlay in over 200 ms and makes it visible as the animation starts, so the fade
     * is seen.
     */
    private void showProgressBar() {
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(200);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mProgressBar.startAnimation(animation);
    }

    /**
     * Fades the overlay out over 200 ms and sets it GONE only when the fade ends, so it disappears
     * after the fade rather than snapping away.
     */
    private void hideProgressBar() {

        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setDuration(200);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mProgressBar.startAnimation(animation);


    }

    /**
     * Short toast used for the no-network message when fetching timings fails.
     */
    private void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }


}
