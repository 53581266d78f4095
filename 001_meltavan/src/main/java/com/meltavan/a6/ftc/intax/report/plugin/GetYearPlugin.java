/*
 * Supplies year options to a select widget; each option is a map whose code and name are the same
 * year. The SQL set under "sql" runs with no parameters. With no rows it offers the current year
 * and the five before it; otherwise it counts down from the first row's iYear to iInitYear.
 * setValue must run before getOptions.
 */
package com.meltavan.a6.ftc.intax.report.plugin;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.ValueInf;
import com.meltavan.platform.view.basicWidget.fetcher.SelectOptionGetter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取会计年度插件.
 */
public class GetYearPlugin implements ValueInf, SelectOptionGetter {

	private SqlInfo yearSql;

	@Override
	public void setValue(String key, String value) {
		if ("sql".equals(key)) {
			yearSql = new SqlInfo(value);
		}

	}

	@Override
	public List<Map> getOptions(DataMsgBus bus) {
		DbSvr dbService = (DbSvr) Context
				.getBean("dbsvr");
		List<Map> lstyear = new ArrayList<Map>();
		// An empty parameter map is passed, so nothing from the bus reaches the query.
		List years = dbService.executeQuery(yearSql.getEso(new HashMap<String, String>()));// 获取年数集合
		List<Map> lstreturn = new ArrayList<Map>();
		if (years.isEmpty()) {
			Calendar calCurrent = Calendar.getInstance();
			int activeyear = (calCurrent).get(calCurrent.YEAR);
			Map yearOption = new HashMap();
			yearOption.put("code", activeyear);
			yearOption.put("name", activeyear);
			lstreturn.add(yearOption);
			// For a current year Y this adds Y-1 through Y-5, giving six options together with Y.
			for (int i = 1; i < 6; i++) {
				Map earlierYearOption = new HashMap();
				earlierYearOption.put("code", activeyear - i);
				earlierYearOption.put("name", activeyear - i);
				lstreturn.add(earlierYearOption);
			}
			return lstreturn;
		} else {
			// 从当前年度倒序列到启用年度
			Map yearRow = (Map) years.get(0);
			int sYear = Integer.parseInt(yearRow.get("iInitYear").toString());
			int cYear = Integer.parseInt(yearRow.get("iYear").toString());
			// Both ends are inclusive, e.g. iInitYear three below iYear yields four options; if
			// iYear is below iInitYear the list is empty.
			while (cYear >= sYear) {
				Map yearOption = new HashMap();
				yearOption.put("code", cYear);
				yearOption.put("name", cYear);
				lstreturn.add(yearOption);
				cYear--;
			}

		}
		return lstreturn;
	}

}
