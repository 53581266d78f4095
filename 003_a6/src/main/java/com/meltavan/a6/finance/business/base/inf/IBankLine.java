/*
 * Two lookups keyed by a currency string: getComboxBank returns a string, and isValid returns a
 * boolean.
 */
package com.meltavan.a6.finance.business.base.inf;

public interface IBankLine {
	public String getComboxBank(String currency);

	// 是否有效的银行id
	public boolean isValid(String currency);
}
