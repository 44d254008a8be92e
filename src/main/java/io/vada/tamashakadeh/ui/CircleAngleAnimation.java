/*
 * Animates a Circle's sweep from its angle at construction time to a target angle.
 */
package io.vada.tamashakadeh.ui;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class CircleAngleAnimation extends Animation {

    private Circle circle;

    private float startAngle;
    private float endAngle;

    public CircleAngleAnimation(Circle circle, int endAngle) {
        this.startAngle = circle.getAngle();
        this.endAngle = endAngle;

       this.circle = circle;
    }


    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        // Linear mix of the two angles, so going from 0 to 270 at interpolated time 0.5 sets 135.
        float angle = startAngle + ((endAngle - startAngle) * interpolatedTime);

        circle.setAngle(angle);
    }


}
