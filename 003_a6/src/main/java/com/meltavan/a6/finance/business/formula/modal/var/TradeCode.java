/*
 * Looks up the trade code by joining the corporation tax-info row to the trade table on its trade
 * GUID, and returns the code from the first row.
 */
package com.meltavan.a6.finance.business.formula.modal.var;

import com.meltavan.a6.finance.business.formula.modal.IReportVar;
import com.meltavan.a6.finance.business.report.modal.ReportParams;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.CodeException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TradeCode implements IReportVar {
	
	private String id;
	
	@Override
	public String getId() {
		return this.id;
	}

	@Override
	public String getValue(String rptCode, ReportParams report) {
		String sql = "select t.cCode from  CO_CorporationInfotaxInfo info,CO_TRADE t where t.cGUID=info.cTrade";
		DbSvr db = DbSvr.getDbService(null);
		Eso eso = new SqlInfo(sql).getEso(new HashMap<>());
		// A row query is used here instead of a single-string read so that a missing join row can
		// be told apart from an empty code.
		List<Map> list = db.executeQuery(eso);

		// No row means either no tax-info record or no matching trade; both are reported with the
		// tax.company key.
		if(list.isEmpty()){
			throw new CodeException("tax.company");
		}
		// A row whose code is null or empty raises re.import2; if several rows match, only the
		// first row is read.
		if(null==list.get(0).get("cCode") || "".equals(list.get(0).get("cCode"))){
			throw new CodeException("re.import2");
		}
		return list.get(0).get("cCode").toString();
	}

	public void setId(String id) {
		this.id = id;
	}
}
