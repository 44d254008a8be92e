/*
 * Draws an antialiased stroked arc whose sweep follows the angle property, redrawing on every
 * change so CircleAngleAnimation can grow the arc frame by frame.
 */
package io.vada.tamashakadeh.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class Circle extends View {
    private Paint paint;
    private int strokeWidth = 5;
    private RectF arcBounds;

    public float getAngle() {
        return angle;
    }

    /**
     * The sweep is in degrees, and invalidating here makes the next frame show the new value.
     */
    public void setAngle(float angle) {
        this.angle = angle;
        invalidate();
    }

    private float angle;

    public Circle(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(Color.parseColor("#e99e54"));
        angle = 0;
    }

    @Override
    protected void onSizeChanged(int w, int h, int _w, int _h) {
        super.onSizeChanged(w, h, _w, _h);

        // The stroke scales with the width, so w=130 gives 10, and the bounds are inset by that
        // much on every side to keep the thick arc inside the view.
        strokeWidth = w/13;

        paint.setStrokeWidth(strokeWidth);

        arcBounds = new RectF(strokeWidth, strokeWidth, w - strokeWidth, h - strokeWidth);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The arc starts at 90 degrees, the bottom of the circle, and sweeps clockwise; an angle
        // of 360 draws the full ring.
        canvas.drawArc(arcBounds, 90, angle, false, paint);
    }
}
