/*
 * Service registered as checkdataright that returns true when the given parameters, such as an
 * account code, match at least one account row returned under data rights.
 */
package com.meltavan.a6.finance.business.service;

import com.meltavan.a6.finance.business.util.DataRightUtil;
import com.meltavan.platform.util.CollectionUtil;

import java.util.List;
import java.util.Map;

public class CheckDataRightService implements IService {

	@SuppressWarnings("rawtypes")
	public Object doServie(Map param) {
		// showForBidden is forced to 2 for the query and then put back to the caller's previous
		// value.
		Object showForBidden = param.get("showForBidden");
		param.put("showForBidden", 2);
		List<Map> res = DataRightUtil.queryIdForList("finance_gl_acctbook_account.getAccountInfo", "gl_account", param,
				null);
		param.put("showForBidden", showForBidden);
		if (CollectionUtil.isNotEmpty(res)) {
			return true;
		}
		return false;
	}

	public String getDesc() {
		String desc = "提供科目权限校验\n参数:{cAcctCode:1001}\n结果:true有权限;false无权限";
		return desc;
	}

	public String getId() {
		return "checkdataright";
	}

}
