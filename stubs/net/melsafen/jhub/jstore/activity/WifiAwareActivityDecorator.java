// Stand-in for the jhub SDK's network watcher: calls onWifiAwareRefresh when connectivity changes
// while the screen is resumed.
package net.melsafen.jhub.jstore.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

public class WifiAwareActivityDecorator {
    private final WifiAwareActivity activity;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isInitialStickyBroadcast())
                activity.onWifiAwareRefresh();
        }
    };

    public WifiAwareActivityDecorator(WifiAwareActivity activity) {
        this.activity = activity;
    }

    public void onResume(Activity activity) {
        activity.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void onPause(Activity activity) {
        activity.unregisterReceiver(receiver);
    }
}
