/*
 * Draws the logo resource cropped to a circle and, once the view is sized, animates two white dots
 * and a white arc over it. Each size change rescales the source bitmap, rebuilds the arc bounds
 * and starts a one-second animator that drives setPhase from 0 to 1, growing the dots and the
 * arc's sweep.
 */
package io.vada.tamashakadeh.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import io.vada.tamashakadeh.R;

public class AnimatedLogo extends View {


    private Context context;
    private Paint fillPaint;
    private Paint arcPaint;
    private int width, height, dotRadius;
    private float sweepAngle;
    private Bitmap logoBitmap;
    private Bitmap logoSource;
    private RectF arcBounds;
    private int strokeWidth = 5;

    public AnimatedLogo(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(strokeWidth);
        fillPaint.setColor(Color.WHITE);

        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(50.0f);
        arcPaint.setColor(Color.WHITE);
        arcPaint.setStrokeJoin(Paint.Join.ROUND);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);


        Resources res = context.getResources();
        // Decoded once here and kept as logoSource, so every size change scales the resource
        // rather than the previous result.
        logoBitmap = BitmapFactory.decodeResource(res, R.drawable.logo);
        logoSource = logoBitmap;



    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;
        // The dots restart hidden; the new animator below grows them again.
        this.dotRadius = 0;

        logoBitmap = Bitmap.createScaledBitmap(logoSource, width, height, false);
        logoBitmap = toCircleBitmap(logoBitmap);

        // The bounds are a fixed 600 by 600 px box centred on (width / 2, width / 2 - 50); both
        // axes use width, not height.
        arcBounds = new RectF(width / 2 - 300, width / 2 - 350, width / 2 + 300, width / 2 + 250);

        ObjectAnimator animation = ObjectAnimator.ofFloat(this, "phase", 0, 1);
        animation.setDuration(1000);
        animation.setStartDelay(100);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.start();

        invalidate();
    }

    public void setPhase(float p) {
        // With width 700, the dots reach radius 50 and the arc sweeps up to 140 degrees at phase
        // 1.
        dotRadius = (int) ((width / 14) * p);
        sweepAngle = p * 140;
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(logoBitmap, 0, 0, null);
        // The dots sit a sixth of the width either side of centre and an eighth of the height
        // above it: for a 700 by 700 view, at x 234 and 466, y 263.
        int dotXRight = width / 2 + width / 6;
        int dotXleft = width / 2 - width / 6;
        canvas.drawCircle(dotXRight, height / 2 - (height / 8), dotRadius, fillPaint);
        canvas.drawCircle(dotXleft, height / 2 - (height / 8), dotRadius, fillPaint);
        // Canvas angles run clockwise from three o'clock, so the arc starts just below the right
        // side and ends at 160 degrees, across the bottom.
        canvas.drawArc(arcBounds, 20, sweepAngle, false, arcPaint);

    }


    /**
     * The opaque circle, with a radius of half the width, is drawn first; SRC_IN then keeps bitmap
     * pixels only where that circle has alpha, so the grey colour never shows and everything
     * outside the circle becomes transparent.
     */
    public static Bitmap toCircleBitmap(Bitmap bitmap) {
        Bitmap outputBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return outputBitmap;
    }
}
