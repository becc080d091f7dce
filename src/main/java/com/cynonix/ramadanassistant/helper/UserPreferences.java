package com.cynonix.ramadanassistant.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import com.cynonix.ramadanassistant.R;

import java.util.UUID;

/**
 * Lazily created singleton over the default SharedPreferences. Each method takes a Context only so
 * the preferences can be bound on first use.
 */
public class UserPreferences {

    //Private Variables
    private SharedPreferences mSharedPref;
    private static UserPreferences mInstance = null;

    //Public Variables
    public static final String SUPPORTED_LOCATIONS_KEY = "supported_locations";

    //User Version
    public static final String USER_DATA_VERSION_KEY_INT = "user_data_version";
    private static final String USER_UNIQUE_ID_KEY = "user_unique_id_key";

    //PlayStore Update
    private static final String PLAYSTORE_UPDATE_KEY = "playstore_update_key";

    /**
     * Default constructor
     */
    private UserPreferences() {
    }

    /**
     * Gets instance
     *
     * @return the instance
     */
    public static UserPreferences getInstance() {
        if (mInstance == null) {
            mInstance = new UserPreferences();
        }
        return mInstance;
    }

    /**
     * Init preferences.
     *
     * @param context the context
     */
    private void init(Context context) {
        // The preferences are bound once, and contexts passed in later calls are ignored.
        if (mSharedPref == null) {
            mSharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        }
    }

    public String getUserPref(Context context, String key) {
        init(context);
        // A missing key reads as "", never null.
        return mSharedPref.getString(key, "");
    }

    public boolean getUserPrefBooleanType(Context context, String key) {
        init(context);
        return mSharedPref.getBoolean(key, false);
    }

    public int getUserPrefIntType(Context context, String key) {
        init(context);
        // A missing int key reads as 1, not 0, so an unset data version counts as version 1.
        return mSharedPref.getInt(key, 1);
    }

    /**
     * Sets user preferences.
     *
     * @param context the context
     * @param key     the key
     * @param value   the value
     */
    public void setUserPref(Context context, String key, String value) {
        init(context);
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putString(key, value);

        // apply() writes to disk asynchronously, but reads through this SharedPreferences see the
        // new value at once.
        editor.apply();
    }

    public void setUserPref(Context context, String key, boolean value) {
        init(context);

        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putBoolean(key, value);

        editor.apply();
    }

    public void setUserPref(Context context, String key, int value) {
        init(context);

        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putInt(key, value);

        editor.apply();
    }

    /**
     * Gets user country.
     *
     * @param context the context
     * @return the user country
     */
    public String getUserCountry(Context context) {
        init(context);
        // Country and city are lowercased on both write and read, so a value stored elsewhere with
        // capitals still comes back lowercase.
        return mSharedPref.getString(context.getString(R.string.country_pref_key), "").toLowerCase();
    }

    /**
     * Sets user country.
     *
     * @param context the context
     * @param country the country
     */
    public void setUserCountry(Context context, String country) {
        init(context);
        getInstance().setUserPref(context, context.getString(R.string.country_pref_key), country.toLowerCase());
    }

    /**
     * Get user city.
     *
     * @param context the context
     * @return the city
     */
    public String getUserCity(Context context) {
        init(context);
        return mSharedPref.getString(context.getString(R.string.city_pref_key), "").toLowerCase();
    }

    /**
     * Sets user city.
     *
     * @param context the context
     * @param city    the city
     */
    public void setUserCity(Context context, String city) {
        init(context);
        getInstance().setUserPref(context, context.getString(R.string.city_pref_key), city.toLowerCase());
    }

    /**
     * Get user Fiqh type.
     *
     * @param context the context
     * @return the user fiqh
     */
    public String getUserFiqh(Context context) {
        init(context);
        // Unlike country and city, the fiqh value is returned as stored, without lowercasing.
        return mSharedPref.getString(context.getString(R.string.fiqh_pref_key), "");
    }

    /**
     * Is alarm enabled boolean.
     *
     * @param context the context
     * @return the boolean
     */
    public boolean isUserAlarmEnabled(Context context) {
        init(context);
        return mSharedPref.getBoolean(context.getString(R.string.alarm_pref_key), false);
    }

    /**
     * Get user preference for alarm type
     *
     * @param context the context
     * @return the user alarm type
     */
    public String getUserAlarmType(Context context) {
        init(context);
        // The alarm type is stored as a string, and an unset value reads as "0".
        return mSharedPref.getString(context.getString(R.string.alarm_type_key), "0");
    }

    /**
     * Generate unique id for user
     *
     * @param context the context
     */
    public void generateUniqueIdForUser(Context context) {
        init(context);

        // The id is created once, and later calls keep the existing value. An empty stored value
        // counts as missing and is replaced.
        if (TextUtils.isEmpty(mSharedPref.getString(USER_UNIQUE_ID_KEY, ""))) {
            SharedPreferences.Editor editor = mSharedPref.edit();
            editor.putString(USER_UNIQUE_ID_KEY, UUID.randomUUID().toString());
            editor.apply();
        }
    }

    /**
     * get user id
     *
     * @param context the context
     * @return user unique id
     */
    public String getUserId(Context context) {
        init(context);
        // Returns "" until generateUniqueIdForUser has run.
        return mSharedPref.getString(USER_UNIQUE_ID_KEY, "");
    }

    /**
     * save whether an app update is available on the Play Store
     *
     * @param context           the context
     * @param isUpdateAvailable true if an update is available
     */
    public void setPlayStoreUpdateAvailable(Context context, boolean isUpdateAvailable) {
        init(context);

        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putBoolean(PLAYSTORE_UPDATE_KEY, isUpdateAvailable);
        editor.apply();
    }

    /**
     * get whether an app update is available on the Play Store
     *
     * @param context the context
     * @return true or false
     */
    public boolean isPlayStoreUpdateAvailable(Context context) {
        init(context);
        return mSharedPref.getBoolean(PLAYSTORE_UPDATE_KEY, false);
    }
}
