/*
 * Supplies report-name options by running one of two SQL statements, chosen by ID, with the bus
 * values and returning the rows as they are. The IDs come from setValue under taxNameSqlId and
 * finaceNameSqlId, and the choice depends on the bus value reportType.
 */
package com.meltavan.a6.ftc.intax.report.plugin;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.ValueInf;
import com.meltavan.platform.view.basicWidget.fetcher.SelectOptionGetter;

import java.util.List;
import java.util.Map;

/**
 * 报表名称.
 * <p/>
 */
public class ReportNameGetter implements ValueInf, SelectOptionGetter {

	private String taxNameSqlId;
	private String finaceNameSqlId;

	@Override
	public void setValue(String key, String value) {
		if ("taxNameSqlId".equals(key)) {
			this.taxNameSqlId = value;
		}
		if ("finaceNameSqlId".equals(key)) {
			this.finaceNameSqlId = value;
		}
	}

	@Override
	public List<Map> getOptions(DataMsgBus bus) {
		SqlInfo sql = null;
		// A null, empty or FIN reportType selects the financial SQL; any other value, including
		// TAX, selects the tax SQL.
		if (bus.getString("reportType") == null
				|| "FIN".equals(bus.getString("reportType"))
				|| "".equals(bus.getString("reportType"))) {
			sql = SqlInfo.createWithId(finaceNameSqlId); // 财务数据
		} else {
			sql = SqlInfo.createWithId(taxNameSqlId); // 税务数据
		}
		Eso eso = sql.getEso(bus);

		DbSvr dbService = DbSvr.getDbService(null);
		return dbService.executeQuery(eso);
	}
}
