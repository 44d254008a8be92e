package io.vada.tamashakadeh.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

import io.vada.tamashakadeh.R;
import io.vada.tamashakadeh.util.Util;

/**
 * Draws a thin line from a filled circle at the bottom-right corner up to the top-left corner. The
 * circle grows and the line is revealed by two 500 ms animations that share one start delay.
 */
public class LinePathView extends View {

    private Path path;
    private Paint paint;
    private int viewWidth;
    private int viewHeight;
    private float pathLength;
    private int strokeColor = Color.BLACK;
    private Context context;
    private float radius;
    private float maxRadius;
    private Animator.AnimatorListener phaseListener;
    private int startDelay = 200;

    public LinePathView(Context context) {
        super(context, null);
        this.context = context;
        // Starts invisible. The radius animator's listener makes it visible when that animator
        // starts, so nothing shows during the start delay.
        this.setVisibility(INVISIBLE);
    }

    public LinePathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.setVisibility(INVISIBLE);

        TypedArray a = context.obtainStyledAttributes(
                attrs,
                R.styleable.MyCustomElement, 0, 0);

        try {
            // Index 0 is the first attribute of the MyCustomElement styleable, so this depends on
            // that attribute staying first.
            strokeColor = a.getColor(0, Color.BLACK);
        } finally {
            a.recycle();
        }
    }

    public LinePathView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.setVisibility(INVISIBLE);

        TypedArray a = context.obtainStyledAttributes(
                attrs,
                R.styleable.MyCustomElement, 0, 0);

        try {
            strokeColor = a.getColor(0, Color.BLACK);
        } finally {
            a.recycle();
        }
    }

    /**
     * Takes effect only on the next startAnimation call.
     */
    private void setStartDelay(int startDelay) {
        this.startDelay = startDelay;
    }

    /**
     * Creates a dash effect with equal dash and gap lengths, offset by a fraction of the dash length
     *
     * @param length    Length of each dash and each gap
     * @param phase     Fraction of the dash length used as offset
     * @param minOffset Minimum offset
     * @return A new patheffect to create dashed path
     */
    private static PathEffect createDashEffect(float length, float phase, float minOffset) {
        // Offset is max(phase * length, minOffset). With length = L (the path length), phase 1
        // gives an offset of L and the path starts inside a gap, so it is hidden. Phase 0 starts
        // on the dash and draws the whole path.
        return new DashPathEffect(new float[]{length, length}, Math.max(phase * length, minOffset));
    }

    public void startAnimation() {

        // Integer division happens before the value becomes a float. For example, a height of 100
        // gives a radius of 14.
        radius = viewHeight / 7;
        // Stores the full radius before the animator drives radius from 0 up to this value.
        maxRadius = radius;

        // Paint and path are rebuilt on every call, so each restart uses the current view size.
        paint = new Paint();
        paint.setColor(strokeColor);
        paint.setStrokeWidth(Util.dpToPixels(getContext(), 1));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);

        this.path = new Path();
        path.moveTo(viewWidth - radius, viewHeight - radius);
        // Keeps the line at y = strokeWidth and ends it at x = strokeWidth, so a stroke centred on
        // the edge is not half cut off. Each control point equals the segment's start point.
        path.quadTo(viewWidth - radius, viewHeight - radius, viewWidth - viewHeight, paint.getStrokeWidth());
        path.quadTo(viewWidth - viewHeight, paint.getStrokeWidth(), paint.getStrokeWidth(), paint.getStrokeWidth());

        PathMeasure pathMeasure = new PathMeasure(path, false);
        pathLength = pathMeasure.getLength();

        // "changeRadius" and "phase" are resolved by reflection to setChangeRadius and setPhase.
        // Renaming those setters stops the animation.
        ObjectAnimator animatorRadius = ObjectAnimator.ofFloat(this, "changeRadius", 0.f, 1.f);
        animatorRadius.setDuration(500);
        animatorRadius.setStartDelay(this.startDelay);
        animatorRadius.addListener(new LinePathViewWithAnimationListener(this));
        animatorRadius.start();


        // Going from 1 to 0 reveals the path from its start (at the circle) to its end. It uses
        // the same delay as the radius animator, so both begin together.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "phase", 1.0f, 0.0f);
        animator.setDuration(500);

        // The external listener is attached only to the phase animator. It must be set before the
        // view is sized, or it misses the first run.
        if (phaseListener != null) {
            animator.addListener(phaseListener);
        }

        animator.setStartDelay(this.startDelay);
        animator.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;

        // Width and height are first known here, so the path cannot be built earlier. Every later
        // size change restarts both animations.
        startAnimation();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // path and paint exist only after startAnimation, which onSizeChanged runs before the
        // first draw.
        canvas.drawPath(path, paint);

        Paint paint2 = new Paint();
        paint2.setColor(strokeColor);
        paint2.setStrokeWidth(0);
        paint2.setStyle(Paint.Style.FILL);
        paint2.setStrokeJoin(Paint.Join.ROUND);
        paint2.setStrokeCap(Paint.Cap.ROUND);
        paint2.setAntiAlias(true);

        // Centre and radius both use the current radius, so the circle stays touching the right
        // and bottom edges as it grows.
        canvas.drawCircle(viewWidth - radius, viewHeight - radius, radius, paint2);
    }

    /**
     * Setter with dash effect interpolated
     *
     * @param phase Fraction of the path that is still hidden by the dash effect
     */
    public void setPhase(float phase) {
        paint.setPathEffect(createDashEffect(this.pathLength, phase, 0.0f));
        invalidate();
    }

    /**
     * Scales the radius of the end circle
     *
     * @param phase Fraction of the full radius to draw
     */
    public void setChangeRadius(float phase) {
        radius = maxRadius * phase;
        invalidate();
    }

    public void setAnimatorListener(Animator.AnimatorListener listener) {
        this.phaseListener = listener;
    }

    class LinePathViewWithAnimationListener
            implements Animator.AnimatorListener {

        final LinePathView view;

        LinePathViewWithAnimationListener(LinePathView view) {
            // Keeps the view so it can be made visible when the animation starts.
            this.view = view;
        }

        @Override
        public void onAnimationStart(Animator arg0) {
            view.setVisibility(VISIBLE);
        }

        @Override
        public void onAnimationCancel(Animator arg0) {
        }

        @Override
        public void onAnimationEnd(Animator arg0) {
        }

        @Override
        public void onAnimationRepeat(Animator arg0) {
        }

    }

}
