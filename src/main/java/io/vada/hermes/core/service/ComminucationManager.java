/*
 * Answers a client's Messenger request: for message type 1 it makes sure the shared DataProvider
 * is initialized, puts its string map in a Bundle under "data" and sends that back to the caller's
 * Messenger in a message whose what is 2. Any other type is ignored.
 */
package io.vada.hermes.core.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import io.vada.hermes.promotion.provider.DataProvider;

import java.util.HashMap;

public class ComminucationManager {


    public static void dispatchMessage(Context context,int mesageType,Messenger messenger,Message message){


        switch (mesageType){
            case 1:
                try {
                    // The provider is set up lazily here, so getData works even when no other
                    // component initialized it first.
                    if (!DataProvider.getInstance().isInitialized()) {
                        DataProvider.getInstance().init(context);
                    }
                    HashMap<String, String> packages = DataProvider.getInstance().getData();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", packages);
                    // Message.obtain takes a message from the pool with arg1 and arg2 set to zero;
                    // no target handler is needed because messenger.send delivers it.
                    Message msg = Message.obtain(null, 2, 0, 0);
                    msg.setData(bundle);
                    messenger.send(msg);


                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

}
