/*
 * Computes a month's depreciation by the straight-line method on cost less reductions. The
 * residual value is taken out through the rate rather than the base. calMonthDepr reads the card,
 * gets the rate from getMonthRate and multiplies the base by it.
 */
package com.meltavan.a6.finance.business.fa.model;

import java.math.BigDecimal;

/**
 * 
 *
 * @Title: 固定资产- 直线法(原值减残值)
 * 
 * @ClassName: InLine1Depr
 *
 */
public class InLine1Depr extends BaseMethodDepr {

	@Override
	public DeprLine calMonthDepr(Card card) {
		DeprLine result = new DeprLine(card);
		BigDecimal iValueAmt = card.getBigDecimal("iValueAMT");
		BigDecimal iAMiuValueRead = card.getBigDecimal("iAMiuValueRead");
		BigDecimal iLifePeriods = card.getBigDecimal("iLifePeriods");
		// A reduction above cost, or zero life periods, gives a zero rate and charge, and the zero
		// check keeps getMonthRate from dividing by zero.
		if ((iValueAmt.compareTo(iAMiuValueRead) >= 0) && iLifePeriods.compareTo(BigDecimal.ZERO) != 0) {
			BigDecimal iDeprRate = getMonthRate(card);
			// For example, cost 12000, no reduction, a 5 percent residual and 60 periods give a
			// rate near 0.01583 and a charge near 190.00.
			BigDecimal iDepr = iValueAmt.subtract(iAMiuValueRead).multiply(iDeprRate).setScale(getMonthDeprPrecision(),
					BigDecimal.ROUND_HALF_UP);
			result.setMonthRate(iDeprRate);
			result.setDepr(iDepr);
		} else {
			result.setMonthRate(BigDecimal.ZERO);
			result.setDepr(BigDecimal.ZERO);
		}
		return result;
	}

	/** 
	 * @see com.meltavan.a6.finance.business.fa.model.BaseMethodDepr#getMonthRate(com.meltavan.a6.finance.business.fa.model.Card) 
	 */  
	@Override
	public BigDecimal getMonthRate(Card card) {
		BigDecimal iResiDueValRate = card.getBigDecimal("iResiDueValRate");
		BigDecimal iLifePeriods = card.getBigDecimal("iLifePeriods");
		return  ((BigDecimal.ONE.subtract(iResiDueValRate.divide(new BigDecimal(100)))).divide(iLifePeriods,getMonthRatePrecision(),BigDecimal.ROUND_HALF_UP));
	}

}
