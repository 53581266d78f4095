/*
 * Joins strings, or one column of row maps, with a delimiter, and turns null into an empty string.
 */
package com.meltavan.a6.finance.business.ca.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class StringUtil {
	public static String join(List<String> strList, String delim) {
		StringBuffer sb = new StringBuffer();
		for (String str : strList) {
			sb.append(str).append(delim);
		}
		if (sb.length() == 0) {
			return "";
		}
		// Every item is followed by delim, so the last delim is cut off: "a" and "b" with "," give
		// "a,b", and an empty list gives "".
		return sb.substring(0, sb.length() - delim.length());
	}

	public static String join(String[] strAry, String delim) {
		return join(Arrays.asList(strAry), delim);
	}

	public static String join(List<Map> mapList, String columnId, String delim) {
		List<String> strList = new ArrayList<String>();
		for (Map m : mapList) {
			// Each map needs a non-null value for columnId.
			strList.add(m.get(columnId).toString());
		}
		return join(strList, delim);
	}
	
	/**
	 * Object对象转为String
	 * @param o
	 * @return String 
	 */
	public static String getString(Object o){
		String retStr="";
		if(o!=null){
			retStr=o.toString();	
		}
		return retStr;
	}
}
