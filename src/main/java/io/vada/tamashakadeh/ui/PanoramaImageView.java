/*
 * An ImageView fixed to CENTER_CROP that slides its image along the cropped axis in response to an
 * offset. setGyroscopeObserver registers the view with a GyroscopeObserver, and updateOffset takes
 * an offset value. onMeasure compares the image and view aspect ratios to choose horizontal or
 * vertical scrolling and a maximum shift of half the cropped overflow. updateOffset stores the
 * offset, inverted if requested, redraws and tells the scroll listener. onDraw shifts the canvas
 * by maxOffset times the offset, so an offset of ±1 brings a cropped edge into view, and can also
 * draw a scrollbar track and thumb.
 */
package io.vada.tamashakadeh.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import io.vada.tamashakadeh.R;

public class PanoramaImageView extends ImageView {

    // image is wider than the view and scrolls along x
    private static final byte HORIZONTAL = 0;
    // image is taller than the view and scrolls along y
    private static final byte VERTICAL = 1;
    /**
     * Stays -1 until onMeasure finds image and view aspect ratios that differ.
     */
    private byte orientation = -1;
    private OnPanoramaScrollListener scrollListener;
    private int imageWidth;
    private int imageHeight;
    private int viewWidth;
    private int viewHeight;
    /**
     * Half the amount by which the scaled image overflows the view along the scrolling axis, in
     * pixels.
     */
    private float maxOffset;
    private float scrollOffset;
    private boolean panoramaEnabled;
    private boolean invertScroll;
    private boolean scrollbarEnabled;
    private Paint scrollbarPaint;

    public interface OnPanoramaScrollListener {
        void onScroll(PanoramaImageView view, float offset);
    }

    public PanoramaImageView(Context context) {
        this(context, null);
    }

