/* Stand-in for the platform's collection helpers. */
package com.meltavan.platform.util;

import java.util.Map;

public class CollectionUtil {

    public static boolean isBlankMap(Map map) {
        return map == null || map.isEmpty();
    }

    /** The value under key as text; "" when the map, the key or the value is missing. */
    public static String getStringFromMap(Map map, String key) {
        Object v = map == null ? null : map.get(key);
        return v == null ? "" : v.toString();
    }
}
