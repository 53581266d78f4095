/*
 * Reads a map value as text without failing on nulls. A null map, a missing key or a null value
 * gives the default; anything else gives the value's toString().
 */
package com.meltavan.a6.finance.business.util;

import java.util.Map;

/**
 * Map 取值
 */
public class MapUtil {

	/** 值的文本；map 或值为空时为 null */
	public static String getString(Map map, String key) {
		return getString(map, key, null);
	}

	/** 值的文本；map 或值为空时为 defaultValue */
	public static String getString(Map map, String key, String defaultValue) {
		// An empty string is a real value here and is returned as is, not replaced by the default.
		Object value = map == null ? null : map.get(key);
		return value == null ? defaultValue : value.toString();
	}
}
