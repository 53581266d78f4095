/*
 * Gives the last day of the tax year from InTaxParam as a yyyy-12-31 string, e.g. year 2023 yields
 * "2023-12-31"; the report arguments are ignored.
 */
package com.meltavan.a6.finance.business.formula.modal.var;

import com.meltavan.a6.finance.business.formula.modal.IReportVar;
import com.meltavan.a6.finance.business.report.modal.ReportParams;
import com.meltavan.a6.finance.business.util.InTaxParam;

public class TaxEndPeriod implements IReportVar {

	private String id;
	
	@Override
	public String getId() {
		return this.id;
	}

	@Override
	public String getValue(String rptCode, ReportParams report) {
		return String.valueOf(InTaxParam.year() + "-12-31");
	}

	public void setId(String id) {
		this.id = id;
	}
}
