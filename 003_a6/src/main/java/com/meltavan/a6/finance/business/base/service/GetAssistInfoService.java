/*
 * Looks up person records for assist items: the first argument must be a list of GUIDs, which is
 * passed under key "cguid" to the named query "Assist.getInfo".
 */
package com.meltavan.a6.finance.business.base.service;

import com.meltavan.platform.core.serviceInf.IService;
import com.meltavan.platform.db.DbSvr;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询人员信息
 */
public class GetAssistInfoService implements IService {
	/**
	 * 查询辅助项中人员信息
	 */
	@Override
	public Object doService(Object... cGUID) {
		DbSvr conn = DbSvr.getDbService(null);
		List list = (List<String>) cGUID[0];
		Map m = new HashMap();
		m.put("cguid", list);
		return conn.queryIdForList("Assist.getInfo", m);
	}
}
