/*
 * Orders report rows by comparing their "period" values as plain strings, so periods need
 * fixed-width formatting.
 */
package com.meltavan.a6.finance.ca.report;

import java.util.Comparator;
import java.util.Map;

/**
 * 按期间排序
 */
class ListSorter implements Comparator<Map> {

	public int compare(Map map1, Map map2) {
		return map1.get("period").toString().compareTo(map2.get("period").toString());
	}

}
