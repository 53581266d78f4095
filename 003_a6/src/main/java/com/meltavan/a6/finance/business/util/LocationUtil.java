package com.meltavan.a6.finance.business.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocationUtil {

	public static Pattern charPattern = Pattern.compile("[A-Z]+");

	public static Pattern numPattern = Pattern.compile("[0-9]+");

	public static String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	/**
	 * col.
	 * 
	 * @param text text
	 * 
	 * @return int
	 */
	public static int col(String text) {
		// Uses only the first run of capital letters; lowercase letters give 0. For example, "C5"
		// gives 3 and "AB5" gives 1 * 26 + 2 = 28.
		Matcher m = charPattern.matcher(text);
		if (m.find()) {
			String s = m.group();
			int length = s.length();
			int col = 0;
			for (int i = 0; i < length; i++) {

				char c = s.charAt(i);
				int n = chars.indexOf(c + "") + 1;
				col = col * 26 + n;
			}
			return col;
		}
		return 0;
	}

	/**
	 * row.
	 * 
	 * @param text text
	 * 
	 * @return int
	 */
	public static int row(String text) {
		// Takes the first digit run, so "C12" gives 12. No digits give 0, and a run beyond int
		// range throws.
		Matcher m = numPattern.matcher(text);
		if (m.find()) {
			String s = m.group();
			return Integer.valueOf(s);
		}
		return 0;
	}
}
