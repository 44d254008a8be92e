/*
 * Reports free and total bytes of the data partition through `StatFs`, and converts bytes to whole
 * mebibytes. From API 18 it uses the long-returning getters; on older levels it casts the int
 * getters to long before multiplying.
 */
package io.vada.tamashakadeh.util;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

public class StorageUtil {


    public static long getAvailableBytes(){
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long bytesAvailable;
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
        }
        else {
            // The cast comes before the multiply so the product is computed as a long: 4096 ×
            // 1,000,000 blocks would overflow int.
            bytesAvailable = (long) stat.getBlockSize() * stat.getAvailableBlocks();
        }
        return bytesAvailable;
    }

    public static long getTotalBytes(){
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long bytesTotal;
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            bytesTotal = stat.getBlockSizeLong() * stat.getBlockCountLong();
        }
        else {
            bytesTotal = (long) stat.getBlockSize() * stat.getBlockCount();
        }
        return bytesTotal;
    }

    public static long bytesToMegabytes(long bytes){
        // Divides by 1024 × 1024 and truncates, so 1,572,864 bytes gives 1.
        return bytes/1048576;


    }
}
