/*
 * Turns a numeric string into a BigDecimal, with blank input becoming 0.00.
 */
package com.meltavan.a6.finance.business.voucher.util;

import java.math.BigDecimal;

public class MathmaticUtil {

	public static BigDecimal getBigDecimal(String str) {
		// A null string throws NullPointerException here; non-numeric text throws
		// NumberFormatException in the constructor.
		str = str.trim();
		if (str.length() == 0) { // 如果值为空，则置为默认值:0.00
			str = "0.00";
		}
		return new BigDecimal(str);
	}
}
