/*
 * Draws a red outlined circle that pulses forever: an endless animator drives setPhase from 0 to
 * 1, which grows the radius and fades the alpha, and onDraw paints the circle at the view's
 * centre.
 */
package io.vada.tamashakadeh.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class AnimatedCircleView extends View {


    private Context context;
    private Paint paint;
    private int alpha, radius, minWidth, width, height;
    private int strokeWidth = 5;
    private ObjectAnimator anim;

    public AnimatedCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(Color.RED);


        // ObjectAnimator finds setPhase by reflection from the name "phase", so renaming that
        // method silently stops the pulse.
        anim = ObjectAnimator.ofFloat(this, "phase", 0f, 1f);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setDuration(2000);
        anim.setStartDelay(500);
        anim.setRepeatCount(ObjectAnimator.INFINITE);
        anim.start();


    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view attached again after a detach pulses again.
        if (!anim.isStarted()) {
            anim.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The endless animator would otherwise keep running and hold this view.
        anim.cancel();
        super.onDetachedFromWindow();
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setAlpha(alpha);
        // The circle is centred in the view. The drawn radius is half of radius minus the stroke
        // width.
        canvas.drawCircle(width / 2, height / 2, (radius/2)-strokeWidth, paint);
    }

    public void setPhase(float phase) {
        // With minWidth 100 px and width 400: phase 0 gives radius 100 and alpha 255 (drawn radius
        // 45); phase 0.5 gives 250 and 128 (drawn 120); phase 1 gives 400 and 0 (drawn 195).
        radius = Math.abs((int) (minWidth * phase - minWidth)) + (int) (width * (phase));
        alpha = 255 - (int) (255 * phase);
        invalidate();
    }

    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Scales by the screen's physical horizontal dpi over 160; for example, 10 dp at 320 xdpi
        // gives 20 px.
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    /**
     * Takes dp; until this is called minWidth is 0, so the radius simply grows from 0 to the view
     * width.
     */
    public void setMinWidth(int minWidth) {

        this.minWidth = dpToPx(minWidth);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }




}
