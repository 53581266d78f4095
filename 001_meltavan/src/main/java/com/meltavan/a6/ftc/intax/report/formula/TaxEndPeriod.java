/*
 * Report variable for the end of the tax period: the last day of the year from InTaxParam.year(),
 * so year Y gives "Y-12-31"; expression and params are ignored.
 */
package com.meltavan.a6.ftc.intax.report.formula;

import com.meltavan.a6.ftc.intax.common.InTaxParam;
import com.meltavan.u3.finance.re.ReportParams;
import com.meltavan.u3.finance.re.var.IReportVar;

/**
 * 报告税期结束时间
 * @remark 税期结束时间是12月31号 公式 = YEAR=年-12-31
 *
 */
public class TaxEndPeriod implements IReportVar {

	private String id;
	
	@Override
	public String getId() {
		return this.id;
	}

	@Override
	public String getValue(String expression, ReportParams params) {
		return String.valueOf(InTaxParam.year())+"-"+"12-31";
	}

	@Override
	public void setId(String varId) {
		this.id = varId;
	}

}
