/* Stand-in for the platform's collection helpers. */
package com.meltavan.platform.util;

import java.util.Map;
import java.util.Collection;

public class CollectionUtil {

    public static boolean isBlankMap(Map map) {
        return map == null || map.isEmpty();
    }

    /** The value under key as text; "" when the map, the key or the value is missing. */
    public static String getStringFromMap(Map map, String key) {
        Object v = map == null ? null : map.get(key);
        return v == null ? "" : v.toString();
    }

    public static boolean isNotEmpty(Collection c) {
        return c != null && !c.isEmpty();
    }

    public static boolean isEmpty(Collection c) {
        return c == null || c.isEmpty();
    }

    /** The value under key as a number; 0 when the map, the key or the value is missing or blank. */
    public static java.math.BigDecimal getBigDecimal(Map map, String key) {
        Object v = map == null ? null : map.get(key);
        if (v == null || v.toString().trim().length() == 0) {
            return java.math.BigDecimal.ZERO;
        }
        return v instanceof java.math.BigDecimal ? (java.math.BigDecimal) v : new java.math.BigDecimal(v.toString().trim());
    }

    /** The value under key as a number; null when it is missing or blank. */
    public static Number getNumber(Map map, String key) {
        Object v = map == null ? null : map.get(key);
        if (v == null || v.toString().trim().length() == 0) {
            return null;
        }
        return v instanceof Number ? (Number) v : new java.math.BigDecimal(v.toString().trim());
    }

    /** The value under key as a date (text is read as yyyy-MM-dd); null when it is missing or blank. */
    public static java.util.Date getDate(Map map, String key) {
        Object v = map == null ? null : map.get(key);
        if (v instanceof java.util.Date) {
            return (java.util.Date) v;
        }
        if (v == null || v.toString().trim().length() < 10) {
            return null;
        }
        return java.sql.Date.valueOf(v.toString().trim().substring(0, 10));
    }

    /** The value under key as a flag ("true", "1", "y"); def when it is missing or blank. */
    public static boolean getBoolean(Map map, String key, boolean def) {
        Object v = map == null ? null : map.get(key);
        if (v == null || v.toString().trim().length() == 0) {
            return def;
        }
        String s = v.toString().trim();
        return "true".equalsIgnoreCase(s) || "1".equals(s) || "y".equalsIgnoreCase(s);
    }
}
