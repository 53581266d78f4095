package com.meltavan.u3Voucher.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Values of a map as String or Date.
 */
public class CollectionUtil {

	/** The value under key as text; null when it is missing. */
	public static String getString(Map map, String key) {
		Object value = map.get(key);
		return value == null ? null : value.toString();
	}

	/** The value under key as a Date: a Date as it is, text read as yyyy-MM-dd; null when missing or blank. */
	public static Date getDate(Map map, String key) {
		Object value = map.get(key);
		if (value == null || value instanceof Date) {
			return (Date) value;
		}
		String text = value.toString().trim();
		if (text.length() == 0) {
			return null;
		}
		try {
			return new SimpleDateFormat("yyyy-MM-dd").parse(text);
		} catch (ParseException e) {
			throw new IllegalArgumentException("not a date: " + text, e);
		}
	}
}
