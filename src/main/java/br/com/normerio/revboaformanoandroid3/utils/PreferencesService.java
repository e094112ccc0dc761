/*
 * Stores booleans in the private shared-preferences file PREFERENCES_NAME. The three-state
 * getBoolean lets callers tell a choice never made apart from false.
 */
package br.com.normerio.revboaformanoandroid3.utils;

import android.content.Context;
import android.content.SharedPreferences;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The reader's choices, kept in the app's shared preferences.
 */
@Singleton
public class PreferencesService {

    /**
     * Whether the reader allowed usage tracking; unset until asked.
     */
    public static final String ANALYTICS_USAGE_TRACKING_STATUS = "AnalyticsUsageTrackingStatus";

    private static final String PREFERENCES_NAME = "dps_preferences";

    private final SharedPreferences _preferences;

    @Inject
    public PreferencesService(Context context) {
        _preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored value, or null when the key was never set.
     */
    public Boolean getBoolean(String key) {
        // contains() is checked first because getBoolean alone cannot tell a missing key from a
        // stored false; e.g. before the reader is asked, ANALYTICS_USAGE_TRACKING_STATUS gives
        // null.
        return _preferences.contains(key) ? Boolean.valueOf(_preferences.getBoolean(key, false)) : null;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return _preferences.getBoolean(key, defaultValue);
    }

    public void setBoolean(String key, boolean value) {
        // apply() writes to disk in the background, while a following read already returns the new
        // value from memory.
        _preferences.edit().putBoolean(key, value).apply();
    }
}
