/*
 * Fetches the co_sysinit row whose csubsyscode is 'FA' as one record, with init state, init year
 * and month, and current year and month each cast to varchar so they come back as strings.
 */
package com.meltavan.a6.finance.business.fa.util;

import com.meltavan.platform.db.DbSvr;

import java.util.Map;

/**
 * 卡片初始化相关
 */
public class CardInitUtil {

	public static DbSvr dbSvr = null;

	public static Map getCardInitState() {
		return DbSvr
				.getDbService(null)
				.getOneRecorder(
						"select cast(iInitState as varchar) iInitState,cast(iInitYear as varchar) iInitYear,cast(iInitMonth as varchar) iInitMonth,cast(iYear as varchar) iYear,"
								+ "cast(iMonth as varchar) iMonth from co_sysinit where csubsyscode='FA'",
						new Object[0]);
	}
}
