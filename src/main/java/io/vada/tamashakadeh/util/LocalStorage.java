/*
 * A singleton with no state of its own; each call reads or writes the Preferences store.
 */
package io.vada.tamashakadeh.util;

import android.content.Context;

/**
 * The prompt state of the panorama preview; its other stored values live in PreferencesUtil.
 */
public class LocalStorage {
    private static LocalStorage instance;

    public static LocalStorage getInstance(Context context) {
        if (instance == null)
            instance = new LocalStorage();
        // Runs on every call, not just the first, so the Preferences store is set up before any
        // read here even if PreferencesUtil never ran.
        Preferences.getInstance(context);
        return instance;
    }

    /** The values are read from the preferences on each call: nothing to open. */
    public void open() {
    }

    /** The prompt asks for a rating until the user has given one. */
    public boolean isPromptEnabled() {
        return !Preferences.getBoolean("rate_us", false);
    }

    public boolean isPromptShown() {
        return Preferences.getBoolean("prompt_shown", false);
    }

    public void setPromptShown() {
        Preferences.putBoolean("prompt_shown", true);
    }
}
