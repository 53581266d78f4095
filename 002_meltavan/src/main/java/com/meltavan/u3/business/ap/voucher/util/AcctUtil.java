package com.meltavan.u3.business.ap.voucher.util;

import com.meltavan.platform.db.DbSvr;

import java.util.Map;

/**
 * Control accounts of receivables and payables (AP_AcctSetLine): those set for the supplier or
 * customer, else the general setting (cCurrentType AcctSet00); the foreign-currency account
 * (column ..._F) for a currency that is not the native one.
 */
public class AcctUtil {

	/** The payable account of supplier sup in currency cur. */
	public static String getApAcct(String sup, String cur) {
		return getAcct("cAPAcctGUID", sup, cur);
	}

	/** The receivable account of customer cust in currency cur. */
	public static String getArAcct(String cust, String cur) {
		return getAcct("cARAcctGUID", cust, cur);
	}

	/** The advance-receipt account of customer cust in currency cur. */
	public static String getAdvArAcct(String cust, String cur) {
		return getAcct("cARAdvAcctGUID", cust, cur);
	}

	private static String getAcct(String column, String current, String cur) {
		DbSvr db = DbSvr.getDbService(null);
		String col = column + (isNative(db, cur) ? "" : "_F");
		Map line = db.getOneRecorder("select " + col + " from AP_AcctSetLine where cCurrentGUID = ?", new Object[] { current });
		if (line == null || line.get(col) == null) {
			line = db.getOneRecorder("select " + col + " from AP_AcctSetLine where cCurrentType = 'AcctSet00'", new Object[0]);
		}
		return line == null || line.get(col) == null ? null : line.get(col).toString();
	}

	private static boolean isNative(DbSvr db, String cur) {
		Map currency = db.getOneRecorder("select iNative from GL_Currency where cGUID = ?", new Object[] { cur });
		return currency == null || "1".equals(String.valueOf(currency.get("iNative")));
	}
}
