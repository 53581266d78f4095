package com.meltavan.u3Voucher.util;

import com.meltavan.platform.db.DbSvr;

import java.util.Map;

/**
 * The voucher type and the transfer type (how the voucher is made, GL_TranType) of a voucher made
 * from a business document.
 */
public class TranVouchUtil {

	/**
	 * Sets cVouTypeGUID to the voucher type that vouchers made from the business tranName take: the
	 * first voucher type by number.
	 */
	public static void setVoucherType(Map voucher, String tranName) {
		voucher.put("cVouTypeGUID", DbSvr.getDbService(null).getStringResult(
				"select top 1 cGUID from GL_VoucherType order by iNumber", new Object[0]));
	}

	/**
	 * Sets iTranType to the code of the transfer type named tranName; either name may end in
	 * "生成凭证" (callers pass "银行日记账生成凭证" as well as "其他付款汇兑损益").
	 */
	public static void setTranType(Map voucher, String tranName) {
		voucher.put("iTranType", DbSvr.getDbService(null).getStringResult(
				"select top 1 cCode from GL_TranType where substring(cTranName, 1, case when charindex('生成凭证', cTranName) > 0"
						+ " then charindex('生成凭证', cTranName) - 1 else 100 end) = ?", new Object[] { org.apache.commons.lang.StringUtils.removeEnd(tranName, "生成凭证") }));
	}
}
