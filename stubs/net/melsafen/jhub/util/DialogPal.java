// Stand-in for the jhub SDK's message dialog helper.
package net.melsafen.jhub.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class DialogPal {
    public static void a(Activity activity, String title, String message, DialogInterface.OnDismissListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).create();
        dialog.setOnDismissListener(listener);
        dialog.show();
    }
}
