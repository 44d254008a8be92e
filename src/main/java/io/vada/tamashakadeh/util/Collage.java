/*
 * createCollage gathers the URLs on the caller's thread. A worker thread then loads each image
 * synchronously and draws it into its quarter of a 512 x 512 bitmap.
 */
package io.vada.tamashakadeh.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.vada.tamashakadeh.model.Category;

import java.util.ArrayList;

/**
 * Builds one picture out of the first four category images, in a 2 x 2 grid, on a background
 * thread. The image loader must already be initialised (ImageLoaderUtil).
 */
public class Collage {
    private static final int TILE = 256;

    public void createCollage(final ArrayList<Category> categories, final CollageInterface collageInterface) {
        final ArrayList<String> urls = new ArrayList<>();
        for (Category category : categories) {
            // Categories without an icon are skipped; fewer than four icons leave the remaining
            // cells transparent.
            if (!TextUtils.isEmpty(category.getIcon()) && urls.size() < 4) {
                urls.add(category.getIcon());
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap collage = Bitmap.createBitmap(TILE * 2, TILE * 2, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(collage);
                for (int i = 0; i < urls.size(); i++) {
                    Bitmap tile = ImageLoader.getInstance().loadImageSync(urls.get(i));
                    if (tile != null) {
                        // Cells fill left to right, then top to bottom: i = 3 gives left 256, top
                        // 256.
                        int left = (i % 2) * TILE;
                        int top = (i / 2) * TILE;
                        // A null source rect draws the whole tile, scaled to fill the 256-pixel
                        // cell.
                        canvas.drawBitmap(tile, null, new Rect(left, top, left + TILE, top + TILE), null);
                    }
                }
                // Called on the worker thread, so callers must switch to the main thread before
                // touching views. A tile that failed to load leaves its cell empty.
                collageInterface.onCollageReady(collage);
            }
        }).start();
    }

    /**
     * Readies a bitmap for a category row; the row's ImageView crops and scales it, so it is
     * returned as it is.
     */
    public static Bitmap prepareBitmap(Bitmap bitmap) {
        return bitmap;
    }

    public interface CollageInterface {
        void onCollageReady(Bitmap b);
    }
}
