/*
 * Formats dates, and measures string width where characters 0 to 127 count as 1 and all others as
 * 2.
 */
package com.meltavan.a6.finance.business.voucher.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Tools {
	
	public static String formatDate(Date date_input, String rDateFormat){

		SimpleDateFormat formatter = new SimpleDateFormat(rDateFormat);
	    formatter.setLenient(false);
		
		String rtnValue = null;
		try{
			rtnValue = formatter.format(date_input);
			return rtnValue;
		}catch(Exception e){
			// A null date makes format throw, which is caught here and turned into null. The
			// pattern is checked earlier, outside the try.
			return null;
		}
	}
	
	public static int getStringCharLengh(String s) {
		int rtn = 0;
		if (s == null || s.length() == 0) {
			return rtn;
		}
		char[] cs = s.toCharArray();
		for (char c : cs) {
			rtn += Tools.getCharLength(c);
		}
		return rtn;
	}

	public static int getCharLength(char c) {
		char k = 128;
		// c / 128 is 0 exactly when c is below 128, e.g. 'A' (65) counts 1 and any char of 128 or
		// above counts 2.
		if (c / k == 0) {
			return 1;
		}
		return 2;
	}
}
