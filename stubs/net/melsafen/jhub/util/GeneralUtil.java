// Stand-in for the jhub SDK's general helpers (tablet check, price text, error text, mobile check, keyboard).
package net.melsafen.jhub.util;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Locale;

import net.melsafen.jhub.json.SonSuccess;

public class GeneralUtil {
    public static boolean a(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static String a(Long cost) {
        return cost == null ? "" : String.format(Locale.US, "%,d", cost);
    }

    public static String a(Context context, SonSuccess response) {
        if (response == null) return "error";
        return response.getErrorDetail() != null ? response.getErrorDetail() : "error " + response.getErrorCode();
    }

    public static boolean a(String mobile) {
        return mobile.matches("^(\\+98|0)?9\\d{9}$");
    }

    public static void a(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
