/*
 * Tests the reminder path from the alarm broadcast onward. With overlays allowed,
 * AlarmBroadcastReceiver starts AppBackgroundService. The service posts a foreground notification,
 * adds a popup window with the dua and audio, and schedules the next alarm; closing the popup
 * stops the service. Without overlay permission, only a notification is posted. After a boot
 * broadcast the stored alarm is cleared and a new one is worked out and scheduled. Every test
 * starts from Karachi with today's fast 5, whose sehr at 00:00 has passed and whose iftar at 23:59
 * has not.
 */
package com.cynonix.ramadanassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cynonix.ramadanassistant.asyncTask.FastDayResult;
import com.cynonix.ramadanassistant.helper.AlarmBroadcastReceiver;
import com.cynonix.ramadanassistant.helper.AppHelper;
import com.cynonix.ramadanassistant.helper.BackgroundPopup;
import com.cynonix.ramadanassistant.helper.UserPreferences;
import com.cynonix.ramadanassistant.service.AppBackgroundService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;

import java.util.List;

public class ReminderAlarmTest extends AppTestCase {

    private static final LocalDate TODAY = LocalDate.now();

    @Before
    public void todaysFast() throws Exception {
        onboard("pakistan", "karachi", true);
        // Fast 5 with iftar still ahead, so the next alarm to schedule is today's 23:59.
        store(List.of(fast("hanfia", TODAY, "00:00", "23:59", 5)));
    }

    @Test
    public void alarmOpensThePopupWithTheSehrDuaAndSchedulesTheNextAlarm() {
        // Overlay permission granted, so the receiver goes through the service and the popup.
        ShadowSettings.setCanDrawOverlays(true);
        List<MediaPlayer> players = playAudio();
        new AlarmBroadcastReceiver().onReceive(app, alarmIntent(true));
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        assertEquals(AppBackgroundService.class.getName(), serviceIntent.getComponent().getClassName());
        // Runs the started intent through the service lifecycle as the system would: create, then
        // startCommand with flags 0 and start id 1.
        AppBackgroundService service = Robolectric.buildService(AppBackgroundService.class, serviceIntent)
                .create().startCommand(0, 1).get();

        Notification foreground = shadowOf(service).getLastForegroundNotification();
        // The sehr flag of the intent picks this text; the iftar case gives "Reminder for iftar
        // time" below.
        assertEquals("Reminder for sehr time", shadowOf(foreground).getContentText().toString());
        // The popup is added through the main looper, so it exists only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        List<View> windows = windows();
        assertEquals(1, windows.size());
        View popup = windows.get(0);
        // The fast number carried by the intent, 5, gives "5th Ramzan".
        assertEquals("5th Ramzan", text(popup, R.id.txt_info));
        assertEquals("Sehri Time", text(popup, R.id.txt_message));
        assertEquals(app.getString(R.string.dua_sehr_english), text(popup, R.id.lbl_english_dua));
        assertTrue(players.get(0).isPlaying());
        // The next alarm is worked out asynchronously and is stored under the last-alarm key when
        // done. It is today's 23:59 iftar, because 00:00 has passed.
        waitUntil(() -> !lastAlarm().isEmpty());
        assertEquals(TODAY.atTime(23, 59).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(),
                alarms().get(0).getTriggerAtMs());

        // Closing removes the window and makes the service stop itself.
        popup.findViewById(R.id.btn_close).performClick();
        assertTrue(windows().isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aClosedPopupCanBeDismissedAgain() {
        ShadowSettings.setCanDrawOverlays(true);
        playAudio();
        // The popup is shown directly, without the receiver or the service.
        BackgroundPopup popup = new BackgroundPopup(app);
        popup.showPopup(alarmIntent(false));
        shadowOf(Looper.getMainLooper()).idle();

        popup.dismiss();
        // A second dismiss on an already removed popup must not throw, and the window list stays
        // empty.
        popup.dismiss();
        assertTrue(windows().isEmpty());
    }

    @Test
    public void withoutOverlayPermissionAReminderNotificationIsPosted() {
        ShadowSettings.setCanDrawOverlays(false);
        new AlarmBroadcastReceiver().onReceive(app, alarmIntent(false));

        // No service is started without overlay permission; the reminder is a single notification
        // instead.
        assertNull(shadowOf(app).getNextStartedService());
        List<Notification> notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, notifications.size());
        assertEquals("Reminder for iftar time", shadowOf(notifications.get(0)).getContentText().toString());
    }

    @Test
    public void afterBootTheNextAlarmIsScheduledAgain() {
        // A stored last alarm that the boot handling must replace.
        UserPreferences.getInstance().setUserPref(app, app.getString(R.string.last_alarm_key), "{\"entityId\": 7}");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Delivers the queued boot broadcast. The stored alarm is cleared at once, before the new
        // one is computed.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("", lastAlarm());

        waitUntil(() -> !lastAlarm().isEmpty());
        // The new stored alarm is not the old entity 7, and exactly one alarm is scheduled.
        assertFalse(lastAlarm().contains("\"entityId\":7"));
        assertEquals(1, alarms().size());
    }

    /** The broadcast intent of an alarm as the app schedules it. */
    private Intent alarmIntent(boolean sehr) {
        // Fast 5 at today's 00:00, with the sehr flag as given.
        FastDayResult result = new FastDayResult(1, 5, TODAY.atTime(0, 0), sehr, false, null, false);
        // Takes the intent inside AppHelper's pending intent, so the receiver gets exactly what a
        // scheduled alarm would deliver.
        return shadowOf(AppHelper.getPendingIntent(app, result)).getSavedIntent();
    }

    private String lastAlarm() {
        return UserPreferences.getInstance().getUserPref(app, app.getString(R.string.last_alarm_key));
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private List<View> windows() {
        // The views currently added to the window manager; the popup is the only one the app adds
        // here.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
