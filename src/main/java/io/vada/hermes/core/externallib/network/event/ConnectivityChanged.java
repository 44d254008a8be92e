/*
 * An immutable bus event that carries the new connectivity status. BaseBroadcastReceiver creates
 * and posts it on each status change.
 */
package io.vada.hermes.core.externallib.network.event;

import android.util.Log;

import io.vada.hermes.core.externallib.network.ConnectivityStatus;

/**
 * Event posted when the connectivity status changes
 */
public final class ConnectivityChanged {
    private final ConnectivityStatus status;

    public ConnectivityChanged(ConnectivityStatus status) {
        this.status = status;
        // status must not be null, because toString is called on it for the debug log.
        Log.d("NetworkEvents", String.format("ConnectivityChanged: %s", status.toString()));
    }

    public ConnectivityStatus getStatus() {
        return status;
    }
}
