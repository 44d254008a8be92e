/*
 * Static helpers for comparing dot-separated version strings numerically and for reading or
 * writing a whole text file under a folder. The file helpers report failure by returning null or
 * false instead of throwing.
 */
package io.vada.hermes.core.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class HermesUtil {

    /**
     * Compares two dot-separated version strings.
     * @return -1, 0 or 1
     */
    public static Integer compareVersions(String str1, String str2) {
        String[] vals1 = str1.split("\\.");
        String[] vals2 = str2.split("\\.");
        int i = 0;
        // Skips leading segments that are textually equal; for "1.2.10" against "1.2.9" the loop
        // stops at i = 2.
        while (i < vals1.length && i < vals2.length && vals1[i].equals(vals2[i])) {
            i++;
        }
        // The first differing segment decides numerically, so 10 against 9 gives 1. If one string
        // runs out of segments first, the longer one is greater: "1.2" against "1.2.0" gives -1,
        // and equal strings give 0.
        if (i < vals1.length && i < vals2.length) {
            // Integer.valueOf throws NumberFormatException for a non-numeric segment, and that
            // exception reaches the caller.
            int diff = Integer.valueOf(vals1[i]).compareTo(Integer.valueOf(vals2[i]));
            return Integer.signum(diff);
        } else {
            return Integer.signum(vals1.length - vals2.length);
        }
    }

    public static String readFile(String folderPath, String fileName) {

        StringBuilder fileBuilder = new StringBuilder();
        try {
            File file = new File(folderPath, fileName);
            int charBufferSize = 1024 * 8;
            BufferedReader reader = new BufferedReader(new FileReader(file));
            char[] cbuf = new char[charBufferSize];
            while (true) {
                int readResult = reader.read(cbuf);
                if (readResult == -1) break;
                // Only the first readResult chars are appended, because past that count the buffer
                // still holds chars from the previous read.
                fileBuilder.append(String.valueOf(cbuf).substring(0, readResult));
            }
            reader.close();
            return fileBuilder.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean writeFile(String text, String folderPath, String fileName) {
        try {

            File file = new File(folderPath, fileName);
            // createNewFile does nothing if the file already exists, and FileWriter then truncates
            // it, so the text replaces any old content. A missing folder raises IOException and
            // the method returns false.
            file.createNewFile();
            FileWriter fw = new FileWriter(file);
            try {
                fw.write(text);
            } finally {
                fw.close();
            }
            return true;
        }
        catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
