package com.meltavan.a6.ftc.tr.formula.invoice;

/**
 * One stretch of a formula's calculation within a single year: the year and the first and last
 * period (month), or, when the report is calculated by date, the start and end date in the
 * period fields.
 */
public class PeriodRange {
	private String year;
	private String startPeriod;
	private String endPeriod;

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getStartPeriod() {
		return startPeriod;
	}

	public void setStartPeriod(String startPeriod) {
		this.startPeriod = startPeriod;
	}

	public String getEndPeriod() {
		return endPeriod;
	}

	public void setEndPeriod(String endPeriod) {
		this.endPeriod = endPeriod;
	}
}
