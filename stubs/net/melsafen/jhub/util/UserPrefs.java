// Stand-in for the jhub SDK's preference store.
package net.melsafen.jhub.util;

import android.content.Context;

public class UserPrefs {
    public static void a(Context context, String key, long value) {
        context.getSharedPreferences("jhub", Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }
}
