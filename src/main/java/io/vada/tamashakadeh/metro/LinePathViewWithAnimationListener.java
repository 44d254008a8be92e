/*
 * Animator listener that makes its line view visible when the animation starts; end, cancel and
 * repeat do nothing, so the view stays visible afterwards.
 */
package io.vada.tamashakadeh.metro;

import android.animation.Animator;
import android.view.View;

/**
 * Shows the line view when its drawing animation starts.
 */
public class LinePathViewWithAnimationListener implements Animator.AnimatorListener {

    private final LinePathViewWithAnimation view;

    public LinePathViewWithAnimationListener(LinePathViewWithAnimation view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animator animator) {
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }
}
