/*
 * Stores bitmaps in a DiskLruCache kept in a folder under the app's cache directory, keyed by the
 * MD5 hex of the caller's key. put compresses a bitmap into the entry's single value using the
 * configured format and quality, and get decodes it back. contains only checks that a snapshot
 * exists. If opening the cache fails, every method acts as if the cache were empty.
 */
package io.vada.hermes.core.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DiskLruCacheWrapper {

    private DiskLruCache cache;

    /**
     * An 8 KiB buffer size is used for both the write stream and the read stream.
     */
    private static int BUFFER_SIZE = 8*1024;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    private int quality = 70;

    /**
     * maxSize is the byte limit given to DiskLruCache, and quality is handed to Bitmap.compress,
     * which takes 0 to 100 and ignores it for lossless formats such as PNG.
     */
    public DiskLruCacheWrapper(Context context, String folderName, long maxSize,
                               Bitmap.CompressFormat compressFormat, int quality) {

        File cacheFile = getCacheFile(context, folderName);

        try {

            // Version 1 and one value per entry; that single value is index 0 in every read and
            // write. If opening fails, format and quality stay at JPEG and 70, and the wrapper
            // acts as an empty cache that stores nothing.
            cache = DiskLruCache.open(cacheFile, 1, 1, maxSize);

            this.compressFormat = compressFormat;
            this.quality = quality;

        } catch (IOException e) {
            e.printStackTrace();
        }
    }



    /**
     * Returns compress's result so that put commits only a value that was fully written; the
     * stream is closed in finally even if compress throws.
     */
    private boolean writeBitmap(Bitmap bitmap, DiskLruCache.Editor editor) throws IOException {

        OutputStream os = null;

        try {
            os = new BufferedOutputStream(editor.newOutputStream(0), BUFFER_SIZE);
            return bitmap.compress(compressFormat, quality, os);
        } finally {
            if (os != null) {
                os.close();
            }
        }
    }

    private File getCacheFile(Context context, String name){

        File dir = context.getCacheDir();
        String dirPath = dir.getPath();
        File cacheFile = new File(dirPath + File.separator + name);
        return cacheFile;
    }

    public void put(String key, Bitmap bitmap) {
        if (cache == null) {
            return;
        }

        String cacheKey = hashKey(key);
        DiskLruCache.Editor editor = null;

        try {
            // edit returns null while another editor is open on the same entry, so a put that
            // overlaps another edit of the same key is dropped without notice.
            editor = cache.edit(cacheKey);
            if (editor == null) {
                return;
            }

            if (writeBitmap(bitmap, editor)) {
                // The journal is flushed and the edit then committed; if compress reports failure,
                // the edit is aborted so no partial entry becomes readable.
                cache.flush();
                editor.commit();
            } else {
                editor.abort();
            }

        } catch (IOException e) {
            // An IO error aborts the edit, and any error from abort itself is swallowed, so put
            // never throws an IOException.
            try {
                if (editor != null) {
                    editor.abort();
                }
            } catch (IOException ignored) {
            }
        }

    }

    public Bitmap get(String key) {
        if (cache == null) {
            return null;
        }

        Bitmap bitmap = null;
        String cacheKey = hashKey(key);

        DiskLruCache.Snapshot snapshot = null;

        try {

            // Returns null if the key is absent or its first edit has not been committed yet.
            snapshot = cache.get(cacheKey);

            if (snapshot == null) {
                return bitmap;
            }

            final InputStream in = snapshot.getInputStream(0);
            if (in != null) {
                final BufferedInputStream buffIn = new BufferedInputStream(in, BUFFER_SIZE);
                // decodeStream returns null if the stored bytes do not decode, so get can return
                // null even when contains is true.
                bitmap = BitmapFactory.decodeStream(buffIn);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the snapshot releases its streams; the decoded bitmap does not depend on the
            // snapshot.
            if (snapshot != null) {
                snapshot.close();
            }
        }

        return bitmap;
    }

    public boolean contains(String key) {
        if (cache == null) {
            return false;
        }

        String cacheKey = hashKey(key);

        boolean contained = false;

        DiskLruCache.Snapshot snapshot = null;

        try {
            snapshot = cache.get(cacheKey);
            contained = snapshot != null;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (snapshot != null) {
                snapshot.close();
            }
        }

        return contained;

    }

    private static String hashKey(String key) {
        String cacheKey;

        // A null key maps to the literal "null", so put(null, b) and get(null) share one entry,
        // separate from the MD5 of the string "null".
        if (key == null) {
            cacheKey = "null";
        } else {

            try {
                MessageDigest mDigest = MessageDigest.getInstance("MD5");
                mDigest.update(key.getBytes());
                // The 16 digest bytes become 32 lowercase hex characters, which fit DiskLruCache's
                // rule that keys use only lowercase letters, digits, '_' and '-'.
                cacheKey = bytesToHex(mDigest.digest());

            } catch (NoSuchAlgorithmException e) {
                // This fallback key can start with '-', as in "-123", which is still allowed.
                cacheKey = String.valueOf(key.hashCode());
            }
        }

        return cacheKey;
    }

    private static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking turns a signed byte such as -1 into 255, giving "ff"; a byte of 10 gives
            // "a", which is padded to "0a" so that every byte takes two characters.
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }
}
