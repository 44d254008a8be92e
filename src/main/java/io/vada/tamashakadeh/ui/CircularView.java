/*
 * Fills a circle centred in the view with the paint's default fill style, in a colour that can be
 * read and changed at run time.
 */
package io.vada.tamashakadeh.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircularView extends View {
    private Paint paint;
    private int viewHeight;
    private int viewWidth;
    private float angle;

    public CircularView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        angle = 0;
    }

    @Override
    protected void onSizeChanged(int w, int h, int _w, int _h) {
        super.onSizeChanged(w, h, _w, _h);
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius uses only the width, so a view 200 wide and 300 tall gets radius 100 at (100,
        // 150), while a view wider than tall clips the circle at top and bottom.
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, viewWidth / 2, paint);
    }

    public int getColor() {
        return paint.getColor();
    }

    public void setColor(int color) {
        // The colour change is drawn on the next frame because of the invalidate that follows.
        paint.setColor(color);
        invalidate();
    }
}
