/*
 * Every public setup entry point goes through the shared configuration, guarded by isInited.
 * Whichever runs first in a process fixes the loader's configuration, and later calls only build
 * fresh display options. The cache helpers check isInited as well and return quietly otherwise.
 */
package io.vada.tamashakadeh.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/**
 * Sets up the shared Universal Image Loader once (screens may destroy it; the next call sets it up
 * again) and hands out the display options the screens use. Disk cache file names are MD5 hashes of
 * the URLs.
 */
public class ImageLoaderUtil {

    /**
     * Discards the returned options; use it when only initialisation is needed.
     */
    public static void init(Context context) {
        initImageLoaderWithMd5(context);
    }

    /**
     * Initialises the loader with an MD5-named disk cache if it is not initialised yet, and returns
     * options caching in memory and on disk.
     */
    public static DisplayImageOptions initImageLoaderWithMd5(Context context) {
        // A loader destroyed by a screen reports not inited, so the next call here configures it
        // anew.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(configuration(context).build());
        }
        return getOptions();
    }

    public static DisplayImageOptions getDisplayOptions(Context context) {
        return initImageLoaderWithMd5(context);
    }

    /**
     * Like initImageLoaderWithMd5, with an LRU memory cache of an eighth of the heap.
     */
    public static DisplayImageOptions initImageLoaderWithLru(Context context) {
        // If the MD5 variant initialised the loader first, this LRU memory cache is never applied.
        if (!ImageLoader.getInstance().isInited()) {
            // The cache gets an eighth of the heap limit: with a 256 MB limit it holds up to 32
            // MB.
            ImageLoader.getInstance().init(configuration(context)
                    .memoryCache(new LruMemoryCache((int) (Runtime.getRuntime().maxMemory() / 8)))
                    .build());
        }
        return getOptions();
    }

    /**
     * MD5-named files in an LRU disk cache of 60 Mb, whose get() is null until an image is cached;
     * display calls without options cache on disk too.
     */
    private static ImageLoaderConfiguration.Builder configuration(Context context) {
        // The application context keeps the loader from holding on to an activity. The disk cache
        // size works out to 60 * 1024 * 1024 = 62,914,560 bytes.
        return new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(60 * 1024 * 1024)
                .defaultDisplayImageOptions(getOptions());
    }

    private static DisplayImageOptions getOptions() {
        // RGB_565 uses two bytes per pixel and has no alpha channel, so transparent images lose
        // their transparency.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Empties the memory and disk caches; does nothing before the loader is initialised.
     */
    public static void clearCaches() {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().clearDiskCache();
        }
    }

    /**
     * Size of the files in the disk cache folder in whole megabytes (0 before initialisation).
     */
    public static long getDiskCacheSizeMb() {
        if (!ImageLoader.getInstance().isInited()) {
            return 0;
        }
        long bytes = 0;
        // Only files directly inside the cache folder are summed; listFiles returns null when the
        // folder cannot be read, which gives 0 bytes.
        File[] files = ImageLoader.getInstance().getDiskCache().getDirectory().listFiles();
        if (files != null) {
            for (File file : files) {
                bytes += file.length();
            }
        }
        return StorageUtil.bytesToMegabytes(bytes);
    }
}
