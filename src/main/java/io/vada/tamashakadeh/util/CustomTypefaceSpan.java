/*
 * Applies a fixed Typeface to spanned text in place of the family lookup.
 */
package io.vada.tamashakadeh.util;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * A TypefaceSpan that draws with the given Typeface (e.g. the app font from Util.loadFont).
 */
public class CustomTypefaceSpan extends TypefaceSpan {
    private final Typeface typeface;

    public CustomTypefaceSpan(String family, Typeface typeface) {
        super(family);
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        // Setting the typeface for measuring as well as for drawing keeps the measured width in
        // step with the font that is drawn.
        paint.setTypeface(typeface);
    }
}
