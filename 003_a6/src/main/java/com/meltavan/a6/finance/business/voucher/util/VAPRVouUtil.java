/*
 * Fetches every payment-voucher or receiving-voucher link row for one voucher GUID through the
 * default DbSvr, each row as a map of all columns.
 */
package com.meltavan.a6.finance.business.voucher.util;

import com.meltavan.platform.db.DbSvr;

import java.util.List;
import java.util.Map;

/**
 * 付款/收款单据对应的凭证工具
 */

public class VAPRVouUtil {
	public static List<Map> getVAPVouListByVouId(String cvouguid){
		DbSvr db = DbSvr.getDbService(null);
		String sql = "select * from tx_paymentvoucher where cvouguid=?";
		return db.getListResult(sql, new Object[]{cvouguid});
	}
	
	public static List<Map> getVARVouListByVouId(String cvouguid){
		DbSvr db = DbSvr.getDbService(null);
		String sql = "select * from tx_receivingvoucher where cvouguid=?";
		return db.getListResult(sql, new Object[]{cvouguid});
	}
}
