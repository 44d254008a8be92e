/*
 * Downloads an image through the shared Universal Image Loader and keeps a named copy beside the
 * loader's disk cache. The loader fetches and caches the file. On completion the cached file is
 * looked up by the same cleaned URL and copied with Util.copyFile, and progress, success or
 * failure are passed on through the DownloadComplete callback.
 */
package io.vada.tamashakadeh.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import io.vada.tamashakadeh.util.ImageLoaderUtil;
import io.vada.tamashakadeh.util.Util;

import java.io.File;

public class TamashakadehDownloadManager {

    /**
     * Loads url through ImageLoader, then copies the disk-cached file to fileName in the same
     * cache directory and reports the copy's path. A load failure is reported through fail;
     * cancellation produces no callback. If the image is not in the disk cache after loading,
     * nothing is reported either.
     */
    public static void downloadImage(Context context, String url, final DownloadComplete callback, final String fileName) {
        Uri parsedUrl = Uri.parse(url);
        final String parsedString = parsedUrl.toString().replace("\\", "");

        ImageLoader.getInstance().loadImage(parsedString, null, ImageLoaderUtil.initImageLoaderWithMd5(context), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                callback.fail(parsedString);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                if (ImageLoader.getInstance().getDiskCache().get(parsedString) != null) {
                    File sourceFile = new File(ImageLoader.getInstance().getDiskCache().get(parsedString).getPath());
                    // The copy is written into the disk cache directory itself, under fileName,
                    // next to the loader's own cache files.
                    File destFile = new File(ImageLoader.getInstance().getDiskCache().getDirectory() + "/" + fileName);

                    if (Util.copyFile(sourceFile, destFile, false)) {
                        callback.onComplete(parsedString, destFile.getPath());
                    } else {
                        callback.fail(parsedString);
                    }
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {

                // Progress is reported as a whole percentage, and as 0 when the total size is
                // unknown or zero; for example, 1,500 of 3,000 bytes gives 50.
                int percent = total > 0 ? current * 100 / total : 0;
                callback.onProgress(percent);
            }
        });
    }


    /**
     * onComplete gets the cleaned URL and the path of the copied file; fail gets the cleaned URL.
     */
    public interface DownloadComplete {
        void onComplete(String url, String path);
        void fail(String url);
        void onProgress(int progress);
    }
}
