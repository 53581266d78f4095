/*
 * Builds print data as a single HEAD map holding every bus entry under its lowercased name.
 */
package com.meltavan.a6.finance.ca.common;

import com.meltavan.platform.print.AbstractCommonPrintPlugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class TemplatePrintPlugin extends AbstractCommonPrintPlugin {

	public Map<String, Object> orgData(AbstractForm form, DataMsgBus dataMsgBus) {
		Map<String, Object> rootData = new HashMap<String, Object>();
		Map<String, Object> headers = new HashMap<String, Object>();
		Set<String> keys = (Set<String>) (Set) dataMsgBus.keySet();
		
		Iterator<String> i = keys.iterator();
		String name;
		
		while (i.hasNext()) {
			name = i.next();
			// The value is looked up by the lowercased name, not the original key, so it is found
			// only if the bus answers to that spelling.
			headers.put(name.toLowerCase(), dataMsgBus.get(name.toLowerCase()));
		}
		
		rootData.put("HEAD", headers);
		return rootData;
	}

	@Override
	public void setValue(String key, String value) {
		// Passes every setting to the parent unchanged.
		super.setValue(key, value);
	}
	
}
