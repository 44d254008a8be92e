package ly.img.android.sdk.brush;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A class, which offers a Canvas, which will be synced with a bitmap.
 * This class also implements a double buffered layer.
 */
public class BitmapLayer extends Canvas {
    /**
     * This lock takes care of synchronizing the drawing process.
     */
    private final Lock lock = new ReentrantLock();

    /**
     * The two buffer bitmaps and the one currently drawn into.
     */
    private Bitmap
            firstBitmap,
            secondBitmap,
            currentBitmap;


    /**
     * The bitmap format
     */
    private Bitmap.Config config;

    /**
     * The width of this layer.
     */
    public final int width;
    /**
     * The height of this layer.
     */
    public final int height;

    /**
     * Create a new bitmap layer with a bitmap format and a size.
     * <p>
     * <p>The minimum size is 1-width, 1-height.</p>
     *
     * @param width  The width of the new BitmapLayer.
     * @param height The height of the new BitmapLayer.
     */
    public BitmapLayer(int width, int height, Bitmap.Config config) {
        super();
        // Sizes are clamped to at least 1, so width and height may differ from the arguments.
        this.width = Math.max(width, 1);
        this.height = Math.max(height, 1);
        this.config = config;

        // Only the first buffer is allocated here. The second is created on the first
        // beginDrawing.
        firstBitmap = Bitmap.createBitmap(this.width, this.height, this.config);

        currentBitmap = firstBitmap;

        setBitmap(firstBitmap);
    }

    /**
     * Call this method to begin drawing for this layer.
     * The method will block until the lock responsible for drawing is acquired.
     */
    public void beginDrawing() {
        try {
            // An interrupt while waiting falls back to an uninterruptible lock, so this always
            // returns holding the lock.
            lock.lockInterruptibly();
        } catch (InterruptedException e) {
            lock.lock();
        }

        secondBitmap = secondBitmap == null ? Bitmap.createBitmap(width, height, config) : secondBitmap;

        setBitmap(currentBitmap);

        // Every drawing pass starts from a fully transparent target.
        clearLayer();
    }

    /**
     * Call this method to end drawing for this layer.
     * This will unlock the lock responsible for drawing.
     * <p/>
     * NOTE: Ensure to always call this method. Otherwise you risk a dead locked.
     */
    public void endDrawing() {
        // Swaps targets, so getInactiveBitmap now returns the buffer just drawn.
        currentBitmap = currentBitmap == secondBitmap ? firstBitmap : secondBitmap;

        // This must run on the thread that called beginDrawing. ReentrantLock rejects unlock from
        // any other thread.
        lock.unlock();
    }

    /**
     * @param width  the width to match.
     * @param height the height to match.
     * @return true if the size of this layer matches the given width and height; false other wise.
     */
    public boolean matchesSize(int width, int height) {
        return this.width == width && this.height == height;
    }

    /**
     * @return the buffer bitmap that is not the current drawing target.
     */
    public Bitmap getInactiveBitmap() {
        return currentBitmap == secondBitmap ? firstBitmap : secondBitmap;
    }

    /**
     * Clears the current canvas.
     *
     * @return {@code this}; Useful for method chaining.
     */
    public BitmapLayer clearLayer() {
        // CLEAR mode zeroes every pixel regardless of the color argument.
        drawColor(0, PorterDuff.Mode.CLEAR);
        return this;
    }

    /**
     * Clean up this layer on finalize.
     *
     * @throws Throwable If an error occurs.
     */
    @Override
    protected void finalize() throws Throwable {
        // Only drops the references; the bitmaps are not recycled here.
        firstBitmap = null;
        secondBitmap = null;
        super.finalize();
    }

    /**
     * This class offers a thread safe access to a BitmapLayer.
     * <p>
     * This class creates and buffers bitmaps automatically.
     */
    public static final class ConcurrentLayer {
        /**
         * The bitmap layer.
         */

        private BitmapLayer layer;
        /**
         * The layer lock.
         */
        private final Lock lock;

        /**
         * The width of this layer.
         */
        public final int width;
        /**
         * The height of this layer.
         */
        public final int height;

        /**
         * Creates a new concurrent layer.
         *
         * @param width  the width of this layer.
         * @param height the height of this layer.
         * @param config THe format of the internally used bitmaps.
         */
        public ConcurrentLayer(int width, int height, Bitmap.Config config) {
            // These keep the raw arguments, while the inner layer clamps to at least 1.
            this.width = width;
            this.height = height;
            lock = new ReentrantLock();

            layer = new BitmapLayer(width, height, config);
        }

        /**
         * Lock the layer to make thread safe access possible.
         *
         * @return The locked layer.
         */
        public BitmapLayer lockLayer() {
            // This lock is separate from the layer's drawing lock. Each call needs a matching
            // unlockLayer on the same thread.
            lock.lock();
            return layer;
        }

        /**
         * Access the layer without locking it.
         * Use this method only inside a {@link #lockLayer} and a {@link #unlockLayer} scope.
         *
         * @return The unlocked layer.
         */
        public BitmapLayer getLayer() {
            return layer;
        }

        /**
         * Unlock a locked layer.
         */
        public void unlockLayer() {
            lock.unlock();
        }
    }
}
