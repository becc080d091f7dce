/*
 * Checks that changes made in SettingsActivity reach the home screen. Home opens settings through
 * its alarm button. The test picks a new country, whose choice refills the city list, then picks a
 * city, switches the alarm on and returns with RESULT_CANCELED. Home still shows the new location,
 * today's fast from the new city's timings, one scheduled alarm and a request for overlay
 * permission.
 */
package com.cynonix.ramadanassistant;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.threeten.bp.LocalDate;

public class SettingsActivityTest extends AppTestCase {

    @Test
    public void changedLocationAndAlarmAreFollowedByHome() throws Exception {
        launchApp();
        onboard("pakistan", "karachi", false);
        // Starting two days ago makes today the 3rd fast in the new city.
        writeTimings("united arab emirates", "abu dhabi", LocalDate.now().minusDays(2), 30, "00:00", "23:59");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_alarm).performClick();
        // The intent the alarm button started; it is reused to build settings and to return its
        // result.
        Intent settingsIntent = shadowOf(home).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                settings.getSupportFragmentManager().findFragmentById(android.R.id.content);

        choose(fragment.findPreference(settings.getString(R.string.country_pref_key)), "united arab emirates");
        ListPreference city = fragment.findPreference(settings.getString(R.string.city_pref_key));
        // Choosing the country refills the city list, and the first city becomes the value.
        assertArrayEquals(new CharSequence[]{"Dubai", "Abu Dhabi"}, city.getEntries());
        assertEquals("dubai", city.getValue());
        choose(city, "abu dhabi");
        ((SwitchPreferenceCompat) fragment.findPreference(settings.getString(R.string.alarm_pref_key))).setChecked(true);
        settings.finish();
        // The result is RESULT_CANCELED, yet home must still pick up the saved preferences.
        shadowOf(home).receiveResult(settingsIntent, SettingsActivity.RESULT_CANCELED, null);

        TextView location = home.findViewById(R.id.lbl_location);
        waitUntil(() -> location.getText().toString().equals("Abu Dhabi, United Arab Emirates ( Hanfia )"));
        waitUntil(() -> ((TextView) home.findViewById(R.id.lbl_fast_number)).getText().toString().equals("3rd"));
        assertEquals(1, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
        // With the alarm now on, home next asks for permission to draw over other apps.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(home).getNextStartedActivity().getAction());
    }

    /**
     * Acts like a user choice: the change listener runs first and may refuse the value, whereas
     * setValue alone would skip it.
     */
    private static void choose(ListPreference preference, String value) {
        if (preference.callChangeListener(value)) {
            preference.setValue(value);
        }
    }
}
