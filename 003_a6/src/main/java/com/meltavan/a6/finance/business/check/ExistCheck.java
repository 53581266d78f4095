/*
 * Runs the registered queries in add order and fails for each one that returns no row, appending
 * its message with {iYear} and {iMonth} filled from the period.
 */
package com.meltavan.a6.finance.business.check;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

public class ExistCheck extends BaseCheck {

	private List<Map> checkList = new ArrayList<Map>();
	
	@Override
	public boolean check() {
		boolean passed = true;
		for(Map check : checkList){
			Map map = dbSvr.queryIdFirstRow(check.get("sqlid").toString(), curPeriod);
			if(map == null){
				passed = false;
				
				// The local errMsg shadows the field, so the buffer is reached through this.errMsg
				// below.
				String errMsg = check.get("errmsg").toString();
				errMsg = errMsg.replace("{iYear}", MapUtils.getString(curPeriod, "iyear", "")).replace("{iMonth}", MapUtils.getString(curPeriod, "imonth", ""));
				this.errMsg.append(errMsg);
				// An entry added with isInterrupt true stops the remaining queries after its own
				// failure.
				if(Boolean.TRUE.equals(check.get("isInterrupt"))) break;
			}
		}
		
		return passed;
	}

	public void add(String sqlid, String errmsg, boolean isInterrupt){
		Map check = new HashMap();
		check.put("sqlid", sqlid);
		check.put("errmsg", errmsg);
		check.put("isInterrupt", isInterrupt);
		checkList.add(check);
	}
	
	@Override
	public boolean isInterrupt() {
		return true;
	}

}
