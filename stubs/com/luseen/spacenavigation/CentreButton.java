/* Stand-in for com.luseen.spacenavigation.CentreButton (SpaceNavigationView library, served by no registry here). */
package com.luseen.spacenavigation;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;

/** The round button in the middle of the bar; with auto-animate on it shrinks and grows back when pressed. */
public class CentreButton extends FloatingActionButton {
    private boolean autoAnimate = true;

    public CentreButton(Context context) {
        super(context);
    }

    public CentreButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAutoAnimate(boolean autoAnimate) {
        this.autoAnimate = autoAnimate;
    }

    @Override
    public boolean performClick() {
        if (autoAnimate) {
            animate().scaleX(0.85f).scaleY(0.85f).setDuration(100).withEndAction(new Runnable() {
                @Override
                public void run() {
                    animate().scaleX(1f).scaleY(1f).setDuration(100);
                }
            });
        }
        return super.performClick();
    }
}
