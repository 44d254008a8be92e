/*
 * Reacts to connectivity broadcasts by reading the current network type. When that status differs
 * from the stored one, it records it, posts a ConnectivityChanged event and, for Wi-Fi only, runs
 * the given Task.
 */
package io.vada.hermes.core.externallib.network.receiver;

import android.content.Context;
import android.content.Intent;

import io.vada.hermes.core.externallib.network.ConnectivityStatus;
import io.vada.hermes.core.externallib.network.NetworkHelper;
import io.vada.hermes.core.externallib.network.Task;
import com.squareup.otto.Bus;

public final class NetworkConnectionChangeReceiver extends BaseBroadcastReceiver {

    private Task task;

    public NetworkConnectionChangeReceiver(Bus bus, Task task) {
        super(bus);
        this.task = task;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final ConnectivityStatus st = NetworkHelper.getConnectivityStatus(context);

        onStatusChanged(st);
    }

    public void onStatusChanged(final ConnectivityStatus status) {
        // Repeated broadcasts with the same status do nothing, so two Wi-Fi broadcasts in a row
        // run the task once.
        if (!isCurrentStatus(status)) {
            setStatusAndRun(status, new Runnable() {
                @Override
                public void run() {
                    // Changes to mobile or offline update the status and post the event, but do
                    // not run the task.
                    if (status == ConnectivityStatus.WIFI_CONNECTED) {
                        task.execute();
                    }
                }
            });
        }
    }

}
