/*
 * A standalone timing check: it builds two lists of 10000 maps each, merges and sorts them by
 * dDate text plus type, printing the current time around each step, then prints every row.
 */
package com.meltavan.a6.finance.ca.corpstatement;

import com.meltavan.u3Common.busutil.DateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Test {
	public static void main(String[] args) {
		List<Map> list = new ArrayList<Map>();
		flushData(list,"1");
		ArrayList<Map> list2 = new ArrayList<Map>();
		flushData(list2,"2");
		System.out.println("1:"+ DateUtil.getCurrTime());
		list.addAll(list2);
		System.out.println("1:"+ DateUtil.getCurrTime());
		System.out.println("2:"+ DateUtil.getCurrTime());
		Collections.sort(list, new Comparator<Map>() {
			@Override
			public int compare(Map o1, Map o2) {
				// Keys compare as text, so dDate 10 with type 1 gives "101", which sorts before
				// dDate 9 with type 2, "92".
				String dDate1 = o1.get("dDate").toString();
				String dDate2 = o2.get("dDate").toString();

				String type1 = o1.get("type").toString();
				String type2 = o2.get("type").toString();
				String key1 = dDate1 + type1;
				String key2 = dDate2 + type2;
				return key1.compareTo(key2);
			}
		});
		System.out.println("2:"+ DateUtil.getCurrTime());
		for (Map r : list) {
			System.out.println(r);
		}
	}

	private static void flushData(List<Map> list,String type) {
		for(int i = 0;i<10000;i++){
			Map m1 = new HashMap();
			// An Integer is stored here; the comparator turns it into text with toString.
			m1.put("dDate", i);
			m1.put("type", type);
			list.add(m1);
		}
	}


}
