/*
 * Adapts Ping to the Task interface. Each execute call creates a new Ping, because an AsyncTask
 * instance can run only once.
 */
package io.vada.hermes.core.externallib.network;

import android.content.Context;

public final class PingWrapper implements Task {
    private Context context;

    public PingWrapper(Context context) {
        this.context = context;
    }

    @Override
    public void execute() {
        new Ping(context).execute(new Void[0]);
    }
}
