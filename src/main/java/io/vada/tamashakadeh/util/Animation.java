/*
 * Stateless helpers: a ValueAnimator that resizes a view's layout, a centred ScaleAnimation that
 * can loop, a loader for the pulse resource, and clearAnimation, which stops both kinds of
 * animation.
 */
package io.vada.tamashakadeh.util;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;

/**
 * Small view animations used by the preview and search screens.
 */
public class Animation {

    /**
     * Animates the view's layout width and height from one pixel size to another.
     */
    public void animateViewSize(final View view, int from, int to, int duration) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // A view without layout params, such as one not yet added to a parent, is skipped
                // for that frame.
                if (params != null) {
                    // Width and height take the same value, so the view stays square. Example:
                    // going from 100 to 200, at half the duration it is 150 by 150.
                    params.width = (Integer) animation.getAnimatedValue();
                    params.height = (Integer) animation.getAnimatedValue();
                    view.setLayoutParams(params);
                }
            }
        });
        animator.start();
    }

    /**
     * Scales the view about its centre; with repeat it goes back and forth until cleared.
     */
    public void animateScaleLoop(View view, float fromX, float toX, float fromY, float toY, int duration, boolean repeat, Context context) {
        ScaleAnimation scale = new ScaleAnimation(fromX, toX, fromY, toY,
                android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f,
                android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(duration);
        if (repeat) {
            // REVERSE with INFINITE plays forward then backward, for example from 1 to 1.2 and
            // back, until clearAnimation is called.
            scale.setRepeatMode(android.view.animation.Animation.REVERSE);
            scale.setRepeatCount(android.view.animation.Animation.INFINITE);
        }
        view.startAnimation(scale);
    }

    public void clearAnimation(View view) {
        view.clearAnimation();
        // clearAnimation stops ScaleAnimation and resource animations; cancel stops any
        // ViewPropertyAnimator running on the same view.
        view.animate().cancel();
    }

    /**
     * Starts the looping pulse of R.anim.pulse on the view.
     */
    public void setResourceAnimation(View view, Context context) {
        view.startAnimation(android.view.animation.AnimationUtils.loadAnimation(context, io.vada.tamashakadeh.R.anim.pulse));
    }
}
