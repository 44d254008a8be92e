/*
 * Base for receivers that track connectivity. Subclasses compare a new status with the shared
 * NetworkState.current, store it, and publish a ConnectivityChanged event on the Otto bus. Events
 * always reach the bus on the main thread, either directly or through a Handler.
 */
package io.vada.hermes.core.externallib.network.receiver;

import android.content.BroadcastReceiver;
import android.os.Handler;
import android.os.Looper;

import io.vada.hermes.core.externallib.network.ConnectivityStatus;
import io.vada.hermes.core.externallib.network.NetworkState;
import io.vada.hermes.core.externallib.network.event.ConnectivityChanged;
import com.squareup.otto.Bus;

public abstract class BaseBroadcastReceiver extends BroadcastReceiver {
    /**
     * This Handler is bound to the main looper when the receiver is built, so posts from
     * background threads run on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Bus bus;

    public BaseBroadcastReceiver(Bus bus) {
        this.bus = bus;
    }

    /**
     * Subclasses use this to skip broadcasts that repeat the stored status.
     */
    protected boolean isCurrentStatus(ConnectivityStatus newStatus) {
        return NetworkState.current == newStatus;
    }

    protected void setStatus(ConnectivityStatus newStatus) {
        NetworkState.current = newStatus;
        postEvent(new ConnectivityChanged(newStatus));
    }

    /**
     * The shared status is updated before action runs, so the action already sees the new value.
     * When called off the main thread, the event may reach the bus after the action has finished.
     */
    protected void setStatusAndRun(final ConnectivityStatus newStatus, Runnable action) {
        NetworkState.current = newStatus;
        postEvent(new ConnectivityChanged(newStatus));
        action.run();
    }

    protected void postEvent(final Object event) {
        // Looper.myLooper() returns null if the current thread is not associated with a looper
        if (Looper.myLooper() == Looper.getMainLooper())
            bus.post(event);
            // Otherwise the event is posted on the main thread
        else
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    bus.post(event);
                }
            });
    }
}
