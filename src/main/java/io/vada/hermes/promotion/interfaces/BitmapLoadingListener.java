/*
 * Callbacks for loading a bitmap by URL: success with the bitmap, or failure with its cause.
 */
package io.vada.hermes.promotion.interfaces;

import android.graphics.Bitmap;

public interface BitmapLoadingListener {

    void onBitmapLoaded(String url, Bitmap bitmap);

    void onBitmapFailed(String url, Exception e);


}
