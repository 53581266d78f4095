/*
 * Helpers over raw Maps used as records: comparing values as text, reading with fallbacks, copying
 * or removing groups of entries, and ordering colon-separated keys. The copy and remove methods
 * turn a key spec into concrete keys with Key.parseKey and then act on each source and target key
 * pair by position. The comparison methods share one string ordering, compareTo(String,String),
 * which MyComparator also uses to sort TreeMap keys.
 */
package com.meltavan.a6.finance.business.accountbook.util;

import com.meltavan.platform.util.NoCaseProxyMap;
import com.meltavan.platform.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.collections.MapUtils;

public class MapUtil {

	/**
	 * A null m1 or a missing k1 gives null, which never matches, because the other side of the
	 * comparison defaults to "".
	 */
	public static boolean equal(Map m1,String k1,Map m2,String k2){
		Object o1=m1==null ? null : m1.get(k1);
		String s1=o1==null ? null : o1.toString();
		return equal(s1,m2,k2);
	}
	
	/**
	 * True only if every colon-separated key holds a non-null value in both maps with equal text.
	 * For example, keys "a:b" fail as soon as either map lacks "a". A null map gives false.
	 */
	public static boolean equal(Map m1,Map m2,String keys){
		boolean res=false;
		if(m1==null || m2==null)
			return res;
		String[] ks=keys.split(":");
		for(String key : ks){
			Object v1=m1.get(key);
			Object v2=m2.get(key);
			if(v1==null ||v2==null || !(v1.toString().equals(v2.toString()))){
				res=false;
				return res;
			}
			res=true;
		}
		return res;
	}
	
	/**
	 * A missing key, or a null map, reads as "", so a value of "" matches an absent entry and a
	 * null value never matches.
	 */
	public static boolean equal(String value,Map map,String key){
		String v=MapUtils.getString(map, key, "");
		if(v.equals(value)){
			return true;
		} else if(v!=null){
			return v.equals(value);
		} else {
			return false;
		}
	}
	
	public static Map newInstance(){
		return new NoCaseProxyMap(new HashMap());
	}
	
	/**
	 * Falls back to m2 only when m1 has no value for the key.
	 */
	public static String getString(Map m1,Map m2,String key){
		String v=MapUtils.getString(m1, key);
		if(v==null)
			v=MapUtils.getString(m2, key);
		return v;
	}
	
	/**
	 * Chooses the key by whether k1 is present, not by its value: a present k1 mapped to null
	 * returns null without trying k2.
	 */
	public static String getString(Map m,String k1,String k2){
		if(m==null) return null;
		if(m.keySet().contains(k1)){
			return MapUtils.getString(m, k1);
		}else{
			return MapUtils.getString(m, k2);
		}
	}
	
	public static void copy(Map fm,Map tm,String k){
		List<String> ks=Key.parseKey(k, null, null);
		copyTo(fm, ks, tm, ks);
	}
	
	public static void copy(Map m,String fk,String tk){
		List<String> fs=Key.parseKey(fk, null, null);
		List<String> ts=Key.parseKey(tk, null, null);
		copyTo(m, fs, m, ts);
	}
	
	public static void copy(Map fm,String fk,Map tm,String tk){
		List<String> fs=Key.parseKey(fk, null, null);
		List<String> ts=Key.parseKey(tk, null, null);
		copyTo(fm, fs, tm, ts);
	}
	
	public static void copyTo(Map from,Map to,String keys,String cCurGUID,String cUomGUID){
		copyTo(from,keys,to,keys,cCurGUID,cUomGUID);
	}
	
	public static void copyTo(Map map,String fk,String tk,String cCurGUID,String cUomGUID){
		copyTo(map,fk,map,tk,cCurGUID,cUomGUID);
	}
	
	/**
	 * Within one map, with the currency and unit taken from the map (cCurGUID, cUomGUID).
	 */
	public static void copyTo(Map map,String fk,String tk){
		// The currency and unit are read from the same map that is being copied within.
		copyTo(map,fk,tk,MapUtils.getString(map, "cCurGUID"),MapUtils.getString(map, "cUomGUID"));
	}
	
