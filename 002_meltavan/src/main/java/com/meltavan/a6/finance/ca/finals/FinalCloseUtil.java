/*
 * Provides static lookups of the accounts involved in closing; each runs a configured query with
 * an empty parameter map through the dbsvr bean. Both methods treat a null or empty result as an
 * error and throw a plain checked Exception, which FinalUnclosePlugin reads as nothing to process.
 */
package com.meltavan.a6.finance.ca.finals;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.util.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FinalCloseUtil {

	public static List<String> getCashAccount() throws Exception {// 取现金账号
		List<String> list = new ArrayList();
		HashMap param = new HashMap();
		Eso eso = SqlInfo.createWithId("finance_ca_finals_finalclose.cashAccount").getEso(param);
		DbSvr dbsvr = (DbSvr) Context.getBean("dbsvr");
		List result = dbsvr.executeQuery(eso);
		if (result == null) {
			throw new Exception();
		}
		if (result.size() == 0) {
			throw new Exception();
		}

		for (Iterator iter = result.iterator(); iter.hasNext();) {
			Map<String, Object> o = (Map<String, Object>) iter.next();
			// Each row must carry cAccountGUID; only that id is kept.
			String cAccountGUID = o.get("cAccountGUID").toString();
			list.add(cAccountGUID);
		}
		return list;
	}

	public static List<Map> getBankAccount() throws Exception {// 取银行
		List<Map> accounts = new ArrayList<Map>();
		HashMap param = new HashMap();
		Eso eso = SqlInfo.createWithId("finance_ca_finals_finalclose.bankAccount").getEso(param);
		DbSvr dbsvr = (DbSvr) Context.getBean("dbsvr");
		List result = dbsvr.executeQuery(eso);
		if (result == null) {
			throw new Exception();
		}
		if (result.size() == 0) {
			throw new Exception();
		}
		// Rows are returned whole, so callers read cAccountGUID and cBankAcctGUID themselves.
		return result;
	}

}
