/*
 * Formats the report period from ReportParams. In mode "M", equal start and end periods give
 * year-period, and different ones give a range joined by 到, such as 2009-3到2009-5. Any other mode
 * joins the start and end dates with 到.
 */
package com.meltavan.u3.finance.re.var;

import com.meltavan.u3.finance.re.ReportParams;

/**
 * 报表时期变量
 */
public class PeriodVar implements IReportVar {

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getValue(String sr, ReportParams reportParams) {
		if("M".equals(reportParams.getCInquireMode()))
			if(reportParams.getIStartPeriod().equals(reportParams.getIEndPeriod()))
				return reportParams.getIRptYear()+"-"+reportParams.getIStartPeriod();
			else
				return reportParams.getIRptYear()+"-"+reportParams.getIStartPeriod()+"到"+reportParams.getIRptYear()+"-"+reportParams.getIEndPeriod();
		else
			return reportParams.getDStartDate()+"到"+reportParams.getDEndDate();
	}

}
