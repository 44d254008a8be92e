/*
 * Draws a ring split into consecutive coloured arcs, one for each entry of blockProgress. Each
 * entry is a percentage of the full circle, and the first arc starts at the top (-90 degrees). A
 * size change recomputes the stroke width and bounds, and onDraw walks the array, moving the start
 * angle on by each share. setBlockProgress swaps in a new array and redraws.
 */
package io.vada.tamashakadeh.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class MemoryDetailView extends View {

    private Paint paint;
    private int viewWidth;
    private int viewHeight;
    private RectF arcBounds;
    private RectF innerBounds;
    private int strokeWidth = 50;
    private Context context;

    private int firstColor = Color.RED;
    private int secondColor = Color.BLUE;
    private int thirdColor = Color.YELLOW;

    private int firstBlockSize = 20;
    private int secondBlockSize = 30;
    private int thirdBlockSize = 50;

    /**
     * Holds three fixed colours, so blockProgress can have at most three entries before onDraw
     * runs past the end.
     */
    private int[] colors;

    /**
     * The defaults add up to 100, which closes the ring.
     */
    private float[] blockProgress = {20,30,50};

    private int maxValue = 400;
    private int startAngle = -90;
    private float sweepAngle = 90;

    public MemoryDetailView(Context context) {
        super(context, null);
        this.context = context;
        colors = new int[3];
        colors[0] = Color.parseColor("#51bcd3");
        colors[1] = Color.parseColor("#e99e54");
        colors[2] = Color.parseColor("#d7d7d7");
    }

    public MemoryDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        colors = new int[3];
        colors[0] = Color.parseColor("#51bcd3");
        colors[1] = Color.parseColor("#e99e54");
        colors[2] = Color.parseColor("#d7d7d7");
    }

    public MemoryDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        colors = new int[3];
        colors[0] = Color.parseColor("#51bcd3");
        colors[1] = Color.parseColor("#e99e54");
        colors[2] = Color.parseColor("#d7d7d7");
    }

    /**
     * Keeps the caller's array itself, so later edits to that array show on the next redraw.
     */
    public void setBlockProgress(float[] blockProgress) {
        this.blockProgress = blockProgress;
        invalidate();
    }

    private void initPaintAndBounds() {
        // The stroke is a quarter of the width. For a width of 400 the stroke is 100 and arcBounds
        // runs from x=100 to x=300. The stroke is centred on that oval, so the ring covers x=50 to
        // x=350.
        strokeWidth = viewWidth / 4;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(firstColor);
        arcBounds = new RectF(strokeWidth, strokeWidth, viewWidth - strokeWidth, viewHeight - strokeWidth);
        innerBounds = new RectF(strokeWidth + (viewWidth / 4),
                strokeWidth + (viewHeight / 4), (viewWidth / 2) - strokeWidth, (viewHeight / 2) - strokeWidth);
        invalidate();
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;

        initPaintAndBounds();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // arcBounds is null until the first size change, so a draw before layout paints nothing.
        if (arcBounds != null) {
            float offset = startAngle;
            for (int i = 0; i < blockProgress.length; i++) {
                paint.setColor(colors[i]);
                // Each arc is drawn 2 degrees longer than its share and overlaps the start of the
                // next one. For example, 30% gives 108 + 2 = 110 degrees.
                canvas.drawArc(arcBounds, offset, 2 + blockProgress[i] * 360 / 100, false, paint);
                // The offset moves on by the share alone. With the defaults the arcs start at -90,
                // -18 and 90 degrees.
                offset = offset + blockProgress[i] * 360 / 100;
            }
        }
    }

}
