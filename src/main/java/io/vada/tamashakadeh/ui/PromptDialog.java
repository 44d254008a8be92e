/*
 * Shows a one-time rating dialog: opening it records prompt_shown, and the positive button sets
 * the rate-us flag and opens the store page for this package.
 */
package io.vada.tamashakadeh.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import io.vada.tamashakadeh.R;
import io.vada.tamashakadeh.util.LocalStorage;
import io.vada.tamashakadeh.util.PreferencesUtil;

/**
 * Asks the user, once, to rate the app in the store.
 */
public class PromptDialog {
    private final Activity activity;

    public PromptDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        // Recorded before the dialog appears, so dismissing it or choosing later still counts as
        // shown.
        LocalStorage.getInstance(activity).setPromptShown();
        new AlertDialog.Builder(activity)
                .setMessage(R.string.prompt_rate_message)
                .setPositiveButton(R.string.prompt_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PreferencesUtil.getInstance(activity).setRateUsDone(true);
                        // Without an app that handles market links the launch throws; the
                        // exception is only logged, and the flag is already set by then.
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(R.string.prompt_later, null)
                .show();
    }
}
