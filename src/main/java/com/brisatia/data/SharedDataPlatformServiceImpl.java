/*
 * Maps each typed call onto the SharedPreferences getter or editor method of the same type,
 * opening a fresh editor and applying it for every single write. All keys of all types share one
 * namespace in the one file, so has and remove find a key whatever type it was stored as.
 */
package com.brisatia.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Android backend that keeps the core's values in one private SharedPreferences file.
 */
public class SharedDataPlatformServiceImpl extends SharedDataPlatformService {
    /**
     * Changing this name points reads at a different, empty file, so values stored under the old
     * name are no longer seen.
     */
    private static final String PREFERENCES_NAME = "brisatia-shared-data";

    private final SharedPreferences preferences;

    /**
     * The application context is expected, since the preferences object outlives any activity.
     */
    public SharedDataPlatformServiceImpl(Context context) {
        this.preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public String getString(String key, String defaultValue) {
        // If the key holds another type, such as an int, SharedPreferences throws
        // ClassCastException instead of returning the default.
        return preferences.getString(key, defaultValue);
    }

    @Override
    public void setString(String key, String value) {
        // apply() updates the in-memory copy at once, so a read right after sees the new value;
        // only the write to disk is deferred.
        preferences.edit().putString(key, value).apply();
    }

    @Override
    public boolean getBool(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    @Override
    public void setBool(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    @Override
    public void setInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    @Override
    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    @Override
    public void setLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    @Override
    public float getFloat(String key, float defaultValue) {
        return preferences.getFloat(key, defaultValue);
    }

    @Override
    public void setFloat(String key, float value) {
        preferences.edit().putFloat(key, value).apply();
    }

    @Override
    public boolean has(String key) {
        return preferences.contains(key);
    }

    @Override
    public void remove(String key) {
        // Removing a key that is absent changes nothing, and has then returns false for it.
        preferences.edit().remove(key).apply();
    }
}
