// Stand-in for the jhub SDK's background task: a reply without an error code is a success.
package net.melsafen.jhub.util;

import android.os.AsyncTask;

import net.melsafen.jhub.json.SonSuccess;

public abstract class HubTask<P, Q, R extends SonSuccess> extends AsyncTask<P, Q, R> {
    @Override
    protected void onPostExecute(R result) {
        if (result != null && result.getErrorCode() == null)
            onSuccess(result);
        else
            onFailure(result);
    }

    protected abstract void onSuccess(R response);

    protected abstract void onFailure(R response);
}
