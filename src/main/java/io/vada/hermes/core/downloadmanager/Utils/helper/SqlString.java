/*
 * Turns an int into its decimal text, so 42 becomes "42".
 */
package io.vada.hermes.core.downloadmanager.Utils.helper;

public class SqlString {

    public static String escape(int value) {
        return String.valueOf(value);
    }
}
