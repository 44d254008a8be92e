/*
 * Logs the Firebase instance ID token each time the library reports a refresh, to logcat and
 * standard output; the token is not stored or sent anywhere here.
 */
package io.vada.tamashakadeh.service;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static String TAG = "Registration";


    @Override
    public void onTokenRefresh() {
        String TOKEN = FirebaseInstanceId.getInstance().getToken();
        //Displaying token on logcat
        Log.d(TAG, "Refreshed token: " + TOKEN);
        System.out.println("Registration.onTokenRefresh TOKEN: " + TOKEN);
    }
}
