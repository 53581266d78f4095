/*
 * Returns the ExchRate for converting from a source currency to a target currency.
 */
package com.meltavan.a6.finance.business.base.inf;

import com.meltavan.a6.finance.business.base.model.ExchRate;

public interface IExchRate {
	
	public ExchRate getRate(String sourceCur, String targetCur);
}