    public PanoramaImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PanoramaImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // lock base ScaleType
        super.setScaleType(ScaleType.CENTER_CROP);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PanoramaImageView);
        panoramaEnabled = a.getBoolean(R.styleable.PanoramaImageView_setEnablePanoramaMode, true);
        invertScroll = a.getBoolean(R.styleable.PanoramaImageView_setInvertScrollDirection, false);
        scrollbarEnabled = a.getBoolean(R.styleable.PanoramaImageView_setEnableScrollbar, true);
        a.recycle();

        if (scrollbarEnabled) {
            initScrollbar();
        }
    }

    private void initScrollbar() {
        scrollbarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        scrollbarPaint.setColor(Color.WHITE);
        scrollbarPaint.setStrokeWidth(dpToPx(1.5f));
    }

    public void setGyroscopeObserver(GyroscopeObserver gyro) {
        if (gyro != null) {
            gyro.registerView(this);
        }
    }

    /**
     * The listener receives the negated stored offset. With invertScroll off, an input of 0.3 is
     * reported as -0.3.
     */
    void updateOffset(float offset) {
        if (panoramaEnabled) {
            scrollOffset = invertScroll ? -offset : offset;
            invalidate();
            if (scrollListener != null) {
                scrollListener.onScroll(this, -scrollOffset);
            }
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);

        // calculate view sizes
        viewWidth = MeasureSpec.getSize(widthSpec) - getPaddingLeft() - getPaddingRight();
        // Padding is subtracted so that the scroll math uses the content area only.
        viewHeight = MeasureSpec.getSize(heightSpec) - getPaddingTop() - getPaddingBottom();

        if (getDrawable() != null) {

            // calculate image sizes
            imageWidth = getDrawable().getIntrinsicWidth();
            imageHeight = getDrawable().getIntrinsicHeight();

            // set maximum scrolling distance
            if (imageWidth * viewHeight > imageHeight * viewWidth) {
                orientation = HORIZONTAL;
                maxOffset = Math.abs(((((float) viewHeight / (float) imageHeight) * imageWidth) - viewWidth) * .5f);
            }
            else if (imageWidth * viewHeight < imageHeight * viewWidth) {
                orientation = VERTICAL;
                maxOffset = Math.abs(((((float) viewWidth / (float) imageWidth) * imageHeight) - viewHeight) * .5f);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (panoramaEnabled && getDrawable() != null && !isInEditMode()) {
            if (orientation == HORIZONTAL) {
                // With maxOffset 250 and an offset of 0.4, the image shifts 100 px to the right.
                final float dx = (maxOffset * scrollOffset);
                canvas.save();
                canvas.translate(dx, 0.0f);
                super.onDraw(canvas);
                canvas.restore();
            }
            else if (orientation == VERTICAL) {
                final float dy = (maxOffset * scrollOffset);
                canvas.save();
                canvas.translate(0.0f, dy);
                super.onDraw(canvas);
                canvas.restore();
            }
            // scrollbarPaint exists only while scrollbarEnabled is true, because
            // setEnableScrollbar creates and clears it together with the flag.
            if (scrollbarEnabled) {
                switch (orientation) {
                    case HORIZONTAL:
                    {
                        final float scrollbarWidth = viewWidth * 0.90f;
                        // The track spans 90% of the view width. For a 500 px view and a 2000 px
                        // image, the track is 450 and the thumb is 112.5. left runs from 25 at
                        // offset 1 to 362.5 at offset -1, where the thumb ends at 475, the end of
                        // the track.
                        final float thumbWidth = scrollbarWidth * viewWidth / imageWidth;
                        final float trackLeft = (viewWidth - scrollbarWidth) / 2f;
                        final float left = (viewWidth - scrollbarWidth) / 2f
                                + ((scrollbarWidth - thumbWidth) / 2f) * (1 - scrollOffset);
                        final float bottom = viewHeight * 0.95f;

                        // The track is drawn faint at alpha 100 and the thumb fully opaque at
                        // alpha 255.
                        scrollbarPaint.setAlpha(100);
                        canvas.drawLine(trackLeft, bottom, trackLeft + scrollbarWidth,
                                bottom, scrollbarPaint);

                        scrollbarPaint.setAlpha(255);
                        canvas.drawLine(left, bottom, left+thumbWidth, bottom, scrollbarPaint);
                        break;
                    }
                    case VERTICAL:
                    {
                        final float scrollbarHeight = viewHeight * 0.90f;
                        final float thumbHeight = scrollbarHeight * viewHeight / imageHeight;
                        final float trackTop = (viewHeight - scrollbarHeight) / 2f;
                        final float top = (viewHeight - scrollbarHeight) / 2f
                                + ((scrollbarHeight - thumbHeight) / 2f) * (1 - scrollOffset);
                        // The vertical bar sits at 95% of the width, near the right edge, the same
                        // way the horizontal bar sits near the bottom.
                        final float right = viewWidth * 0.95f;

                        scrollbarPaint.setAlpha(100);
                        canvas.drawLine(right, trackTop, right,
                                trackTop + scrollbarHeight, scrollbarPaint);

                        scrollbarPaint.setAlpha(255);
                        canvas.drawLine(right, top, right, top+thumbHeight, scrollbarPaint);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        else {
            super.onDraw(canvas);
        }
    }

    private float dpToPx(float dp) {
        // Uses the system display metrics rather than the view's context.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem()
                .getDisplayMetrics());
    }

    /** Setters / Getters below */

    public void setEnablePanoramaMode(boolean set) {
        // Does not invalidate, so the change shows at the next draw.
        this.panoramaEnabled = set;
    }

    public void setInvertScrollDirection(boolean invert) {
        if (invertScroll != invert) {
            // Affects only later updateOffset calls; the offset already stored keeps its sign.
            invertScroll = invert;
        }
    }

    public void setEnableScrollbar(boolean enable) {
        if (scrollbarEnabled != enable) {
            scrollbarEnabled = enable;
            if (scrollbarEnabled) {
                initScrollbar();
            }
            else {
                // The paint is dropped while the scrollbar is off and rebuilt when it is turned
                // back on.
                scrollbarPaint = null;
            }
        }
    }

    /**
     * Returns HORIZONTAL (0), VERTICAL (1) or -1.
     */
    public byte getOrientation() {
        return orientation;
    }

    /**
     * Ignores every call, so CENTER_CROP stays in place, which the maxOffset math in onMeasure
     * assumes.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        // lock ScaleType
    }

    public void setOnPanoramaScrollListener(OnPanoramaScrollListener l) {
        scrollListener = l;
    }
}
