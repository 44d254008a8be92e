/*
 * Handles the broadcast with the SMS_SENT action by reading the result code its sender set.
 * RESULT_OK shows a success toast, records a success event and turns ads off through
 * PreferencesUtil; any other code records a failure event and shows a retry toast.
 */
package io.vada.tamashakadeh.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import io.vada.tamashakadeh.App;
import io.vada.tamashakadeh.util.PreferencesUtil;

public class UserPaidReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null)
            return;

        // The action match ignores case; other actions are dropped without any feedback.
        if (intent.getAction().equalsIgnoreCase("io.vada.tamashakadeh.SMS_SENT")) {
            // getResultCode() returns the code set for this broadcast. Only RESULT_OK counts as
            // success, and every other value, including RESULT_CANCELED, goes to default.
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    Toast.makeText(context, "\u0639\u0636\u0648\u06cc\u062a \u0634\u0645\u0627 \u0628\u0627 \u0645\u0648\u0641\u0642\u06cc\u062a \u0627\u0646\u062c\u0627\u0645 \u0634\u062f.",
                            Toast.LENGTH_LONG).show();
                    App.getInstance().trackEvent("DorsaPayment", "DorsaPayment Successful",
                            "Tamashakadeh Dorsa Payement Successful");
                    // This flag is persisted. The failure branch leaves the ad setting as it was.
                    PreferencesUtil.getInstance(context).setShowAd(false);
                    break;
                default:
                    App.getInstance().trackEvent("DorsaPayment", "DorsaPayment Failed",
                            "Tamashakadeh Dorsa Payement Failed");
                    Toast.makeText(context, "\u0639\u0645\u0644\u06cc\u0627\u062a \u0645\u0648\u0641\u0642 \u0646\u0628\u0648\u062f. \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f.",
                            Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }
}
