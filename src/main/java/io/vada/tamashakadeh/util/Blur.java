/*
 * stackBlur does the scaling and the pixel copies once. boxBlur runs one sliding-window average
 * along every row or column, and serves both directions by swapping length and stride.
 */
package io.vada.tamashakadeh.util;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap: scales it by scale, then runs two horizontal and vertical box-blur passes of the
 * given radius over its pixels (close to a Gaussian blur). Returns a new bitmap; src is untouched.
 */
public class Blur {

    public static Bitmap stackBlur(Bitmap src, float scale, int radius) {
        // Example: a 1000 x 600 source at scale 0.1 becomes 100 x 60; Math.max keeps a tiny result
        // at least 1 pixel per side.
        int width = Math.max(1, Math.round(src.getWidth() * scale));
        int height = Math.max(1, Math.round(src.getHeight() * scale));
        // The copy is mutable ARGB_8888, so setPixels can write back and each int holds alpha and
        // RGB in known positions.
        Bitmap bitmap = Bitmap.createScaledBitmap(src, width, height, false).copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, buffer, width, height, radius, 1, width);
            // Rows go from pixels to buffer and columns from buffer back to pixels, so each pass
            // ends with the result in pixels.
            boxBlur(buffer, pixels, height, width, radius, width, 1);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Averages each pixel of every line with its radius neighbours (edges repeated). step moves along
     * a line, lineStep from one line to the next.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                // Edge clamping repeats the first pixel: radius 2 sums pixels 0, 0, 0, 1, 2 for a
                // window of 5.
                int p = in[start + Math.min(Math.max(i, 0), length - 1) * step];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                // After pixel i is written the window slides: pixel i - radius leaves and pixel i
                // + radius + 1 enters, both clamped, so each pixel costs constant work.
                int leaving = in[start + Math.max(i - radius, 0) * step];
                int entering = in[start + Math.min(i + radius + 1, length - 1) * step];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                b += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }
}
