/*
 * Orders row maps by imonth compared as integers; a row without imonth yields an empty string,
 * which new Integer rejects with NumberFormatException.
 */
package com.meltavan.a6.finance.ca.print;

import java.util.Comparator;
import java.util.Map;

/**
 * 按会计月升序排序
 */
class ListSorter implements Comparator<Map> {
    public int compare(Map m1, Map m2) {
       
    	String month1 = (m1.get("imonth") == null) ? "" : m1.get("imonth")
		.toString();
    	String month2 = (m2.get("imonth") == null) ? "" : m2.get("imonth")
		.toString();
       return new Integer(month1).compareTo(new Integer(month2));
    }
}
