/*
 * getInstance stores the default SharedPreferences in a static field; every accessor then goes
 * through that field, and writes use apply.
 */
package io.vada.tamashakadeh.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Set;

/**
 * Static store over the default SharedPreferences. getInstance must run once before the other
 * calls; PreferencesUtil does it in its constructor.
 */
public class Preferences {
    private static Preferences instance;
    /**
     * Null until getInstance runs; any accessor called before that throws NullPointerException.
     */
    private static SharedPreferences preferences;

    public static Preferences getInstance(Context context) {
        if (instance == null) {
            // Only the first context ever passed is used, through its application context, so no
            // activity is kept alive.
            preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            instance = new Preferences();
        }
        return instance;
    }

    public static boolean contains(String key) {
        return preferences.contains(key);
    }

    public static Set<String> getStringSet(String key, Set<String> defValue) {
        return preferences.getStringSet(key, defValue);
    }

    public static void putStringSet(String key, Set<String> value) {
        // apply writes to disk in the background; reads through the same preferences object see
        // the new value at once.
        preferences.edit().putStringSet(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        // Reading a key stored with another type throws ClassCastException rather than returning
        // the default.
        return preferences.getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
