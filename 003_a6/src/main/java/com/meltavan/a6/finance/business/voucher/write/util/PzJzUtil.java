/*
 * IsNull turns null or the text "null" into "", and Isull turns them into "0". Both ignore case
 * and surrounding spaces; Isull also trims other values.
 */
package com.meltavan.a6.finance.business.voucher.write.util;

public class PzJzUtil {

	public static String IsNull(Object txt) {
		if (txt == null)
			return "";
		if(txt.toString().trim().equalsIgnoreCase("null"))
			return "";
		else
			return txt.toString();
	}

	public static String Isull(Object txt)
	{
		if (txt == null)
			return "0";
		if (txt.toString().trim().equalsIgnoreCase("null"))
			return "0";
		else
			return txt.toString().trim();
	}
}
