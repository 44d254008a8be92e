/*
 * On the badger action only, fetches the wallpaper count through DataManager and writes it onto
 * the launcher icon badge with ShortcutBadger.
 */
package io.vada.tamashakadeh.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.vada.tamashakadeh.manager.DataManager;
import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * The repeating badge alarm: asks the server for the wallpaper count and shows the number of new
 * wallpapers on the launcher icon.
 */
public class BadgerNewWallpapaerCountReciever extends BroadcastReceiver {
    public static String badgerAction = "io.vada.tamashakadeh.badger";

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (!badgerAction.equals(intent.getAction()))
            return;
        // The count arrives in a callback after onReceive may have returned, so the application
        // context is kept rather than the receiver's context.
        final Context appContext = context.getApplicationContext();
        DataManager.loadWallpaperCount(appContext, new DataManager.WallpaperCountResult() {
            @Override
            public void onCount(int count) {
                ShortcutBadger.applyCount(appContext, count);
            }
        });
    }
}
