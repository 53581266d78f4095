/*
 * Runs the configured query, marks each returned row with OmitRow and appends those rows to the
 * report list, which is then re-sorted by period through ListSorter.
 */
package com.meltavan.a6.finance.ca.report;

import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.query.IDoResult;
import com.meltavan.platform.view.DataMsgBus;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AddPeriodSumletPlugin extends Plugin implements IDoResult {
	private SqlInfo info;
	
	public void setValue(String key, String value) {
		if ("sqlid".equals(key))
			this.info = SqlInfo.createWithId(value);
		else if ("sql".equals(key))
			this.info = new SqlInfo(value);   
	}
	
	@Override
	public List<Map> doResult(DataMsgBus bus, SqlInfo info, List<Map> list) {
		List searchList = DbSvr.getDbService(null).executeQuery(this.info.getEso(bus));
		setOmitRow(searchList);
		list.addAll(searchList);
		// Every row, original or added, needs a non-null "period" for the comparison. The sort is
		// stable, so within one period the existing rows stay ahead of the added ones.
		Collections.sort(list, new ListSorter());
		return list; 
	}
	
	/**
	 * 设置省略行
	 */
	private void setOmitRow(List<Map> list){
		for (Map map : list) {
			map.put("OmitRow", true);
		}
	}

}
