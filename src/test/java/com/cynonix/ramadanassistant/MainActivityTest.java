/*
 * Drives MainActivity under Robolectric from first launch: the onboarding dialogs, the timings
 * screen, the reminder alarm and its settings round trip, the profile merged into the user
 * document, the no-network toast, the ashra audio button, the countdown after destroy, the rating
 * prompt and the update alert. Timings come from writeTimings, which takes a start day and a count
 * of days, and the start day fixes which fast and ashra today falls in. The private helpers read
 * dialog lists, view texts, the play icon and the alarms held by the shadow AlarmManager.
 */
package com.cynonix.ramadanassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cynonix.ramadanassistant.asyncTask.FastDayResult;
import com.cynonix.ramadanassistant.helper.AlarmService;
import com.cynonix.ramadanassistant.helper.AppHelper;
import com.cynonix.ramadanassistant.helper.UserPreferences;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;

import java.time.Duration;
import java.util.List;

public class MainActivityTest extends AppTestCase {

    private static final LocalDate TODAY = LocalDate.now();

    @Test
    public void onboardingSavesTheChoicesThenShowsTheFetchedTimings() throws Exception {
        launchApp();
        // Thirty days starting 21 days ago make today the 22nd fast, which falls in the third
        // ashra. With sehr at 00:00 already passed, the iftar at 23:59 is the time shown.
        writeTimings("pakistan", "lahore", TODAY.minusDays(21), 30, "00:00", "23:59");
        // setup() takes the activity through create, start and resume, and the first onboarding
        // dialog appears.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Each step picks the first list item and presses the positive button, and that dialog's
        // positive button must then read "Next".
        assertEquals("Pakistan", choose(0, "Next"));
        assertEquals("Lahore", choose(1, "Next"));
        assertEquals("Hanfia", choose(0, "Next"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The timings are loaded and shown asynchronously, so the test waits for the fast number
        // to be filled in.
        waitUntil(() -> text(activity, R.id.lbl_fast_number).length() > 0);

        UserPreferences preferences = UserPreferences.getInstance();
        assertEquals("pakistan", preferences.getUserCountry(activity));
        assertEquals("lahore", preferences.getUserCity(activity));
        assertEquals("hanfia", preferences.getUserFiqh(activity));
        assertFalse(preferences.isUserAlarmEnabled(activity));
        assertTrue(preferences.getUserPrefBooleanType(activity, "recreate_setting"));
        assertEquals("22nd", text(activity, R.id.lbl_fast_number));
        // The label shown for iftar, because today's sehr has passed.
        assertEquals("افطار بوقت :", text(activity, R.id.lbl_sehar_time));
        // 23:59 shown in 12-hour form.
        assertEquals("11:59 PM", text(activity, R.id.lbl_time));
        assertEquals(activity.getString(R.string.counter_note_iftar), text(activity, R.id.counter_note));
        assertEquals("Lahore, Pakistan ( Hanfia )", text(activity, R.id.lbl_location));
        assertEquals("Off", text(activity, R.id.btn_alarm));
        assertEquals(activity.getString(R.string.dua_third_ashra_english), text(activity, R.id.lbl_english_dua));
        // Either mm:ss or hh:mm:ss, depending on how much time is left until 23:59.
        assertTrue(text(activity, R.id.txt_count_down).matches("\\d\\d:\\d\\d(:\\d\\d)?"));
    }

    @Test
    public void oneReminderAlarmFollowsTheShownTimeAndThePreference() throws Exception {
        launchApp();
        onboard("pakistan", "lahore", true);
        // Starting 11 days ago makes today fast 12, in the second ashra (days 11 to 20).
        writeTimings("pakistan", "lahore", TODAY.minusDays(11), 30, "00:00", "23:59");
        // An alarm of an earlier fast is still set from a former day.
        FastDayResult earlier = new FastDayResult(999, 11, TODAY.minusDays(1).atTime(18, 0), false, false, null, false);
        UserPreferences.getInstance().setUserPref(app, app.getString(R.string.last_alarm_key), new Gson().toJson(earlier));
        AlarmService.getInstance().setAlarm(app, earlier.getTime(), AppHelper.getPendingIntent(app, earlier));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> text(activity, R.id.lbl_fast_number).length() > 0);

        assertEquals("On", text(activity, R.id.btn_alarm));
        assertEquals(activity.getString(R.string.dua_second_ashra_english), text(activity, R.id.lbl_english_dua));
        List<ShadowAlarmManager.ScheduledAlarm> alarms = alarms();
        assertEquals(1, alarms.size());
        // Today's 23:59 in the device's zone, as epoch milliseconds, which is what the alarm
        // trigger is compared in.
        assertEquals(TODAY.atTime(LocalTime.of(23, 59)).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(),
                alarms.get(0).getTriggerAtMs());
        FastDayResult stored = new Gson().fromJson(
                UserPreferences.getInstance().getUserPref(app, app.getString(R.string.last_alarm_key)), FastDayResult.class);
        assertEquals(12, stored.getFastNumber());

        // With the alarm preference turned off and settings returning RESULT_OK, the home screen
        // must show "Off", cancel the alarm and clear the stored last alarm to an empty string.
        UserPreferences.getInstance().setUserPref(app, app.getString(R.string.alarm_pref_key), false);
        activity.findViewById(R.id.btn_settings).performClick();
        // Replies to the settings activity that the button started, as if it had finished with
        // RESULT_OK.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), MainActivity.RESULT_OK, null);
        waitUntil(() -> text(activity, R.id.btn_alarm).equals("Off"));
        waitUntil(() -> alarms().isEmpty());
        assertEquals("", UserPreferences.getInstance().getUserPref(app, app.getString(R.string.last_alarm_key)));
    }

    @Test
    public void profileAndDeviceTokenAreMergedIntoTheUserDocument() throws Exception {
        launchApp();
        onboard("pakistan", "karachi", false);
        String id = UserPreferences.getInstance().getUserId(app);
        // An existing user document with a field the app never writes. Finding "note" still
        // present afterwards shows the profile is merged into the document rather than replacing
        // it.
        writeFirestore("{\"user\": {\"" + id + "\": {\"note\": \"kept\"}}}");

        Robolectric.buildActivity(MainActivity.class).setup();
        // This flag is set once the token write is done, so the document can be read after it.
        waitUntil(() -> UserPreferences.getInstance().getUserPrefBooleanType(app, "firebase_token_sent_to_server"));

        String json = readFirestore();
        // Each entry is matched as a substring of the saved JSON. Pretty printing puts a space
        // after each colon, hence the spaces in these strings. Entries without a value only check
        // that the key exists.
        for (String field : new String[]{"\"note\": \"kept\"", "\"country\": \"pakistan\"", "\"city\": \"karachi\"",
                "\"fiqh\": \"hanfia\"", "\"alarmEnabled\": false", "\"appVersion\": 18", "\"buildType\": \"release\"",
                "\"updatedAt\"", "\"device\"", "\"deviceToken\""}) {
            assertTrue(field, json.contains(field));
        }
    }

    @Test
    public void aFailedOrEmptyFetchSaysNoNetwork() throws Exception {
        // No timings are written for Lahore, so the fetch comes back empty.
        launchApp();
        onboard("pakistan", "lahore", false);
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> "No network available".equals(ShadowToast.getTextOfLatestToast()));

        // Clears the first toast, so the next wait can only pass on a new one.
        ShadowToast.reset();
        // An unreadable data file makes the fetch fail instead of coming back empty, and that case
        // must give the same toast.
        writeFirestore("{ not json");
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> "No network available".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void playButtonPlaysTheAshraAudioAndShowsStop() throws Exception {
        launchApp();
        onboard("pakistan", "karachi", false);
        playAudio();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> text(activity, R.id.lbl_fast_number).length() > 0);

        activity.findViewById(R.id.play_fab).performClick();
        // The icon turns to stop at once on the click. Idling the main looper runs the queued work
        // before the second click stops playback and the icon turns back to play.
        assertEquals(R.drawable.ic_stop_black_24dp, playIcon(activity));
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.play_fab).performClick();
        assertEquals(R.drawable.ic_play_arrow_black_24dp, playIcon(activity));
    }

    @Test
    public void theCountdownStopsWithTheScreen() {
        launchApp();
        onboard("pakistan", "karachi", false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        waitUntil(() -> text(activity, R.id.txt_count_down).length() > 0);

        // After destroy, three more seconds of main-looper time must leave the countdown text
        // unchanged, which shows the ticking stopped with the screen.
        controller.pause().stop().destroy();
        String shown = text(activity, R.id.txt_count_down);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(shown, text(activity, R.id.txt_count_down));
    }

    @Test
    public void rateDialogShowsOnceItsConditionsAreMet() {
        launchApp();
        onboard("pakistan", "karachi", false);
        // Writes the rating prompt's own preference file as if the app had been installed two days
        // ago and launched twice. The launch below must then show the prompt.
        app.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).edit()
                .putLong("android_rate_install_date", System.currentTimeMillis() - 2 * AlarmManager.INTERVAL_DAY)
                .putInt("android_rate_launch_times", 2)
                .commit();

        Robolectric.buildActivity(MainActivity.class).setup();

        // A framework AlertDialog, unlike the appcompat dialogs of onboarding.
        assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void updateFlagShowsTheAlertWhoseOkOpensTheStorePage() {
        assertUpdateAlertOpensTheStorePage(MainActivity.class);
    }

    /**
     * Clicks list item index, presses the positive button and idles the main looper so the dialog
     * can update. It then checks the button's new label and returns the clicked item's label.
     */
    private static String choose(int index, String button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        ListAdapter adapter = list.getAdapter();
        // performItemClick needs the row view, so the adapter builds one for that position.
        list.performItemClick(adapter.getView(index, null, list), index, adapter.getItemId(index));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(button, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        return adapter.getItem(index).toString();
    }

    private static int playIcon(MainActivity activity) {
        // The resource id the button's current drawable was created from, which tells play and
        // stop apart.
        return shadowOf(((FloatingActionButton) activity.findViewById(R.id.play_fab)).getDrawable()).getCreatedFromResId();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }
}
