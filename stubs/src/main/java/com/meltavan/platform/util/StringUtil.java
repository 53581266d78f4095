/* Stand-in for the platform's string helpers. */
package com.meltavan.platform.util;

public class StringUtil {

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }

    /** The items joined with the separator; a null item is empty. */
    public static String join(String[] items, char separator) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                b.append(separator);
            }
            b.append(items[i] == null ? "" : items[i]);
        }
        return b.toString();
    }

    /** The text cleaned for storing in one field: control characters (line breaks, tabs) left out. */
    public static String reasonClean(String s) {
        return s == null ? null : s.replaceAll("\\p{Cntrl}", "");
    }
}
