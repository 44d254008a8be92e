/*
 * Strokes a line through a given series of points and animates it growing from the first point to
 * the last. animatePath builds the paint and path, measures the path's length, then animates the
 * "phase" property from 1 to 0. Each setPhase call swaps in a dash effect sized to the whole path
 * and triggers a redraw. onDraw then strokes the path with that effect.
 */
package io.vada.tamashakadeh.metro;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import io.vada.tamashakadeh.util.Util;

public class LinePathViewWithAnimation extends View {

    private Paint paint;
    private Path path;
    /**
     * Total length of path, used as both the dash and the gap length of every dash effect.
     */
    private float pathLength;

    public LinePathViewWithAnimation(Context context) {
        super(context, null);
    }

    public LinePathViewWithAnimation(Context context, AttributeSet attrs) {
        super(context, attrs, -1);
    }

    public LinePathViewWithAnimation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * One dash and one gap, each as long as the path, offset by phase times length (or gap_width
     * if larger). With length 800, phase 1 gives offset 800, so the path starts in the gap and
     * nothing shows. Phase 0.5 leaves 400 of dash visible, and phase 0 shows the whole path.
     */
    private static PathEffect makeDashEffect(float length, float phase, float gap_width) {
        float initialGapWidth = Math.max(phase * length, gap_width);
        float[] intervals = new float[]{length, length};
        return new DashPathEffect(intervals, initialGapWidth);
    }

    public void animatePath(int color, Point[] startPoints) {

        paint = new Paint();
        paint.setColor(color);
        paint.setStrokeWidth(Util.dpToPixels(getContext(), 10f));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);

        path = new Path();
        // startPoints must hold at least one point, because index 0 is read without a check; a
        // single point yields a path of length 0.
        path.moveTo(startPoints[0].x, startPoints[0].y);

        for (int i = 0; i < startPoints.length - 1; i++) {
            // The control point is the segment's own start, where the pen already is, so each
            // piece runs straight to the next point.
            path.quadTo(startPoints[i].x, startPoints[i].y, startPoints[i + 1].x, startPoints[i + 1].y);
        }

        PathMeasure measure = new PathMeasure(path, false);
        pathLength = measure.getLength();

        // The property name must match setPhase, which the animator calls by reflection.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "phase", 1.0f, 0.0f);
        animator.setDuration(1000);
        animator.setStartDelay(500);

        animator.addListener(new LinePathViewWithAnimationListener(this));

        animator.start();

    }

    /**
     * Relies on animatePath having set path and paint before the view is drawn.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    /**
     * invalidate schedules onDraw, so each animator step shows the new dash offset.
     */
    public void setPhase(float phase) {
        paint.setPathEffect(makeDashEffect(pathLength, phase, 0.0f));
        invalidate();
    }


}
