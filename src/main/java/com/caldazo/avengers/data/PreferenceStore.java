/*
 * Wraps the default shared preferences with typed getters, and setters that save through apply.
 * Three named flags fix their own keys and defaults.
 */
package com.caldazo.avengers.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's settings, in its default shared preferences. Keys and defaults are written inline by
 * the callers.
 */
public class PreferenceStore {
    private SharedPreferences preferences;

    public PreferenceStore(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    // A copy, never null: the stored set must not be changed in place.
    public Set<String> getStringSet(String key) {
        return new HashSet<>(preferences.getStringSet(key, new HashSet<String>()));
    }

    public void put(String key, boolean value) {
        // apply returns at once and writes in the background, while a get right after already sees
        // the new value in memory.
        preferences.edit().putBoolean(key, value).apply();
    }

    public void put(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void put(String key, Set<String> value) {
        preferences.edit().putStringSet(key, value).apply();
    }

    public boolean isNotifyEnabled() {
        // Notifications are on unless turned off, and both theme flags default to false.
        return getBoolean("KEY_NOTIFY_SWITCH", true);
    }

    public boolean isCustomTheme() {
        return getBoolean("KEY_CUSTOM_THEME", false);
    }

    public boolean isLightTheme() {
        return getBoolean("KEY_LIGHT_THEME", false);
    }
}
