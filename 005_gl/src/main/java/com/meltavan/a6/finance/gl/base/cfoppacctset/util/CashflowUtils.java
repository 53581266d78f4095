/*
 * Fetches one cash flow item by guid through a named platform query and returns its first row as a
 * map.
 */
package com.meltavan.a6.finance.gl.base.cfoppacctset.util;

import com.meltavan.platform.db.DbSvr;

import java.util.HashMap;
import java.util.Map;

public class CashflowUtils {
		
	/*
	 * 根据现金流量项目guid获取现金流量项目信息
	 */
	@SuppressWarnings("unchecked")
	public static Map getCashflowItemByGUID(String cguid) {
		Map cfm = new HashMap();		
		return DbSvr.getDbService(null).queryFirstRow("finance_gl_base_cfoppacctset.getcfitem",
				new Object[] { cguid });
	}


}
