/*
 * Supplies select options listing the bank accounts bound to a ledger account that have started on
 * or before the voucher date. These come from rows with iFlag 1 whose bank line's iCloseFlag is
 * not 2, and are ordered by start date. The two fields name the bus keys to read. Their values are
 * re-sent under the fixed keys "cAcctGUID" and "dVouDate", which the SQL placeholders resolve from
 * the bus. An empty or null result becomes one option with empty code and name.
 */
package com.meltavan.a6.finance.ca.common;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.ValueInf;
import com.meltavan.platform.view.basicWidget.fetcher.SelectOptionGetter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BankAccountFetcher implements ValueInf, SelectOptionGetter {
	private String cAcctGUID = "cAcctGUID";
	private String dVouDate = "dVouDate";

	public void setValue(String key, String value) {
		if ("cAcctGUID".equalsIgnoreCase(key)) {
			this.cAcctGUID = value;
		} else if ("dVouDate".equalsIgnoreCase(key)) {
			this.dVouDate = value;
		}
	}

	public List<Map> getOptions(DataMsgBus bus) {
		List<Map> result = new ArrayList<Map>();
		bus.send("cAcctGUID", bus.get(cAcctGUID));
		bus.send("dVouDate", bus.get(dVouDate));
		DbSvr dbo = (DbSvr) Context.getBean("dbsvr");
		result = dbo
				.executeQuery(
						new SqlInfo(
										"select cBankAcctGUID code,b.caccount name from CA_InitBankBookPara p join cm_bankline b on p.cBankAcctGUID=b.cguid where p.iFlag = 1 and p.cAccountGUID={cAcctGUID:p.cAccountGUID} and b.iCloseFlag <> 2 "
												+ " and p.dStartDate<={dVouDate:p.dStartDate} order by p.dStartDate asc")
								.getEso(bus));
		if(result !=null && result.size()>0)
			return result;
		else{
			if (result == null) {
				result = new ArrayList<Map>();
			}
			Map map = new HashMap();
			map.put("code", "");
			map.put("name", "");
			result.add(map);
			return result;
		}
	}
}
