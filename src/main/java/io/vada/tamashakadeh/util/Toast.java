/*
 * Builds an `android.widget.Toast` from the custom_toast layout, with the message text and the app
 * font applied through `Util.applyFont`. Each call creates a new toast and overwrites the static
 * field with it.
 */
package io.vada.tamashakadeh.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import io.vada.hermes.R;

public class Toast {
    private static android.widget.Toast toast;

    /**
     * Builds a toast with the custom layout and font; the caller shows it.
     */
    public static android.widget.Toast showCustomToast(Context context, String message, int length) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the toast itself hosts the view.
        View layout = layoutInflater.inflate(R.layout.custom_toast, null);
        ((TextView) layout.findViewById(R.id.message)).setText(message);
        Util.applyFont(context, ((TextView) layout.findViewById(R.id.message)));
        toast = new android.widget.Toast(context);
        toast.setDuration(length);
        toast.setView(layout);
        return toast;
    }
}
