/*
 * Draws a frame bitmap over the editor image, placed from the crop rectangle and the view bounds.
 * The constructor pulls the frame and crop state models from the context's StateHandler and
 * registers the view for state events. Frame or crop changes call reloadFrame, which renders the
 * frame into a reused BitmapLayer on a worker thread and then invalidates on the main thread,
 * fading in when the frame config changed. onDraw stretches that bitmap into getFrameDestination,
 * while touches, handled only when enabled, adjust a transform array clamped to the crop limit
 * rect.
 */
package ly.img.android.sdk.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ly.img.android.sdk.brush.BitmapLayer;
import ly.img.android.sdk.cropper.util.ImageViewUtil;
import ly.img.android.sdk.models.config.AbstractConfig;
import ly.img.android.sdk.models.frame.FrameDrawer;
import ly.img.android.sdk.models.state.CropSettings;
import ly.img.android.sdk.models.state.EditorShowState;
import ly.img.android.sdk.models.state.FrameSettings;
import ly.img.android.sdk.models.state.manager.OnMultipleStateEvents;
import ly.img.android.sdk.models.state.manager.OnStateEvent;
import ly.img.android.sdk.models.state.manager.StateHandler;
import ly.img.android.sdk.utils.ScaledMotionEventWrapper;
import ly.img.android.sdk.utils.ThreadUtils;

public class FrameView extends View {

    private CropSettings cropSettings;
    private FrameSettings frameSettings;
    private int paddingTop = 0;
    private int paddingLeft = 0;
    private int paddingRight = 0;
    private int paddingBottom = 0;
    private float scale = 1f;
    private float translationY = 0;
    private float translationX = 0;
    private Rect viewBounds = new Rect();
    private Rect imageRect = new Rect();
    /**
     * Holds x offset, y offset and scale at indices 0, 1 and 2, filled at a touch checkpoint; the
     * move branch reads it, so a checkpoint must come before any move.
     */
    private float[] matrix;
    private BitmapLayer bitmapLayer;
    /**
     * Last config rendered by reloadFrame, null until the first reload; compared with the new
     * config to decide whether to fade in.
     */
    private AbstractConfig.FrameConfigInterface frameConfig = null;

    public FrameView(Context context) {
        this(context, null);
    }

