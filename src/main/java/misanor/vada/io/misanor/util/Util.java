/*
 * Loads one font bundled in the app's assets and applies it to text views.
 */
package misanor.vada.io.misanor.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class Util {

    /**
     * Loads a new Typeface on every call and sets it on each view given; a call with no views
     * still loads the font.
     */
    public static void applyTypeface(Context context, TextView... textViews) {
        Typeface typeface = loadTypeface(context);
        for (TextView textView : textViews) {
            textView.setTypeface(typeface);
        }
    }

    public static Typeface loadTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/IRANSansMobile.ttf");
    }

}
