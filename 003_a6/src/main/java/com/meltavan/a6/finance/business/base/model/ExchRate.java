/*
 * A plain bean for one currency's rate on a date, the rate's precision and the inative flag; it
 * only stores values through getters and setters and checks none of them.
 */
package com.meltavan.a6.finance.business.base.model;

import java.math.BigDecimal;

/**
 * 汇率：币种在某日期的汇率、汇率精度，以及是否本位币（inative=1）。
 */
public class ExchRate {

	private String currency;
	/**
	 * Held as text; nothing here parses or checks its format.
	 */
	private String date;
	private BigDecimal rate;
	private BigDecimal iprecision;
	private int inative;

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public BigDecimal getRate() {
		return rate;
	}

	public void setRate(BigDecimal rate) {
		this.rate = rate;
	}

	public BigDecimal getIprecision() {
		return iprecision;
	}

	public void setIprecision(BigDecimal iprecision) {
		this.iprecision = iprecision;
	}

	public int getInative() {
		return inative;
	}

	public void setInative(int inative) {
		this.inative = inative;
	}
}
