/*
 * Holds one process-wide DiskLruCache, opened through DiskLruCacheHelper, and forwards object and
 * string reads and writes to it. The first getInstance call creates the instance and opens the
 * cache; later calls return that instance and ignore their context.
 */
package io.vada.tamashakadeh.manager;

import android.content.Context;

import com.jakewharton.disklrucache.DiskLruCache;

import io.vada.tamashakadeh.helper.DiskLruCacheHelper;

public class CacheManager {
    private static CacheManager instance;
    private static DiskLruCache cache;

    public static CacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new CacheManager(context);
        }
        return instance;
    }

    private CacheManager(Context context) {
        initCache(context);
    }

    public void initCache(Context context) {
        // The full internal cache path is passed as the subdirectory name, so getDiskCacheDir
        // nests a directory named by that whole path under the cache root it chooses.
        this.cache = DiskLruCacheHelper.openCache(context, context.getCacheDir().getPath());
    }

    public Object putObject(Object object, String key) {
       // Returns DiskLruCacheHelper's boolean result, boxed.
       return DiskLruCacheHelper.putObject(this.cache, object, key);
    }

    public Object getObject(String key) {
        return DiskLruCacheHelper.getObject(this.cache, key);
    }

    public String getString(String key) {
        return DiskLruCacheHelper.getString(this.cache, key);
    }

    /**
     * Returns value whether or not the write succeeded.
     */
    public String putString(String key, String value) {
        DiskLruCacheHelper.putString(this.cache, value, key);
        return value;
    }
}
