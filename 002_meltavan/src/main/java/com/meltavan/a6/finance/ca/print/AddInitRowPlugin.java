package com.meltavan.a6.finance.ca.print;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.util.DateUtil;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.u3Common.busutil.ApUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddInitRowPlugin extends SqlPlugin{

	public void setValue(String innerid, String value) {
		
	}

	/**
	 * Puts one opening-balance row at the front of rows and returns that same list. Both balances
	 * stay zero when the query returns no rows.
	 */
	public List<Map> doResult(DataMsgBus bus, List<Map> rows) {
		BigDecimal ye_F = ApUtil.getBigDecimal( 0);
		BigDecimal ye = ApUtil.getBigDecimal(0);
		
		// A missing flag, or any value other than "cash", selects the bank opening-balance query.
		String flag = (bus.getString("flag")==null)?"":bus.getString("flag").toString();
		
		String sql = "";
		if (flag.equals("cash")) {
			sql = this.createSqlWithId("finance_ca_report_print.cashinit").getRawSql();	
		}
		else {
			sql = this.createSqlWithId("finance_ca_report_print.bankinit").getRawSql();	
		} 
		Eso sqlBean = this.createSql(sql).getEso(bus);
		List<Map> result = this.getDbService().executeQuery(sqlBean);
		if (result != null && result.size() != 0) {
			Map map = result.get(0);
			ye_F = ApUtil.getBigDecimal( map.get("ye_F"));
			ye = ApUtil.getBigDecimal( map.get("ye"));
		}
		 
		Map openingRow = new HashMap();
		openingRow.put("OmitRow", true);
		// ListSorter later parses imonth as an integer, so this period value must be numeric.
		openingRow.put("imonth", getPeriodString(bus.getString("from")));
		openingRow.put("idate", "");
		openingRow.put("cSummary", "期初余额：");
		openingRow.put("ye_F", ye_F);
		openingRow.put("ye", ye);
		 
		// Index 0 matters because callers read the opening balances back with rows.get(0).
		rows.add(0, openingRow);
		
		
		return rows;
	}
	
	private String getPeriodString(String OccurTime){
		return ApUtil.getPeriodByDate(DateUtil.str2Date(OccurTime)).get("iMonth").toString();
	}

}
