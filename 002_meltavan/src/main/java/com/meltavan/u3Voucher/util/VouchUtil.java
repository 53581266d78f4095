package com.meltavan.u3Voucher.util;

import com.meltavan.platform.db.DbSvr;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Map;

/**
 * The date of a voucher and the accounting period (GL_Period) it falls in.
 */
public class VouchUtil {

	/**
	 * Sets dVouDate and the period (iYear, iMonth) that holds it; a null date sets none of them.
	 */
	public static void setVouDate(Map voucher, Date date) {
		if (date == null) {
			return;
		}
		Timestamp vouDate = new Timestamp(date.getTime());
		voucher.put("dVouDate", vouDate);
		Map period = DbSvr.getDbService(null).getOneRecorder(
				"select iYear, iMonth from GL_Period where dBeginDate <= ? and dEndDate >= ? and iLeaf = 1",
				new Object[] { vouDate, vouDate });
		if (period != null) {
			voucher.put("iYear", period.get("iYear"));
			voucher.put("iMonth", period.get("iMonth"));
		}
	}
}
