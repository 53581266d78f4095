/*
 * Static helpers over lists of row maps keyed by column name: summing a numeric column, filtering
 * rows, extracting one column, swapping two entries, and merging runs of rows that share a key
 * into one row with summed columns. filter, extract and groupByKey return new lists, while
 * reverseMapKey changes the map it is given.
 */
package com.meltavan.a6.finance.business.ca.util;

import com.meltavan.platform.util.NoCaseProxyMap;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;

public class CollectionUtil {
	
	/**
	 * A null or empty list gives 0, and null or empty rows are skipped, so rows holding 1.5, null
	 * and 2 sum to 3.5.
	 */
	public static BigDecimal getSum(List<Map> list, String columnId) {
		BigDecimal sum = getBigDecimal(0);
		if(list == null || list.isEmpty()) {
			return sum;
		}
		for(Map m : list) {
			if(m == null || m.isEmpty()) {
				continue;
			}
			BigDecimal b = getBigDecimal(m.get(columnId));
			sum = sum.add(b);
		}
		return sum;
	}
	
	/**
	 * Swaps the values stored under two keys; a key that was absent ends up mapped to null.
	 */
	public static void reverseMapKey(Map map,Object key1,Object key2) {
		Object temp=map.get(key1);
		map.put(key1, map.get(key2));
		map.put(key2, temp);
	}
	
	/**
	 * Adds absolute values, so -3 and 2 give 5 rather than -1.
	 */
	public static BigDecimal getAbsSum(List<Map> list, String columnId) {
		BigDecimal sum = getBigDecimal(0);
		if(list == null || list.isEmpty()) {
			return sum;
		}
		for(Map m : list) {
			if(m == null || m.isEmpty()) {
				continue;
			}
			BigDecimal b = getBigDecimal(m.get(columnId)).abs();
			sum = sum.add(b);
		}
		return sum;
	}
	
	public static BigDecimal getBigDecimal(Object object) {
		// Null becomes "0" and anything else its toString, so empty or non-numeric text makes the
		// BigDecimal constructor throw NumberFormatException.
		String acount = ObjectUtils.toString(object, "0");
		return new BigDecimal(acount);
	}
	
	public static List<Map> filter(List<Map> list, String columnId, String matchValue) {
		List<Map> matchList = new ArrayList<Map>();
		for(Map m : list) {
			// A value equal to matchValue in meaning but not a String, such as Integer 1 against
			// "1", does not match.
			if(matchValue.equals(m.get(columnId))) {
				matchList.add(m);
			}
		}
		return matchList;
	}
	
	public static List<String> extract(List<Map> list, String columnId) {
		List<String> strList = new ArrayList<String>();
		if(list!=null){
			for(Map m : list) {
				// Each row needs a non-null value for columnId.
				strList.add(m.get(columnId).toString());
			}
		}
		
		return strList;
	}
	
	public static String[] toStringArray(List list) {
        int i = 0;
		String[] ary= new String[list.size()];
        for (Object o : list) {
            ary[i++] = (null == o) ? "" : o.toString();
        }        
        return ary;
    }
	
	/**
	 * Only adjacent rows merge, because each row is compared with the current group, so the input
	 * must be sorted by groupKey: keys 1,1,2 give two groups and 1,2,1 give three. Other columns
	 * keep the values of the group's first row.
	 */
	public static List<Map> groupByKey(List<Map> list,String groupKey, String ...sumKeys){
		List<Map> rtnList = new ArrayList<Map>();
		boolean flag =true;
		if (list==null){
			return rtnList;
		}else if(list.size()==0){
			return rtnList;
		}else{
			Map m=list.get(0);
			Map sumMap = new NoCaseProxyMap(m);
			if(list.size()>1){
				for(int i=1;i< list.size();i++){
					String sumGroupValue = sumMap.get(groupKey).toString();
					m = list.get(i);
					String groupValue = m.get(groupKey).toString();
					if(sumGroupValue.equals(groupValue)){
						for(String sumKey : sumKeys){
							BigDecimal sumValue = new BigDecimal(sumMap.get(sumKey).toString());
							BigDecimal value = new BigDecimal(m.get(sumKey).toString());
							sumMap.put(sumKey, sumValue.add(value));
						}
					}else{
						rtnList.add(sumMap);
						// Later groups start as a HashMap copy of their first row, so summing
						// never changes that row.
						sumMap = new HashMap();
						sumMap.putAll(m);
					}
				}
			}
			rtnList.add(sumMap);
		}
		return rtnList;
	}
	

	/**
	 * The sample keys run 1,2,1,2 with no equal neighbours, so four groups print with their values
	 * unchanged.
	 */
	public static void main(String[] args) throws Exception {
		List<Map> list = new ArrayList<Map>();
		Map m = new HashMap();
		m.put("cAccountGUID", "1");
		m.put("debit", "1");
		m.put("credit", "1");
		m.put("currency", "rr");
		list.add(m);
		m = new HashMap();
		m.put("cAccountGUID", "2");
		m.put("debit", "2");
		m.put("credit", "3");
		m.put("currency", "rr");
		list.add(m);
		m = new HashMap();
		m.put("cAccountGUID", "1");
		m.put("debit", "2");
		m.put("credit", "3");
		m.put("currency", "rmb");
		list.add(m);
		m = new HashMap();
		m.put("cAccountGUID", "2");
		m.put("debit", "44");
		m.put("credit", "55");
		m.put("currency", "rmb");
		list.add(m);
		
		List<Map> groupList = CollectionUtil.groupByKey(list,"cAccountGUID","debit","credit");
		for(Map groupMap:groupList){
			System.out.println("group" + (groupList.indexOf(groupMap) + 1) + ":");
			System.out.print(groupMap.get("cAccountGUID"));
			System.out.print(";");
			System.out.print(groupMap.get("currency"));
			System.out.print(";");
			System.out.print(groupMap.get("debit"));
			System.out.print(";");
			System.out.println(groupMap.get("credit"));
		}
	}

}
