/*
 * Static helpers for the app's screens and alarms. They cover lookups in a shared list of
 * supported countries and cities, reading text assets, ordinal and duration formatting, and
 * title-casing. They also build a location summary from user preferences, the device name, and the
 * PendingIntent that carries a fast day's alarm to AlarmBroadcastReceiver. The country list is
 * process-wide state and must be set before the lookup methods run.
 */
package com.cynonix.ramadanassistant.helper;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.cynonix.ramadanassistant.R;
import com.cynonix.ramadanassistant.asyncTask.FastDayResult;
import com.cynonix.ramadanassistant.model.CountryModel;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AppHelper {

    private static final String LOCAL_DATE_TIME_FORMAT = "dd-MM-yyyy HH:mm:ss";

    /**
     * Null until setSupportedLocations is called; getAllCountries and getCities dereference it
     * without a check.
     */
    private static List<CountryModel> supportedLocations;

    public static List<CountryModel> getSupportedLocations() {
        return supportedLocations;
    }

    public static void setSupportedLocations(List<CountryModel> sources) {
        supportedLocations = sources;
    }

    public static String[] getAllCountries() {
        String[] allCountries = new String[supportedLocations.size()];

        for (int i = 0; i < supportedLocations.size(); i++) {
            allCountries[i] = supportedLocations.get(i).name;
        }

        return allCountries;
    }

    /**
     * Country names are matched ignoring case and the first match wins; the result is null when no
     * country matches.
     */
    public static String[] getCities(String selectedCountry) {
        for (int i = 0; i < supportedLocations.size(); i++) {
            CountryModel countryModel = supportedLocations.get(i);
            if (countryModel.name.equalsIgnoreCase(selectedCountry)) {
                String[] allCities = new String[countryModel.cities.size()];

                for (int j = 0; j < countryModel.cities.size(); j++) {
                    allCities[j] = countryModel.cities.get(j);
                }
                return allCities;
            }
        }
        return null;
    }

    /**
     * Reads scripts/app_seed_data.sql from assets and joins its lines with nothing between them,
     * so text split across two lines is glued together without a space. On any read error the text
     * gathered so far is returned, which may be empty.
     */
    public static String getSeedDataScript(Context context) {
        StringBuilder buf = new StringBuilder();
        try {
            InputStream json = context.getAssets().open("scripts/app_seed_data.sql");
            BufferedReader in =
                    new BufferedReader(new InputStreamReader(json, StandardCharsets.UTF_8));
            String str;

            while ((str = in.readLine()) != null) {
                buf.append(str);
            }

            in.close();
        } catch (Exception e) {

        }

        return buf.toString();
    }

    /**
     * Follows the same reading rule as getSeedDataScript, but for any asset path passed as
     * fileName.
     */
    public static String getScript(Context context, String fileName) {
        StringBuilder buf = new StringBuilder();
        try {
            InputStream json = context.getAssets().open(fileName);
            BufferedReader in =
                    new BufferedReader(new InputStreamReader(json, StandardCharsets.UTF_8));
            String str;

            while ((str = in.readLine()) != null) {
                buf.append(str);
            }

            in.close();
        } catch (Exception e) {

        }

        return buf.toString();
    }

    /**
     * Gives the ordinal suffix for 1 to 30: 2 gives "2nd", 11 gives "11th", 21 gives "21st" and 30
     * gives "30th". Anything outside that range, including 0 or 31, gives "0".
     */
    public static String getFormattedNumber(int number) {
        if (number == 1)
            return number + "st";
        else if (number == 2)
            return number + "nd";
        else if (number == 3)
            return number + "rd";
        else if (number > 3 && number <= 20)
            return number + "th";
        else if (number == 21)
            return number + "st";
        else if (number == 22)
            return number + "nd";
        else if (number == 23)
            return number + "rd";
        else if (number > 23 && number <= 30)
            return number + "th";
        else
            return "0";
    }

    public static String getInfoString(Context context) {
        // Any stored fiqh value other than the hanfia value shows the jafria label. For stored
        // "karachi" and "pakistan" the result reads "Karachi, Pakistan ( label )".
        String fiqh = UserPreferences.getInstance().getUserFiqh(context).
                contentEquals(context.getString(R.string.fiqh_hanfia_value)) ?
                context.getString(R.string.fiqh_hanfia_label) :
                context.getString(R.string.fiqh_jafria_label);
        return new StringBuilder(toTitleCase(UserPreferences.getInstance()
                .getUserCity(context))).append(", ")
                .append(toTitleCase(UserPreferences.getInstance()
                        .getUserCountry(context)))
                .append(" ( ").append(fiqh).append(" )").toString();
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The check is case-sensitive, so the model is used alone only when it starts with the
        // manufacturer in exactly the same case.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Upper-cases the first letter at the start and after each whitespace, leaving all else as is.
     * A non-letter keeps the flag set, so "lg g6" becomes "Lg G6" and "a 1b" becomes "A 1B".
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        StringBuilder sb = new StringBuilder();
        boolean capitalizeNext = true;
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                sb.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            sb.append(c);
        }

        return sb.toString();
    }

    /**
     * AlarmBroadcastReceiver reads sehr_alarm and passes every extra on to the background service.
     * For entity id 5 the sehr request code is 5 and the iftar code is 555. With flags 0, an
     * existing PendingIntent with the same request code and an equal intent is returned as it is,
     * keeping its earlier extras.
     */
    public static PendingIntent getPendingIntent(Context context, FastDayResult entity) {
        Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
        intent.putExtra("sehr_alarm", entity.isSeharTime());
        intent.putExtra("time", DateTimeHelper.formatDate(entity.getTime(),
                LOCAL_DATE_TIME_FORMAT));
        intent.putExtra("ramadan_time_entity_id", entity.getEntityId());
        intent.putExtra("fast_number", entity.getFastNumber());

        // Iftar alarms use a distinct request code so they don't replace the sehr alarm of the same entity
        return PendingIntent.getBroadcast(context, entity.isSeharTime() ?
                entity.getEntityId() : entity.getEntityId() * 111, intent, 0);
    }

    @SuppressLint("DefaultLocale")
    public static String convertDuration(long millis) {
        // Hours appear only when at least one full hour remains, and they are not wrapped at 24.
        // For example, 3,725,000 ms gives "01:02:05" and 125,000 ms gives "02:05".
        return TimeUnit.MILLISECONDS.toHours(millis) > 0 ?
                String.format("%02d:%02d:%02d",
                        TimeUnit.MILLISECONDS.toHours(millis),
                        TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                        TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)))
                :
                String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                        TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    /**
     * Capitalizes the first character after the start or after any space character and leaves the
     * rest unchanged, so "new york" becomes "New York" and "nEW" stays "NEW". str must not be
     * null.
     */
    public static String toTitleCase(String str) {
        StringBuilder builder = new StringBuilder(str.length());
        boolean capitalize = true;
        for (char ch : str.toCharArray()) {
            if (Character.isSpaceChar(ch)) {
                capitalize = true;
            } else if (capitalize) {
                ch = Character.toTitleCase(ch);
                capitalize = false;
            }
            builder.append(ch);
        }
        return builder.toString();
    }

    /**
     * Returns a new array and leaves the input unchanged; every element must be non-null.
     */
    public static String[] convertArrayToTitleCase(String[] array) {
        String[] updatedArray = new String[array.length];
        for (int i = 0; i < array.length; i++)
            updatedArray[i] = toTitleCase(array[i]);

        return updatedArray;
    }
}
