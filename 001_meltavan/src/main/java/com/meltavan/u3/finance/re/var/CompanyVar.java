/*
 * Gives the company name for a report by reading cAccName from co_CorporationInfo through the
 * dbsvr bean. A blank result becomes an empty string, and the id is only stored and returned.
 */
package com.meltavan.u3.finance.re.var;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.util.Context;
import com.meltavan.u3.finance.re.ReportParams;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

/**
 * 单位名称
 */
public class CompanyVar implements IReportVar {

	private String id;

	public String getValue(String sr, ReportParams reportParams) {
		DbSvr dbSvr = (DbSvr) Context.getBean("dbsvr");
		String str;
		HashMap params = new HashMap();
		str = dbSvr.exeEsoForString(new SqlInfo(
				"select cAccName from co_CorporationInfo").getEso(params));
		if (StringUtils.isBlank(str))
			str = "";
		return str;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}
