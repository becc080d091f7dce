/*
 * Hosts a preference screen built from R.xml.preferences in place of the activity's content. The
 * country list is filled from AppHelper's supported countries, shown in title case but stored as
 * the raw values. The city list is filled from the stored country when the screen opens, and again
 * from the new country whenever the country changes.
 */
package com.cynonix.ramadanassistant;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.cynonix.ramadanassistant.helper.AppHelper;
import com.cynonix.ramadanassistant.helper.UserPreferences;

/**
 * Country, city, fiqh and alarm, on the default preferences that UserPreferences reads.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // replace removes any fragment already in the content container instead of adding a second
        // one over it.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment())
                .commit();
    }

    public static class SettingsFragment extends PreferenceFragmentCompat
            implements Preference.OnPreferenceChangeListener {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.preferences, rootKey);
            ListPreference country = findPreference(getString(R.string.country_pref_key));
            String[] countries = AppHelper.getAllCountries();
            // Entries are the labels the user sees and entry values are what gets stored; the two
            // arrays line up index by index.
            country.setEntries(AppHelper.convertArrayToTitleCase(countries));
            country.setEntryValues(countries);
            country.setOnPreferenceChangeListener(this);
            // Cities are loaded when the screen opens as well, not only on a change; otherwise the
            // city list would stay empty until the country was changed.
            setCities(UserPreferences.getInstance().getUserCountry(requireContext()));
        }

        /**
         * A new country takes its first city, so the stored city always belongs to the country.
         */
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // setValueIndex(0) stores the first city of the newly filled list. Returning true lets
            // the new country value itself be saved.
            setCities((String) newValue).setValueIndex(0);
            return true;
        }

        /**
         * Fills the city preference with the cities of country and returns it, so a caller can
         * pick a value from the new list.
         */
        private ListPreference setCities(String country) {
            ListPreference city = findPreference(getString(R.string.city_pref_key));
            String[] cities = AppHelper.getCities(country);
            city.setEntries(AppHelper.convertArrayToTitleCase(cities));
            city.setEntryValues(cities);
            return city;
        }
    }
}
