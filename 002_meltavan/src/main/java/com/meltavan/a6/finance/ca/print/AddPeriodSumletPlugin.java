/*
 * Appends accounting-period rows to the journal rows and reorders everything by month. The flag in
 * bus picks the cash or bank period query; each returned row is marked OmitRow before the merged
 * list is sorted with ListSorter.
 */
package com.meltavan.a6.finance.ca.print;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.view.DataMsgBus;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 增加会计期间合计
 */
public class AddPeriodSumletPlugin extends SqlPlugin {

	public void setValue(String innerid, String value) {

	}
	
	public List<Map> doResult(DataMsgBus bus, List<Map> rows) {
		
		String flag = (bus.getString("flag")==null)?"":bus.getString("flag").toString();
		String sql = "";
		if (flag.equals("cash")) {
			sql = this.createSqlWithId("finance_ca_report_print.period").getRawSql();
		}
		else {
			sql = this.createSqlWithId("finance_ca_report_print.Bankperiod").getRawSql();
		}
		
		Eso sqlBean = this.createSql(sql).getEso(bus);
		List<Map> rs = DbSvr.getDbService(null).executeQuery(sqlBean);
		setOmitRow(rs);
		rows.addAll(rs);
		// Collections.sort is stable, so period rows appended here land after the existing rows of
		// the same imonth.
		Collections.sort(rows, new ListSorter());
		return rows;
	}
	
	private void setOmitRow(List<Map> list){
		for (Map<String,Object> map : list) {
			map.put("OmitRow", true);
		}
	}

}
