/*
 * Stand-in for the platform's preference cache: the value of a preference code, read from
 * AOS_PREF_VALUE through com.meltavan.aos.preference.common.Prefer. The stand-in keeps no copy in
 * memory, so every get reads the table and reLoad has nothing to refresh.
 */
package com.meltavan.platform.preference;

public class Prefer {

    public static String get(String code) {
        return com.meltavan.aos.preference.common.Prefer.get(code);
    }

    /** Refreshes the cached value of code; the stand-in reads the table on every get. */
    public static void reLoad(String code) {
    }
}
