// Stand-in for the Charkhune (jhub) SDK's Application base class: keeps the instance for the SDK's
// screens and asks the app for its package list.
package net.melsafen.jhub;

import android.app.Application;

public abstract class CharkhoneSdkApp extends Application {
    public static final String TAG = "CharkhoneSdk";
    private static Application instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Application d() {
        return instance;
    }

    public abstract String[] a();
}
