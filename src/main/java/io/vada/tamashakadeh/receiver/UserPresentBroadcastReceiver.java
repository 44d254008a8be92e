/*
 * On each unlock (ACTION_USER_PRESENT), flips two named components depending on whether the
 * current time falls in a fixed date window, and, when the SURPRISE flag is set, replaces the
 * device wallpaper. The wallpaper path runs on a new thread: loadRandomCachedBitmap picks a large
 * file from the image loader's disk cache or a bundled asset, the bitmap is re-encoded, cropped by
 * cropToWallpaperRatio and set by applyWallpaper. Alongside it, DataManager.loadOneWallpaper
 * requests one wallpaper ordered by rate and hands its image URL to ImageLoader. ACTION_SCREEN_OFF
 * is only logged.
 */
package io.vada.tamashakadeh.receiver;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.vada.tamashakadeh.manager.DataManager;
import io.vada.tamashakadeh.model.Wallpaper;
import io.vada.tamashakadeh.util.DateRangeCheckerUtil;
import io.vada.tamashakadeh.util.ImageLoaderUtil;
import io.vada.tamashakadeh.util.PreferencesUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class UserPresentBroadcastReceiver extends BroadcastReceiver {
    /**
     * Set at the start of onReceive and read by the helpers and by the background thread, none of
     * which take a context of their own.
     */
    Context context;

    @Override
    public void onReceive(Context _context, Intent intent) {
        context = _context;
        Log.w("UserPresentReceiver", "" + intent.getAction());
        if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
            // Runs on every unlock, before the SURPRISE flag is checked and whatever its value.
            setComponentsEnabled(isInSurpriseWindow());
            // This try covers only starting the thread and issuing the load request; an exception
            // thrown inside run() on the new thread is not caught here.
            try {
                if (PreferencesUtil.getInstance(_context).getFlag("SURPRISE")) {
                    // Decoding, cropping and setBitmap happen off the thread that delivers the
                    // broadcast.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = loadRandomCachedBitmap();

                            // The cached bitmap is compressed to JPEG at quality 80 in memory and
                            // decoded again, and that freshly decoded copy is the one that gets
                            // cropped.
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                            byte[] byteArray = out.toByteArray();
                            Bitmap cropped = cropToWallpaperRatio(BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length));
                            UserPresentBroadcastReceiver.this.applyWallpaper(cropped, context);
                        }
                    }).start();

                    // The listener below ignores every outcome, so the loaded bitmap is never
                    // applied here. The call has an effect only through whatever the loader,
                    // configured by initImageLoaderWithMd5, keeps in its cache.
                    DataManager.loadOneWallpaper(context, DataManager.Order.ORDER_BY_RATE, new DataManager.OneWallpaperResult() {
                        @Override
                        public void onSuccess(Wallpaper wallpaper) {
                            ImageLoader.getInstance().loadImage(wallpaper.getImageOrigin(), ImageLoaderUtil.initImageLoaderWithMd5(context), new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String s, View view) {
                                }

                                @Override
                                public void onLoadingFailed(String s, View view, FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                                }

                                @Override
                                public void onLoadingCancelled(String s, View view) {

                                }
                            });
                        }

                        // A failed request is ignored; the wallpaper thread already started does
                        // not use its result.
                        @Override
                        public void onError(Exception e) {

                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            Log.w("UserPresentReceiver", "Device locked!");
        }
    }

    /**
     * Builds a new DateRangeCheckerUtil on each call and returns true only while the current time
     * lies between its two fixed bounds.
     */
    public boolean isInSurpriseWindow() {
        DateRangeCheckerUtil dateRangeChecker = new DateRangeCheckerUtil("18 Dec 2016 08:00", "22 Dec 2016 23:00");
        return dateRangeChecker.isInRange();
    }

    /**
     * Outside the window, feature_1 is enabled and feature_2 disabled on every call. Inside it,
     * the pair is swapped to feature_1 off and feature_2 on only when feature_1 is in its default
     * or enabled state. Example: the first unlock in the window with feature_1 at default disables
     * it and enables feature_2; the next unlock reads DISABLED, matches no case and changes
     * nothing.
     */
    public void setComponentsEnabled(boolean isEnabled) {
        PackageManager pm = context.getPackageManager();
        ComponentName cmpName = new ComponentName(context, "io.vada.tamashakadeh.feature_1");
        ComponentName cmpName2 = new ComponentName(context, "io.vada.tamashakadeh.feature_2");
        int state = pm.getComponentEnabledSetting(cmpName);

        // Passing !isEnabled to one component and isEnabled to the other keeps the two in opposite
        // states.
        if (!isEnabled) {
            setComponentEnabled(cmpName, !isEnabled, pm);
            setComponentEnabled(cmpName2, isEnabled, pm);
        } else {
            switch (state) {
                case PackageManager.COMPONENT_ENABLED_STATE_DEFAULT: {
                    setComponentEnabled(cmpName, !isEnabled, pm);
                    setComponentEnabled(cmpName2, isEnabled, pm);
                }
                break;
                case PackageManager.COMPONENT_ENABLED_STATE_ENABLED: {
                    setComponentEnabled(cmpName, !isEnabled, pm);
                    setComponentEnabled(cmpName2, isEnabled, pm);
                }
                break;
            }
        }
    }

    public void setComponentEnabled(ComponentName cmpName, boolean isEnabled, PackageManager pm) {
        // DONT_KILL_APP keeps the app's process running while the enabled state changes.
        pm.setComponentEnabledSetting(cmpName, isEnabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Reads the screen size from the default display and passes it to suggestDesiredDimensions
     * after the bitmap is set. An IOException from setBitmap skips both the offset and size calls
     * and is only logged.
     */
    public void applyWallpaper(Bitmap bitmap, Context context) {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowmanager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowmanager.getDefaultDisplay();
        display.getMetrics(dm);
        int height_pixels = dm.heightPixels;
        int width_pixels = dm.widthPixels;

        try {
            wallpaperManager.setBitmap(bitmap);
            wallpaperManager.setWallpaperOffsetSteps(0, 0);
            wallpaperManager.suggestDesiredDimensions(width_pixels, height_pixels);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses at random among files in the image loader's disk cache that are larger than 100000
     * bytes. The name test uses an empty suffix, which accepts every name, so size is the only
     * filter.
     */
    public Bitmap loadRandomCachedBitmap() {
        ImageLoaderUtil.initImageLoaderWithMd5(context);
        File[] files = ImageLoader.getInstance().getDiskCache().getDirectory().listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.getName().endsWith("") && file.length() > 100000;
            }
        });

        // When no large cached file exists, the bundled img_default.jpg asset is decoded and
        // returned; the stream is closed in finally even if decoding throws.
        if (files.length == 0) {
            try {
                InputStream inputStream = context.getAssets().open("img_default.jpg");
                try {
                    return BitmapFactory.decodeStream(inputStream);
                } finally {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Random rand = new Random();
        // nextInt(files.length) gives an index from 0 to length - 1; for example, 4 files yield
        // one of 0 to 3.
        File file = files[rand.nextInt(files.length)];

        return BitmapFactory.decodeFile(file.getPath());
    }

    /**
     * The target frame is as tall as the shorter source side and as wide as that value divided by
     * 1.777, truncated; extractThumbnail scales the source and crops it centered to that size.
     * Example: a 1920x1080 source gives smallestDim 1080 and a 607x1080 result.
     */
    public static Bitmap cropToWallpaperRatio(Bitmap src) {
        int smallestDim = Math.min(src.getWidth(), src.getHeight());
        return ThumbnailUtils.extractThumbnail(src, (int) (smallestDim / 1.777), smallestDim);
    }
}
