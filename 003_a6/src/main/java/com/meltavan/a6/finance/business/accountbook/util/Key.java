/*
 * Builds composite key strings by reading several map fields and joining their values with ":", so
 * rows can be matched on item combinations. It also derives the key field list from the selected
 * items and expands "{name}" entries into amount fields.
 */
package com.meltavan.a6.finance.business.accountbook.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Key {

	public static final String KEY_SPLIT = ":";

	/**
	 * 获取Map m 辅助核算项组合值
	 * 
	 * @param m
	 * @param keys
	 *            以:分隔的键
	 * @param kv
	 *            优先于m取值的键值
	 * @return
	 */
	public static String getKeyValue(Map m, String keys, Map<String,String> kv) {
		// Values from kv take priority over m, and a null value is written as "null", e.g. keys
		// "a:b", m {a=1} and kv {b=x} give "1:x".
		String[] ks = keys.split(Key.KEY_SPLIT);
		String keyVal = null;
		Object val = null;
		Set<String> kMap=kv==null?null:kv.keySet();
		for (String k : ks) {
			if (kMap!=null&&kMap.contains(k)) {
				val = kv.get(k);
			} else {
				val = m.get(k);
			}
			if (keyVal == null) {
				keyVal = val == null ? "null" : val.toString();
			} else {
				keyVal += Key.KEY_SPLIT + (val == null ? "null" : val.toString());
			}
		}
		return keyVal;
	}
	
	/**
	 * Uses all of m's keys in its iteration order; an empty m yields keys "", which splits into
	 * one empty name.
	 */
	public static String getKeyValue(Map m) {
		String keys = "";
		for (Object k : m.keySet()) {
			keys += Key.KEY_SPLIT + k.toString();
		}
		keys = keys.replaceFirst(Key.KEY_SPLIT, "");
		
		return getKeyValue(m, keys);

	}
	
	public static String getKeyValue(Map m, String keys, String key,
			String value) {
		Map<String,String> kv=new HashMap<String, String>();
		kv.put(key, value);
		return getKeyValue(m, keys, kv);
	}
	
	public static String getKeyValue(Map m, String keys) {
		return getKeyValue(m, keys, null);
	}
	
	
	/**
	 * e.g. a selected item with chsxmfname "cDeptGUID" adds "cdeptcode"; returns null when no item
	 * is selected.
	 */
	public static String getKeys(List<Map> hsxm) {
		String keys = null;
		String key = null;
		for (Map item : hsxm) {
			if (AssistUtil.isHsxmSelected(item)) {
				key = item.get("chsxmfname").toString().toLowerCase().replace("guid", "code");
				if (keys == null) {
					keys = key;
				} else {
					keys += Key.KEY_SPLIT + key;
				}
			}
		}
		return keys;
	}
	
	//key以:分隔，{name}形式的项展开为金额、外币金额、数量字段
	public static List<String> parseKey(String key,String cCurGUID,String cUomGUID){
		List<String> kl=new ArrayList<String>();
		String[] ks = key.split(Key.KEY_SPLIT);
		for(String k:ks){
			if(k.startsWith("{")&&k.endsWith("}")){
				k=k.substring(1,k.length()-1);
				// e.g. "cdeptcode:{q}" with both GUIDs given yields [cdeptcode, qamt, qamt_f,
				// qqty].
				kl.add(k+"amt");
				if(cCurGUID!=null){
					kl.add(k+"amt_f");
				}
				if(cUomGUID!=null){
					kl.add(k+"qty");
				}
			}else{
				kl.add(k);
			}
		}
		
		return kl;
	}
	
}
