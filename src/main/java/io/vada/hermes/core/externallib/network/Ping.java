/*
 * Checks internet reachability on a background thread with a HEAD request to a fixed site. It then
 * broadcasts the true or false result as an intent extra from the main thread.
 */
package io.vada.hermes.core.externallib.network;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

public final class Ping extends AsyncTask<Void, Void, Boolean> {
    private final Context context;

    public Ping(Context context) {
        this.context = context;
    }

    @Override
    public Boolean doInBackground(Void[] params) {
        return checkConnection(params);
    }

    @Override
    public void onPostExecute(Boolean result) {
        postResult(result);
    }

    public Boolean checkConnection(Void... params) {
        final String address = "http://www.farsnews.com";
        // The 30 second limit applies to the connect and the read each, so one check can take up
        // to about a minute.
        final int timeout = 30000;

        return NetworkHelper.isUrlReachable(address, timeout);
    }

    /**
     * AsyncTask calls this through onPostExecute on the main thread. Receivers of the action read
     * the boolean extra.
     */
    public void postResult(Boolean connected) {
        super.onPostExecute(connected);

        final Intent intent = new Intent("networkevents.intent.action.INTERNET_CONNECTION_STATE_CHANGED");
        intent.putExtra("networkevents.intent.extra.CONNECTED_TO_INTERNET", connected);

        context.sendBroadcast(intent);
    }

}
