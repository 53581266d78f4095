/*
 * Gives the start and end year and period used to fetch formula values. The constructor seeds them
 * from a ReportParams. Afterwards only the two years can be replaced, through setters; the periods
 * keep the report's values.
 */
package com.meltavan.a6.finance.business.formula.modal;

import com.meltavan.a6.finance.business.report.modal.ReportParams;

/**
 * 公式取数参数：从报表参数的年度和起止期间开始，公式中的相对年度、期间可改写起止年度。
 */
public class FormulaParams {

	private String startYear;
	private String endYear;
	private String startPeriod;
	private String endPeriod;

	public FormulaParams(ReportParams params) {
		// Both years start as the report year. For example, report year Y with periods 1 to 3
		// gives the range Y/1 to Y/3 until a relative year moves either end.
		this.startYear = params.getIrptyear();
		this.endYear = params.getIrptyear();
		this.startPeriod = params.getIstartperiod();
		this.endPeriod = params.getIendperiod();
	}

	public String getStartYear() {
		return startYear;
	}

	public void setStartYear(String startYear) {
		this.startYear = startYear;
	}

	public String getEndYear() {
		return endYear;
	}

	public void setEndYear(String endYear) {
		this.endYear = endYear;
	}

	public String getStartPeriod() {
		return startPeriod;
	}

	public String getEndPeriod() {
		return endPeriod;
	}
}
