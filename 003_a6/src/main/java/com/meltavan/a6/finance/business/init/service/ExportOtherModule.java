/*
 * Fetches ledger and assist initial-balance rows for a period map and returns both lists with a
 * status message.
 */
package com.meltavan.a6.finance.business.init.service;

import com.meltavan.platform.db.DbSvr;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExportOtherModule {

	// 获取导出数据
	public Map exportData(Map period, DbSvr db) {

		Map result = new HashMap();

		// 总账数据
		List<Map> acctList = db.queryIdForList("finance_gl_fainit_search.exportAcctBookToArApInit", period);
		// 辅助核算
		List<Map> assistList = db.queryIdForList("finance_gl_fainit_search.exportAssistBookToArApInit", period);
		result.put("acctList", acctList);
		result.put("assistList", assistList);

		// The message depends only on the ledger list, whatever the assist list holds.
		if (acctList != null && !acctList.isEmpty()) {
			result.put("msg", "总账数据获取成功");
		} else {
			result.put("msg", "传入期间有误,或者不存在此期间总账数据");
		}

		return result;
	}
}
