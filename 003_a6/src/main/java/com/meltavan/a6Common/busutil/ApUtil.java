/*
 * Static shortcuts for business code: number conversion and the native currency come from the
 * cash-and-bank utilities, and the period lookup receives the date as yyyy-MM-dd text.
 */
package com.meltavan.a6Common.busutil;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.a6.finance.business.ca.util.CollectionUtil;
import com.meltavan.platform.db.DbSvr;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * 业务公共方法：数值转换和日期所在期间（由现金银行的 CollectionUtil、CashUtil 完成）。
 */
public class ApUtil {

	/** 数值，null 为 0 */
	public static BigDecimal getBigDecimal(Object value) {
		return CollectionUtil.getBigDecimal(value);
	}

	/** 本位币 */
	public static String getNative() {
		return CashUtil.getNativeCurrencyGUID();
	}

	/** 日期所在的会计期间 {iYear, iMonth}（键不区分大小写），没有期间包含此日期时为空 Map */
	public static Map getPeriodByDate(Date date) {
		// Only the day part of the date is used; the lookup runs on the service that
		// DbSvr.getDbService returns for null.
		return CashUtil.getPeriodByDate(DbSvr.getDbService(null), new SimpleDateFormat("yyyy-MM-dd").format(date));
	}
}
