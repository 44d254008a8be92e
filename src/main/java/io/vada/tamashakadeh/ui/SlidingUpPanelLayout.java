/*
 * Adds animateSlideOffset to the library panel: after a delay it calls the library's smoothSlideTo
 * through reflection, moving the panel without a state change.
 */
package io.vada.tamashakadeh.ui;

import android.content.Context;
import android.util.AttributeSet;

import java.lang.reflect.Method;

/**
 * The sliding panel of com.sothree.slidinguppanel, with a timed slide to a given offset (the
 * preview's "peek" hint at the info panel).
 */
public class SlidingUpPanelLayout extends com.sothree.slidinguppanel.SlidingUpPanelLayout {

    /**
     * The two-argument constructor is the one that layout inflation uses.
     */
    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * After delayMillis, smoothly slides the panel to slideOffset (0 = collapsed, 1 = expanded)
     * without changing its state.
     */
    public void animateSlideOffset(final float slideOffset, int delayMillis) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // The method is looked up on the library class because getDeclaredMethod only sees
                // methods declared by that exact class, not inherited ones.
                try {
                    // the library keeps its smooth slide package-private
                    Method smoothSlideTo = com.sothree.slidinguppanel.SlidingUpPanelLayout.class
                            .getDeclaredMethod("smoothSlideTo", float.class, int.class);
                    smoothSlideTo.setAccessible(true);
                    smoothSlideTo.invoke(SlidingUpPanelLayout.this, slideOffset, 0);
                } catch (Exception e) {
                    // If the method is missing or the call fails, the panel just stays where it
                    // is.
                    e.printStackTrace();
                }
            }
        }, delayMillis);
    }
}
