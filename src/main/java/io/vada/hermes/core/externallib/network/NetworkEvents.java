/*
 * Holds one receiver for the platform connectivity broadcast, built from the bus and a PingWrapper
 * over the context; register and unregister attach and detach it.
 */
package io.vada.hermes.core.externallib.network;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.squareup.otto.Bus;

import io.vada.hermes.core.externallib.network.receiver.NetworkConnectionChangeReceiver;

/**
 * Registers the connectivity receiver that posts ConnectivityChanged events on the bus.
 */
public final class NetworkEvents {
    private final Context context;
    private final NetworkConnectionChangeReceiver receiver;
    /**
     * Tracks whether register ran, so unregister detaches the receiver only after it has been
     * attached.
     */
    private boolean registered;

    public NetworkEvents(Context context, Bus bus) {
        this.context = context;
        this.receiver = new NetworkConnectionChangeReceiver(bus, new PingWrapper(context));
    }

    public void register() {
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registered = true;
    }

    /**
     * The platform throws for a receiver that isn't registered, so the flag makes repeated or
     * early calls do nothing.
     */
    public void unregister() {
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
    }
}
