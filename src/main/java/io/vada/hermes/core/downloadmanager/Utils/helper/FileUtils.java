/*
 * Static java.io.File helpers: a recursive folder delete, and existence-checked lookups that give
 * null or 0 for a missing path.
 */
package io.vada.hermes.core.downloadmanager.Utils.helper;

import java.io.File;

public class FileUtils {

    public static void deleteDirectory(String path) {
        delete(new File(path));
    }

    /**
     * Children are deleted before the folder itself, because a folder that still has entries can't
     * be removed; listFiles is null for a plain file, which ends the recursion.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    public static File findFile(String path) {
        File file = new File(path);
        return file.exists() ? file : null;
    }

    public static long getFileSize(String folder, String fileName) {
        File file = new File(folder, fileName);
        return file.exists() ? file.length() : 0;
    }
}
