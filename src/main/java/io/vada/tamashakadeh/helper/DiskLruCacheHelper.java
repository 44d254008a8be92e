/*
 * Stores strings and serialized objects in a DiskLruCache that holds one value per entry, and
 * works out where that cache lives on disk. openCache places the cache in a subdirectory of the
 * external cache directory when that storage is mounted and non-removable, and of the internal one
 * otherwise. It tags the cache with the app version code. putString and getString pass their key
 * through hashKey, an MD5 hex digest, while putObject and getObject use the key as given, so a
 * value can only be read back by the pair that wrote it. Failures are printed and returned as
 * false or null rather than thrown.
 */
package io.vada.tamashakadeh.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;

public class DiskLruCacheHelper {

    private static ExecutorService executor = null;

    /**
     * Returns null when the library cannot open the directory, which is why each put and get
     * method checks for a null cache. A value count of 1 means every entry holds exactly one
     * stream, at index 0.
     */
    public static DiskLruCache openCache(Context context, String key, long size) {
        DiskLruCache diskLruCache = null;
        try {
            diskLruCache = DiskLruCache.open(getDiskCacheDir(key, context), getAppVersionCode(context), 1, size);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return diskLruCache;
    }

    public static DiskLruCache openCache(Context context, String key) {
        // The default limit is 10 × 1024 × 1024 = 10,485,760 bytes.
        return openCache(context, key, 10 * 1024 * 1024);
    }

    /**
     * Returns true only after the write is committed. A null cache, a null or empty key or value,
     * an entry already being edited (edit returns null) or an I/O failure each give false.
     */
    public static boolean putString(DiskLruCache cache, String value, String key) {
        if (cache != null && value != null && key != null && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            try {
                DiskLruCache.Editor e = cache.edit(hashKey(key));
                if (e != null) {
                    try {
                        try (OutputStream os = e.newOutputStream(0)) {
                            // getBytes uses the platform default charset, and getString relies on
                            // the same charset when it decodes.
                            os.write(value.getBytes());
                            os.flush();
                        }
                        e.commit();
                        return true;
                    } finally {
                        // A failed edit is aborted so that the key can be edited again.
                        e.abortUnlessCommitted();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * The object is written with Java serialization, so it must be Serializable; if it is not,
     * writeObject throws an IOException and the method returns false. The key is not hashed, so it
     * must already be one the library accepts.
     */
    public static boolean putObject(DiskLruCache cache, Object object, String key) {
        if (cache != null && object != null) {
            try {
                DiskLruCache.Editor e = cache.edit(key);
                if (e != null) {
                    try {
                        try (OutputStream os = e.newOutputStream(0);
                             ObjectOutputStream objectOutputStream = new ObjectOutputStream(os)) {
                            objectOutputStream.writeObject(object);
                        }
                        e.commit();
                        return true;
                    } finally {
                        e.abortUnlessCommitted();
                    }
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Reads back what putObject wrote under the same raw key. Any failure, including a missing
     * class or corrupt data, yields null, the same as a missing entry.
     */
    public static Object getObject(DiskLruCache cache, String key) {
        Object object = null;
        if (cache != null && key != null) {
            try (DiskLruCache.Snapshot snapshot = cache.get(key)) {
                if (snapshot != null) {
                    InputStream is = snapshot.getInputStream(0);
                    ObjectInputStream inputStream = new ObjectInputStream(is);
                    object = inputStream.readObject();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return object;
    }

    public static String getString(DiskLruCache cache, String key) {
        String string = null;
        if (cache != null && key != null && !TextUtils.isEmpty(key)) {
            // Hashing here mirrors putString, so the same plain key finds the entry.
            key = hashKey(key);
            try (DiskLruCache.Snapshot snapshot = cache.get(key)) {
                if (snapshot != null) {
                    InputStream is = snapshot.getInputStream(0);
                    // 2048 is only a sizing hint; the buffer grows as needed. The bytes are decoded
                    // once at the end, so a character split across two reads stays whole.
                    ByteArrayOutputStream result = new ByteArrayOutputStream(2048);
                    byte[] buf = new byte[1024];
                    int n;

                    while ((n = is.read(buf)) != -1) {
                        result.write(buf, 0, n);
                    }
                    string = result.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return string;
    }

    /**
     * Uses internal cache storage when external storage is absent or removable, or when
     * getExternalCacheDir returns null. uniqueName is appended as a child directory, which is
     * created if missing; the result of mkdirs is not checked.
     */
    public static File getDiskCacheDir(String uniqueName, Context context) {
        String cachePath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && !Environment.isExternalStorageRemovable()) {
            cachePath = getExternalCachePath(context);
            if (cachePath == null)
                cachePath = getInternalCachePath(context);
        } else {
            cachePath = getInternalCachePath(context);
        }
        File cacheDir = new File(cachePath, uniqueName);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    /**
     * Returns 1 if the package cannot be looked up. openCache passes this value as the cache
     * version, so a new version code makes the library discard the old entries and start a fresh
     * cache.
     */
    public static int getAppVersionCode(Context context) {
        PackageManager pm = context.getPackageManager();
        int versionCode = 1;
        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Produces the 32-character lowercase hex MD5 digest of the key's default-charset bytes. If
     * MD5 is unavailable, it uses the decimal String.hashCode instead, which can start with a
     * minus sign.
     */
    public static String hashKey(String key) {
        String cacheKey;
        try {
            final MessageDigest mDigest = MessageDigest.getInstance("md5");
            mDigest.update(key.getBytes());
            cacheKey = bytesToHexString(mDigest.digest());

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            cacheKey = String.valueOf(key.hashCode());
        }

        return cacheKey;
    }

    /**
     * Masking with 0xFF maps a negative byte into 0..255, and a single hex digit gets a leading
     * zero so each byte is two characters. For example, byte -1 becomes 255, written "ff", and
     * byte 10 becomes "a", written "0a".
     */
    private static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * Returns null when the external cache directory is unavailable, and getDiskCacheDir then uses
     * internal storage.
     */
    private static String getExternalCachePath(Context context) {
        String path;
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            path = null;
        } else {
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            path = cacheDir.getPath();
        }
        return path;
    }

    private static String getInternalCachePath(Context context) {
        File cacheDir = context.getCacheDir();
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir.getPath();
    }
}
