/*
 * Works opposite to ExistCheck: each registered query, in add order, fails when it returns a row,
 * appending its message with {iYear} and {iMonth} replaced.
 */
package com.meltavan.a6.finance.business.check;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoExistCheck extends BaseCheck {

	private List<Map> checkList = new ArrayList<Map>();
	
	@Override
	public boolean check() {
		boolean passed = true;
		for(Map check : checkList){
			Map map = dbSvr.queryIdFirstRow(check.get("sqlid").toString(), curPeriod);
			if(map != null){
				passed = false;
				
				String errMsg = check.get("errmsg").toString();
				// The period values are read with toString, so iyear and imonth must be present in
				// curPeriod.
				errMsg = errMsg.replace("{iYear}", curPeriod.get("iyear").toString()).replace("{iMonth}", curPeriod.get("imonth").toString());
				this.errMsg.append(errMsg);
				// An interrupting entry stops the remaining queries.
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
