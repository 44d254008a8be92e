// Stand-in for the jhub SDK's text helper applied to every shown string; the text is shown as given.
package net.melsafen.util;

public class SystemUtils {
    public static String a(String text) {
        return text;
    }
}
