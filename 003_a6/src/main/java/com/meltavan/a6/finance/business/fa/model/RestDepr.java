/*
 * Charges the whole remaining depreciable amount in a single month, with a zero rate.
 */
package com.meltavan.a6.finance.business.fa.model;

import java.math.BigDecimal;

/**
 * 
 *
 * @Title: 固定资产- 无折旧 (原值减累积折旧、本月折旧)
 * 
 * @ClassName: RestDepr
 *
 */
public class RestDepr extends BaseMethodDepr implements Depreciation {

	@Override
	public DeprLine calMonthDepr(Card card) {
		DeprLine result = new DeprLine(card);
		BigDecimal iValueAmt = card.getIValueAMT();
		BigDecimal iAMiuValueRead = card.getIAMiuValueRead();
		BigDecimal iResiDueVal = card.getIResiDueVal();
		BigDecimal iAccudepr = card.getAccudepr();
		result.setMonthRate(this.getMonthRate(card));
		// For example, 10000 - 0 - 500 - 9000 leaves 500 to charge. With 9800 already accumulated
		// the result is -300, which the check below raises to zero.
		BigDecimal depr = iValueAmt.subtract(iAMiuValueRead).subtract(iResiDueVal).subtract(iAccudepr);
		if(depr.compareTo(BigDecimal.ZERO) < 0){
			depr = BigDecimal.ZERO;
		}
		result.setDepr(depr);
			
		return result;
	}

	@Override
	public BigDecimal getMonthRate(Card card) {
		return BigDecimal.ZERO;
	}

}
