/*
 * A mutable holder of a year and a start/end pair, all free-form strings. Nothing checks that the
 * start comes before the end, and each field stays null until its setter is called.
 */
package com.meltavan.a6.finance.business.util;

/**
 * 取数区间：一个年度内的起止期间（按日期取数时 startPeriod、endPeriod 为起止日期，不设年度）。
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