	public static void copyTo(Map from,String fk,Map to,String tk,String cCurGUID,String cUomGUID){
		List<String> fs=Key.parseKey(fk, cCurGUID, cUomGUID);
		List<String> ts=Key.parseKey(tk, cCurGUID, cUomGUID);
		copyTo(from,fs,to,ts);
	}
	
	/**
	 * Does nothing when the key lists differ in length. A null source writes null under every
	 * target key. Otherwise null source values are skipped, so the target keeps what it had.
	 */
	public static void copyTo(Map from,List fs,Map to,List ts){
		if(fs.size()==ts.size()){
			Object v=null;
			if(from==null){
				for(int index=0;index<fs.size();index++){
					to.put(ts.get(index), null);
				}
			}else{
				for(int index=0;index<fs.size();index++){
					v=from.get(fs.get(index));
					if(v!=null){
						to.put(ts.get(index), v);
					}
				}
			}
		}	
	}
	
	public static void remove(Map map,String key){
		List<String> fs=Key.parseKey(key, "*", "*");
		for(String k : fs){
			map.remove(k);
		}
	}
	
	public static void remove(Map map,String cCurGUID,String cUomGUID){
		List<Object> keys=new ArrayList<Object>();
		// Keys are collected first and removed afterwards, because removing from a HashMap while
		// iterating its keySet throws ConcurrentModificationException.
		for(Object key : map.keySet()){
			// Drops keys ending in amt_f when there is no currency, and keys ending in qty when
			// there is no unit.
			if(key!=null && ((key.toString().endsWith("amt_f") && cCurGUID==null) || (key.toString().endsWith("qty") && cUomGUID==null))){
				keys.add(key);
			}
		}
		for(Object key : keys){
			map.remove(key);
		}
	}
	
	public static Map<String,Map> getSortMap(){
		return new TreeMap<String, Map>(new MyComparator());
	}
	
	/**
	 * A null map sorts after a non-null one. Keys are compared in order, and the first non-zero
	 * result wins.
	 */
	public static int compare(Map m1,Map m2,String keys){
		if(m1==null)
			return 1;
		if(m2==null)
			return -1;
		String[] ks=keys.split(":");
		int cp=0 ;
		for(String key : ks){
			cp=MyComparator.compareTo(m1.get(key), m2.get(key));
			if(cp!=0)
			return cp;
		}
		return 0;
	}
	
	/**
	 * Blank strings sort last. Otherwise the segments are compared lexically in turn, so "10"
	 * sorts before "9". When one string is a prefix of the other, the shorter comes first: "a"
	 * against "a:b" gives -1.
	 */
	public static int compareTo(String o1,String o2){
		if(StringUtil.isBlank(o1)&&StringUtil.isBlank(o2))
			return 0;
		if(StringUtil.isBlank(o1))
			return 1;
		if(StringUtil.isBlank(o2))
			return -1;
		String[] str1=o1.split(":");
		String[] str2=o2.split(":");
		int i,cp;
		for(i=0;i<str1.length;i++){
			if(i==str2.length)
				return 1;
			if(!StringUtil.isBlank(o1) || !StringUtil.isBlank(o2)){
				if(StringUtil.isBlank(o1))
					return 1;
				if(StringUtil.isBlank(o2))
					return -1;
				cp=str1[i].compareTo(str2[i]);
				if(cp!=0)
					return cp;
			}
		}
		if(i<str2.length)
			return -1;
		return 0;
	}
	
	/** Orders keys by compareTo(String,String); values are compared by their text. */
	public static class MyComparator implements java.util.Comparator<String> {

		public int compare(String o1, String o2) {
			return MapUtil.compareTo(o1, o2);
		}

		public static int compareTo(Object o1, Object o2) {
			return MapUtil.compareTo(o1 == null ? null : o1.toString(), o2 == null ? null : o2.toString());
		}
	}

	public static void main(String[] args){
		String s=null;
		Map m=new HashMap();
		System.out.println(equal(s,m, "key"));
	}
}
