/*
 * Prepends an opening-balance row to a report result list. setValue must run first so that info
 * holds the balance query, given either by id or as SQL text. doResult then runs that query
 * against the bus, reads both balances from its first row and inserts the new row at index 0.
 * getPeriodString turns the "from" date into the period label stored on that row.
 */
package com.meltavan.a6.finance.ca.report;

import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.query.IDoResult;
import com.meltavan.platform.util.DateUtil;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.u3Common.busutil.ApUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddInitRowPlugin extends Plugin implements IDoResult {

	private SqlInfo info;

	@Override
	public void setValue(String key, String value) {
		if ("sqlid".equals(key)) {
			info = SqlInfo.createWithId(value);
		} else if ("sql".equals(key)) {
			info = new SqlInfo(value);
		}
	}

	@Override
	public List<Map> doResult(DataMsgBus bus, SqlInfo sqlinfo, List<Map> list) {

		BigDecimal iBalanceAMT_F = ApUtil.getBigDecimal(0);
		BigDecimal iBalanceAMT = ApUtil.getBigDecimal(0);
		// When the query returns no rows, both balances stay zero.
		List searchList = DbSvr.getDbService(null).executeQuery(this.info.getEso(bus));
		if(null != searchList && searchList.size() != 0){
			Map balanceRow = (Map) searchList.get(0);
			iBalanceAMT_F = ApUtil.getBigDecimal(balanceRow.get("iBalanceAMT_F"));
			iBalanceAMT = ApUtil.getBigDecimal(balanceRow.get("iBalanceAMT"));
		}
		Map openingRow = new HashMap();
		openingRow.put("OmitRow", true);
		openingRow.put("dDate", bus.getString("from"));
		openingRow.put("period", getPeriodString(bus.getString("from")));
		openingRow.put("cSummary", "期初余额：");
		openingRow.put("iBalanceAMT_F", iBalanceAMT_F);
		openingRow.put("iBalanceAMT", iBalanceAMT);
		openingRow.put("iDebitAMT_F", iBalanceAMT_F);
		openingRow.put("iDebitAMT", iBalanceAMT);
		list.add(0, openingRow);
		return list;
	}

	private String getPeriodString(String date) {
		Map periodByDate = ApUtil.getPeriodByDate(DateUtil.str2Date(date));
		String result = "";
		String iMonthStr = "";
		// Single-digit months are zero-padded, so iMonth 3 gives "03". This keeps the labels
		// ordering correctly as strings in ListSorter: "03" sorts before "10", whereas "3" would
		// sort after it.
		if(periodByDate.get("iMonth").toString().length() == 1){
			iMonthStr = "0"+periodByDate.get("iMonth");
		}else{
			iMonthStr = periodByDate.get("iMonth").toString();
		}
		result = periodByDate.get("iYear").toString()+"."+iMonthStr;
		return result;
	}

}
