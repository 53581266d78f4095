/*
 * Returns a contact phone, preferring the enterprise telephone in the corporation tax-info table
 * and falling back to the telephone in the corporation-info table.
 */
package com.meltavan.a6.finance.business.formula.modal.var;

import com.meltavan.a6.finance.business.formula.modal.IReportVar;
import com.meltavan.a6.finance.business.report.modal.ReportParams;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.CodeException;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class Telephone implements IReportVar {

	private String id;

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getId() {
		return this.id;
	}

	@Override
	public String getValue(String rptCode, ReportParams report) {
		DbSvr dbSvr = DbSvr.getDbService(null);
		String phone = (dbSvr.exeEsoForString(new SqlInfo("select cEnpTel from CO_CorporationInfotaxInfo").getEso(new HashMap<>())));
		// Only a null or exactly empty first result triggers the second query.
		if (null == phone || "".equals(phone)) {
			phone = (dbSvr.exeEsoForString(new SqlInfo("select cTelNo from CO_CorporationInfo").getEso(new HashMap<>())));
		}
		// The blank check applies to whichever source supplied the value; if both are blank, the
		// checkTelephone coded exception is raised.
		if (StringUtils.isBlank(phone))
			throw new CodeException("finance_re_formula.checkTelephone");
		return phone;
	}
}
