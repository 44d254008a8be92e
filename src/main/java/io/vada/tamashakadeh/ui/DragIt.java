/*
 * Draws three nested inverted-V lines near the bottom of the view and pulses their opacity with a
 * repeating animator. The paths and the animator are rebuilt every time the size changes. The
 * animator drives the public setAlpha(int), which sets each line's alpha and redraws.
 */
package io.vada.tamashakadeh.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

public class DragIt extends View {
    private Paint outerPaint, middlePaint, innerPaint;
    private Path outerPath, middlePath, innerPath;
    private int viewWidth, viewHeight;
    /**
     * Kept so that a resize can cancel the running animation before starting a new one.
     */
    private ObjectAnimator animator;

    public DragIt(Context context) {
        super(context);
        initPaints();


    }

    public DragIt(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        outerPaint = new Paint();
        outerPaint.setStrokeWidth(5);
        outerPaint.setStyle(Paint.Style.STROKE);
        outerPaint.setAntiAlias(true);

        middlePaint = new Paint();
        middlePaint.setStrokeWidth(5);
        middlePaint.setStyle(Paint.Style.STROKE);
        middlePaint.setAntiAlias(true);

        innerPaint = new Paint();
        innerPaint.setStrokeWidth(5);
        innerPaint.setStyle(Paint.Style.STROKE);
        innerPaint.setAntiAlias(true);

        outerPath = new Path();
        middlePath = new Path();
        innerPath = new Path();
    }


    @Override
    protected void onSizeChanged(int w, int h, int _w, int _h) {
        super.onSizeChanged(w, h, _w, _h);
        viewWidth = w;
        viewHeight = h;
        buildWaves();
    }

    private void buildWaves() {
        // The waves of an earlier size are dropped, not drawn under the new ones.
        outerPath.reset();
        middlePath.reset();
        innerPath.reset();

        // For h=300 and w=200 the outer line runs from (5,295) up to (100,190) and down to
        // (195,295); the middle peak sits at (100,175) and the inner at (100,160), so each line is
        // 15 px above the last.
        Point outerPoint = new Point(viewWidth / 2, viewHeight / 3 + 10);
        outerPath.moveTo(5 , viewHeight - 5);
        // A quadratic curve whose control point equals its start point is a straight segment, so
        // each path is two straight lines meeting at the middle peak.
        outerPath.quadTo(5, viewHeight - 5,
                outerPoint.x ,viewHeight -  outerPoint.y);
        outerPath.quadTo(outerPoint.x,  viewHeight - outerPoint.y,
                viewWidth -5 , viewHeight - 5);

        Point middlePoint = new Point(viewWidth / 2, viewHeight / 3 + 25);
        middlePath.moveTo(5, viewHeight -20);
        middlePath.quadTo(5,  viewHeight -20,
                middlePoint.x ,viewHeight -  middlePoint.y);
        middlePath.quadTo(middlePoint.x,  viewHeight - middlePoint.y,
                viewWidth -5 , viewHeight -20);

        Point innerPoint = new Point(viewWidth / 2, viewHeight / 3 + 40);
        innerPath.moveTo(5, viewHeight -35);
        innerPath.quadTo(5,  viewHeight -35,innerPoint.x ,viewHeight -  innerPoint.y);
        innerPath.quadTo(innerPoint.x,  viewHeight - innerPoint.y,
                viewWidth -5 , viewHeight -35);

        // The animator of an earlier size stops before the new one starts.
        if (animator != null) {
            animator.cancel();
        }
        // ofInt animates the "alpha" property through setAlpha(int) below, from 0 to 100 over 2 s,
        // and plays 51 times in all: one run plus 50 repeats.
        animator = ObjectAnimator.ofInt(this, "alpha", 0, 100);
        animator.setDuration(2000);
        animator.setRepeatCount(50);
        animator.start();
    }

    /**
     * This is the animator's target, so it must stay public with an int parameter for the animator
     * to find it. The middle and outer lines get 10 and 20 more, so alpha 50 gives 50, 60 and 70,
     * and the outer line is always the most opaque.
     */
    public void setAlpha(int alpha) {
        innerPaint.setAlpha(alpha);
        middlePaint.setAlpha(alpha+10);
        outerPaint.setAlpha(alpha+20);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(outerPath, outerPaint);
        canvas.drawPath(middlePath, middlePaint);
        canvas.drawPath(innerPath, innerPaint);
    }
}
