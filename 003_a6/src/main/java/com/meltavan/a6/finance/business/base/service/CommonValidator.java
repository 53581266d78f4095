/*
 * Rejects strings containing a quote, angle bracket or ampersand; an empty string also fails the
 * whole-string match.
 */
package com.meltavan.a6.finance.business.base.service;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 主要做一些数据安全验证
 */
public class CommonValidator {
	/**
	 * 检查传递值是否包含特殊字符串
	 */
	public static boolean isValid(String s) {
		Pattern pattern = Pattern.compile("[^'<>&]+");
		Matcher matcher = pattern.matcher(s);
		return matcher.matches();
	}
}
