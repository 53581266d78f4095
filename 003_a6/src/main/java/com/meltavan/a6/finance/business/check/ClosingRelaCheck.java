/*
 * Blocks closing while other subsystems have not finished the period. check() asks getOtherSys for
 * the unclosed subsystems of the year and month in param. If there are any, it builds one message
 * that names them, followed by a suffix saying the ledger cannot close. A failure always
 * interrupts the factory run.
 */
package com.meltavan.a6.finance.business.check;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.info.CodeMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;

public class ClosingRelaCheck implements ICheck {
	private DbSvr dbSvr;
	private String errorMsg = "";
	private Map param = null;
	
	@Override
	public void init(Map param, DbSvr dbSvr) {
		this.dbSvr = dbSvr;
		this.param = param;
	}

	@Override
	public boolean check() {
		StringBuffer sb = new StringBuffer(CodeMsg.getInstance().getMsg("finance_gl_acctclose_str_gl"));
		String controlSec = MapUtils.getString(param, "PT_CONTROL_SEC", "");
		// Only for this control value is an extra localized segment inserted into the suffix.
		if(controlSec.equals("ftc_va_")){
			sb.append(CodeMsg.getInstance().getMsg("finance_gl_acctclose_str_or")).append(CodeMsg.getInstance().getMsg("finance_gl_acctclose_str_tx"));
		}
		sb.append(CodeMsg.getInstance().getMsg("finance_gl_acctclose_str_cannotClose"));
		List<Map> unclosedSystems = getOtherSys();
		if(unclosedSystems!=null&&unclosedSystems.size()>0){
			StringBuffer str = new StringBuffer();
			for(Map sys: unclosedSystems){
				// With systems A and B the text reads 【A】, the not-closed text and a comma, then
				// 【B】, the not-closed text and a comma, then the suffix.
				str.append("【" + sys.get("cSubName") + "】").append(CodeMsg.getInstance().getMsg("finance_gl_acctclose_str_hasnotClose")).append("，");
			}
			errorMsg =  str.append(sb).toString();
			return false;
		}
		return true;
	}
	
	private List<Map> getOtherSys() {
		List<Map> unclosedSystems = new ArrayList();
		String year = MapUtils.getString(param, "iyear", "");
		String month = MapUtils.getString(param, "imonth", "");
		List<Map> list = dbSvr.queryIdForList("finance_gl_acctclose.test_other_system_close", new Object[]{year, month});
		// A null or empty query result gives an empty list, so check passes.
		if(CollectionUtils.isEmpty(list)){
			return unclosedSystems;
		}
		for (Map sys : list) {
			// A system counts as closed only when both isClos and isPre are non-blank; a blank in
			// either puts it on the list.
			if(!StringUtils.isBlank(MapUtils.getString(sys, "isClos")) && !StringUtils.isBlank(MapUtils.getString(sys, "isPre"))){
				continue;
			}
			Map sysmap = new HashMap<>();
			sysmap.put("isOtherClose", "false");
			sysmap.put("cSubName", sys.get("cSubName"));
			unclosedSystems.add(sysmap);
		}
		return unclosedSystems;
	}

	@Override
	public String getErrMsg() {
		return errorMsg;
	}

	@Override
	public boolean isInterrupt() {
		return true;
	}

}
