/*
 * Wraps android.util.Log, adding "HermesLog_" to the front of every tag; each method returns Log's
 * result, or -1 when logging is disabled.
 */
package io.vada.hermes.core.utils;

import android.util.Log;

public final class HermesLog {

    /**
     * Private and never reassigned in this class, so every call is logged.
     */
    private static boolean enabled = true;

    public static int info(String TAG, String message) {
        if (!enabled) {
            return -1;
        }
        return Log.i("HermesLog_" + TAG, message);
    }

    public static int debug(String TAG, String message) {
        if (!enabled) {
            return -1;
        }
        return Log.d("HermesLog_" + TAG, message);
    }

    public static int warn(String TAG, String message) {
        if (!enabled) {
            return -1;
        }
        return Log.w("HermesLog_" + TAG, message);
    }

    public static int error(String TAG, String message) {
        if (!enabled) {
            return -1;
        }
        return Log.e("HermesLog_" + TAG, message);
    }
}
