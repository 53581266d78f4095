/*
 * Prepares result rows for output by setting zero numeric values to null, so they display as
 * blank, and then passing each row to an optional handler. A field counts as numeric when its key
 * ends with one of the suffixes in zeroAsBank, which starts with qty, amt, amt_f and up and can be
 * extended per instance.
 */
package com.meltavan.a6.finance.business.accountbook.util;

import com.meltavan.platform.util.StringUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FormatUtil {
	private Set<String> zeroAsBank=new HashSet<String>();
	
	public FormatUtil(){
		zeroAsBank.add("qty");
		zeroAsBank.add("amt");
		zeroAsBank.add("amt_f");
		zeroAsBank.add("up");
	}
	
	public void addZeroAsBank(Set<String> suffixSet){
		this.zeroAsBank.addAll(suffixSet);
	}
	
	public void outputFormat(List<Map> result,FormatHandler handler){
		if(result!=null){
			for(Map map:result){
				for(Object key:map.keySet()){
					// e.g. "jfamt", with a value that MathUtil.compareToZero reports as 0, becomes
					// null; a key with a matching suffix but a non-zero value is kept.
					if(key!=null&&isFormat(key.toString())&&MathUtil.compareToZero(map, key.toString())==0){
						map.put(key, null);
					}
				}
				
				if(handler!=null){
					handler.doFormat(map);
				}
			}
		}
	}
	
	public void outputFormat(List<Map> result){
		outputFormat(result, null);
	}
	
	private boolean isFormat(String key){
		if(StringUtil.isNotBlank(key)){
			for (String suffix : zeroAsBank) {
				if (key.endsWith(suffix)) {
					return true;
				}
			}
		}
		return false;
	}
	
	
	public static void addAcctAndItemsInfo(Map row, Map info,
			String itemCodes) {
		// Each code key also copies its name counterpart, formed by replacing "code" with "name",
		// e.g. "cdeptcode" is copied together with "cdeptname".
		for (String hsxmcode : itemCodes.split(",")) {
			String name = hsxmcode.replace("code", "name");
			row.put(hsxmcode, info.get(hsxmcode));
			row.put(name, info.get(name));
		}
		row.put("acctcode", info.get("acctcode"));
		row.put("acctcode", info.get("acctcode"));
		row.put("acctname", info.get("acctname"));
	}
	
	public static interface FormatHandler{
		void doFormat(Map data);
	}
}
