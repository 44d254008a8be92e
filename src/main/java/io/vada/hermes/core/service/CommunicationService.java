/*
 * A bound Android service that exposes a Messenger so clients can send it requests. Each incoming
 * Message is handed to ComminucationManager.dispatchMessage together with its replyTo Messenger,
 * and the reply is sent back on that Messenger. The lifecycle overrides only log, and
 * onStartCommand returns START_STICKY so the system recreates the service if it kills it.
 */
package io.vada.hermes.core.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

public class CommunicationService extends Service {
    public static String logTag = "CommunicationService";

    /**
     * Handler() binds to the looper of the thread that constructs the service, which is the main
     * thread, so requests are handled there one at a time.
     */
    Messenger messenger = new Messenger(new MesseageHandler());


    @Override
    public IBinder onBind(Intent intent) {
        Log.w(logTag,"onBind(1)");
        return messenger.getBinder();
    }

    @Override
    public void onCreate() {
        Log.w(logTag,"onCreate(1)");
        super.onCreate();

    }

    @Override
    public void onStart(Intent intent, int startid) {
        Log.w(logTag,"onStart(1)");
        super.onStart(intent, startid);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.w(logTag,"onStartCommand(1)");
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.w(logTag,"onDestroy(1)");

    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.w(logTag,"onUnbind(1)");
        return super.onUnbind(intent);
    }


    class MesseageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // replyTo is the client's own Messenger, and the reply goes back to the client through
            // it.
            Messenger messenger = msg.replyTo;

            ComminucationManager.dispatchMessage(getApplicationContext(),msg.what,messenger,msg);

        }
    }
}
