/*
 * Produces one page of ranking rows from query invSearch.getOutputInvRankByFilter, with the amount
 * column and row limit taken straight from the bus as iTaxInvoCat and ListSize.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.query.IDoResultF;
import com.meltavan.platform.util.SqlUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

import java.util.List;
import java.util.Map;

@Deprecated
public class RanIDoResultFPlugin implements IDoResultF {

	@Override
	public List<Map> doResult(AbstractForm af, DataMsgBus bus, SqlInfo si, List<Map> mList) {
		DbSvr dbSvr = DbSvr.getDbService(null);
		SqlInfo sqlinfo = SqlUtil.createSqlInfo(dbSvr, null,"invSearch.getOutputInvRankByFilter");
		String sql = sqlinfo.getSql();
		if (bus.getString("iTaxInvoCat")!= null && !(bus.getString("iTaxInvoCat").equals(""))) {
			// The category is checked by columnName before it goes into the SQL.
			sql = sql.replaceAll("tabl.iNTaxAmount", "tabl."+columnName(bus.getString("iTaxInvoCat")));
		}
		// ListSize is trimmed and parsed as an int, so non-numeric input throws
		// NumberFormatException.
		if (bus.getString("ListSize")!= null && !(bus.getString("ListSize").equals(""))) {
			sql = sql.replace("top 9999 sum", "top "+Integer.parseInt(bus.getString("ListSize").trim())+" sum");
		}
		SqlInfo info = SqlUtil.createSqlInfo(dbSvr, sql,null);
		return dbSvr.getListResultByPage(bus, info);
	}

	/**
	 * The same identifier rule as in RanIBeforeQueryPlugin: a letter or underscore, then letters,
	 * digits or underscores.
	 */
	private static String columnName(String name) {
		if (!name.matches("[A-Za-z_][A-Za-z0-9_]*")) {
			throw new IllegalArgumentException("iTaxInvoCat: " + name);
		}
		return name;
	}

}