    public FrameView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FrameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Needed so onDraw is called at all.
        setWillNotDraw(false);
        // Starts disabled, so onTouchEvent hands every event to View until something enables it.
        setEnabled(false);
        bindStates();
    }

    /**
     * Animates alpha from its current value to 1; reloadFrame sets alpha to 0 first when the frame
     * changed, giving a fade-in.
     */
    protected Animator createAlphaAnimator() {
        AnimatorSet as = new AnimatorSet();
        as.playTogether(ObjectAnimator.ofFloat(this, "alpha", getAlpha(), 1f));
        return as;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }

        // Maps the raw event through this view's own scale and translation fields.
        ScaledMotionEventWrapper ev = new ScaledMotionEventWrapper(event, scale, translationX, translationY);
        CropSettings.ScaleContext scaleContext = cropSettings.getScaleContext(imageRect);

        // Lifting the finger commits the gesture to the crop settings.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            scaleContext.commit();
        } else if (ev.isCheckpoint()) {
            matrix = scaleContext.getTransformValues();
        } else {
            ScaledMotionEventWrapper.TransformDiff trans = ev.getTransformDifference();
            // Position is the stored value minus the gesture offset and scale is divided by the
            // scale change, e.g. stored scale 1 with scaleDiff 2 gives s = 0.5.
            float x = matrix[0] - trans.xDiff;
            float y = matrix[1] - trans.yDiff;
            float s = matrix[2] / trans.scaleDiff;

            // Push the transformation back inside the allowed limits
            RectF curLayer = scaleContext.getLimitRect(x, y, s);
            // Corrections go into matrix, not x or y; e.g. limit left 10 and x 4 adds 6 to
            // matrix[0].
            if (curLayer.left > x) {
                matrix[0] += curLayer.left - x;
            }
            if (curLayer.right < x) {
                matrix[0] += curLayer.right - x;
            }
            if (curLayer.top > y) {
                matrix[1] += curLayer.top - y;
            }
            if (curLayer.bottom < y) {
                matrix[1] += curLayer.bottom - y;
            }
            // Scale is held between 0.09 and 1.001; e.g. s = 1.2 adds -0.199 to matrix[2].
            if (s > 1.001) {
                matrix[2] += 1.001 - s;
            }
            if (s < 0.09) {
                matrix[2] += 0.09 - s;
            }

            return true;
        }

        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // viewBounds sizes the area the frame is centred in by getFrameDestination.
        viewBounds = new Rect(0, 0, w, h);
    }

    @Override
    public float getTranslationX() {
        return translationX;
    }


    @Override
    public void setTranslationX(float translationX) {
        this.translationX = translationX;
        postInvalidate();
    }

    @Override
    public float getTranslationY() {
        return translationY;
    }


    @Override
    public void setTranslationY(float translationY) {
        this.translationY = translationY;
        postInvalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();

        if (bitmapLayer != null) {
            // A null source rect scales the whole bitmap into the destination.
            canvas.drawBitmap(bitmapLayer.getBitmap(), null, getFrameDestination(), null);
        }

        canvas.restore();
    }


    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
        postInvalidate();
    }


    @Override
    public int getPaddingTop() {
        return paddingTop;
    }

    @Override
    public int getPaddingBottom() {
        return paddingBottom;
    }

    @Override
    public int getPaddingLeft() {
        return paddingLeft;
    }

    @Override
    public int getPaddingRight() {
        return paddingRight;
    }

    public void bindStates() {
        // Runs from the constructor, so the context must already carry a StateHandler.
        StateHandler stateHandler = StateHandler.findInContext(getContext());

        frameSettings = stateHandler.getStateModel(FrameSettings.class);
        cropSettings = stateHandler.getStateModel(CropSettings.class);

        stateHandler.registerEventListener(this);
    }

    @OnStateEvent(state = CropSettings.class, events = {2, 3, 4})
    protected void onCropSettingsChanged() {
        postInvalidate();
    }

    /**
     * With no frame, or a config reporting none, the frame covers imageRect; otherwise the config
     * computes its rect around the crop's aspect fitted into the view bounds.
     */
    protected Rect getFrameDestination() {
        AbstractConfig.FrameConfigInterface fConfig = frameSettings.getFrameConfig();
        RectF crop = cropSettings.getCropRect();
        Rect frameDestination;
        if (fConfig == null || fConfig.isNone()) {
            frameDestination = imageRect;
        } else {
            frameDestination = fConfig.calculateFrameRect(ImageViewUtil.getCenterInsideRect(crop.width(), crop.height(),
                                                         viewBounds.width(), viewBounds.height()));
        }
        return frameDestination;
    }

    @OnStateEvent(state = EditorShowState.class, events = 2)
    protected void setImageRect(EditorShowState settings) {
        // Keeps the reference returned by the settings object.
        imageRect = settings.getImageRect();
        postInvalidate();
    }

    @OnMultipleStateEvents({
            @OnStateEvent(state = FrameSettings.class, events = {2, 3}),
            @OnStateEvent(state = CropSettings.class, events = 3)
    })
    protected synchronized void onSettingsChangeEvent() {
        reloadFrame();
    }

    protected synchronized void reloadFrame() {
        ThreadUtils.runOnWorkerThread("FrameLoad", ThreadUtils.PRIORITY.NORM_PRIORITY, new ThreadUtils.WorkerThreadRunnable() {
            @Override
            public void run() {
                final AbstractConfig.FrameConfigInterface fConfig = frameSettings.getFrameConfig();

                // False on the first load, since frameConfig is still null, and false when the
                // same config arrives again, so only a real switch fades.
                final boolean frameChanged = frameConfig != null && !frameConfig.equals(fConfig);
                if (frameChanged) {
                    runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                        @Override
                        public void run() {
                            FrameView.this.invalidate();
                            // Hides the view while the new frame renders so the old frame is not
                            // seen.
                            FrameView.this.setAlpha(0f);
                        }
                    }
                    );
                }

                frameConfig = fConfig;
                // Passes the current buffer in so a same-sized bitmap is reused.
                bitmapLayer = renderFrameLayer(bitmapLayer, fConfig);

                // Copied into a final local for use inside the main-thread runnable.
                final boolean shouldAnimate = frameChanged;
                runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                    @Override
                    public void run() {

                        FrameView.this.invalidate();
                        if (shouldAnimate) {
                            createAlphaAnimator().start();
                        } else {
                            FrameView.this.setAlpha(1);

                        }

                    }
                });
            }
        });
    }

    private BitmapLayer renderFrameLayer(BitmapLayer bitmapBuffer, AbstractConfig.FrameConfigInterface fConfig) {
        // Copied because getFrameDestination may return imageRect itself, which offsetTo would
        // otherwise move.
        Rect bitmapDestRect = new Rect(getFrameDestination());
        // The bitmap uses its own coordinates, so the rect is moved to the origin while keeping
        // its size.
        bitmapDestRect.offsetTo(0, 0);
        // A new buffer is made only when none exists or its size differs from the destination.
        if (bitmapBuffer == null || !bitmapBuffer.matchesSize(bitmapDestRect.width(), bitmapDestRect.height())) {
            bitmapBuffer = new BitmapLayer(bitmapDestRect.width(), bitmapDestRect.height(), Bitmap.Config
                    .ARGB_8888);
            bitmapBuffer.beginDrawing();
            bitmapBuffer.endDrawing();
        }

        if (fConfig != null && !fConfig.isNone()) {
            bitmapBuffer.beginDrawing();

            FrameDrawer.drawFrame(fConfig, bitmapBuffer, bitmapDestRect, frameSettings.getFrameScale());
            bitmapBuffer.endDrawing();

        } else {
            // With no frame, the cleared layer returned replaces the buffer.
            bitmapBuffer = bitmapBuffer.clearLayer();
        }
        return bitmapBuffer;
    }


    public float getScale() {
        return scale;
    }


    public void setScale(float scale) {
        // Changes touch mapping only; nothing in onDraw uses scale.
        this.scale = scale;
        postInvalidate();
    }
}
