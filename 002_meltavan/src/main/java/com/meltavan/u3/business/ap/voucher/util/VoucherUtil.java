package com.meltavan.u3.business.ap.voucher.util;

import com.meltavan.platform.db.DbSvr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The link of a receivable/payable voucher to the documents it is made from, and the summaries
 * (GL_Summary) of its lines.
 */
public class VoucherUtil {

	/**
	 * Sets the voucher's "bills" to the one document billGUID of type billType.
	 */
	public static void setBills(String billGUID, String billType, Map voucher) {
		Map bill = new HashMap();
		bill.put("billGUID", billGUID);
		bill.put("billTypeCode", billType);
		List bills = new ArrayList();
		bills.add(bill);
		voucher.put("bills", bills);
	}

	/** The text of the summary with code code; null when there is no such summary in use. */
	public static String getSummary(String code) {
		return DbSvr.getDbService(null).getStringResult(
				"select cName from GL_Summary where cCode = ? and iStatus = 1", new Object[] { code });
	}

	/** Links the voucher line entry to line lineGUID of document billGUID. */
	public static void setBillLines(String billGUID, String lineGUID, Map entry) {
		entry.put("cBillGUID", billGUID);
		entry.put("cBillLineGUID", lineGUID);
	}
}
