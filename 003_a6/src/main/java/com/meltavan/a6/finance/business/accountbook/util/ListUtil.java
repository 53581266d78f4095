/*
 * Provides list helpers for result rows: emptiness checks, sorting and ordered insertion by
 * MapUtil.compare over a key list, and filters by composite key value or by key presence. The
 * filters return a new list and give null for null input.
 */
package com.meltavan.a6.finance.business.accountbook.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class ListUtil {
	public static boolean isBank(List list){
		if(list==null||list.isEmpty()){
			return true;
		}
		return false;
	}
	
	public static boolean isNotBank(List list){
		return !isBank(list);
	}
	
	public static List<Map> getNotNullList(List<Map> list){
		if(list==null){
			list=new ArrayList<Map>();
		}
		return list;
	}
	
	public static void sort(List<Map> list,final String keys){
		sort(list, keys, true);
	}
	public static void sort(List<Map> list,final String keys,boolean isDesc){
		// isDesc true keeps MapUtil.compare's order and false reverses it; the two-argument sort
		// passes true.
		final int tag=isDesc?1:-1;
        final String items=keys;
	    Collections.sort(list, new Comparator<Map>(){
	    	 
	        public int compare(Map o1, Map o2) {
	        	return tag*MapUtil.compare(o1, o2, items); 
	        }
	       
	    });
	}
	
	/**
	 * Inserts the map before the first element it compares below, and after any equal ones, so a
	 * list ordered by MapUtil.compare stays ordered; an empty list simply receives the map.
	 */
	public static void add(Map map,List<Map> list,String keys){
		Map l=null;
		int i=0;
		for(;i<list.size();i++){
			l=list.get(i);
			int cp=MapUtil.compare(map, l, keys);
			if(cp<0){
				break;
			}
		}
		list.add(i,map);
	}
	
	public static List<Map> filterByKeyValue(Collection<Map> list, String keys, Object value) {
		if (list == null) {
			return null;
		}
		List<Map> nl = new ArrayList<Map>();
		for (Map m : list) {
			// A null value matches nothing; the value is compared with the joined string from
			// Key.getKeyValue, e.g. "01:02" for keys "a:b".
			if (value != null && value.equals(Key.getKeyValue(m, keys))) {
				nl.add(m);
			}
		}
		return nl;
	}
	
	public static List<Map> filterByNoKey(Collection<Map> list,String key) {
		if (list == null) {
			return null;
		}
		List<Map> nl = new ArrayList<Map>();
		for (Map m : list) {
			// Tests only whether the key is present, so a key mapped to null still counts.
			if (!m.keySet().contains(key)) {
				nl.add(m);
			}
		}
		return nl;
	}
	
	public static List<Map> filterByHasKey(Collection<Map> list,String key) {
		if (list == null) {
			return null;
		}
		List<Map> nl = new ArrayList<Map>();
		for (Map m : list) {
			if (m.keySet().contains(key)) {
				nl.add(m);
			}
		}
		return nl;
	}
	
}
