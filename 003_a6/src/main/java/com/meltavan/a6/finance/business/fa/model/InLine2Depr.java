/*
 * Computes a month's straight-line depreciation by spreading the asset's remaining net value
 * evenly over its unused life periods. calMonthDepr works out the charge itself, and getMonthRate
 * only supplies the rate recorded on the line.
 */
package com.meltavan.a6.finance.business.fa.model;

import com.meltavan.platform.util.MathUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 
 *
 * @Title: 固定资产- 直线法(余额除寿命月)
 * 
 * @ClassName: InLine2Depr
 *
 */
public class InLine2Depr extends BaseMethodDepr {

	@Override
	public DeprLine calMonthDepr(Card card) {
		DeprLine result = new DeprLine(card);
		BigDecimal iValueAmt = card.getBigDecimal("iValueAMT");
		BigDecimal iAMiuValueRead = card.getBigDecimal("iAMiuValueRead");
		BigDecimal iLifePeriods = card.getBigDecimal("iLifePeriods");
		BigDecimal iAccudepr = card.getBigDecimal("iAccudepr");
		BigDecimal iResiDueVal = card.getBigDecimal("iResiDueVal");
		BigDecimal iPeriodsUsed = card.getBigDecimal("iPeriodsUsed");
		// Zero life periods or all periods already used would make the divisor below zero, so such
		// cards, and cards whose reduction exceeds cost, get a zero charge.
		if ((iValueAmt.compareTo(iAMiuValueRead) >= 0) 
				&& (iLifePeriods.compareTo(BigDecimal.ZERO) != 0)
				&& (iLifePeriods.compareTo(iPeriodsUsed) !=0)) {
			BigDecimal iDeprRate = getMonthRate(card);
			// The base is cost less reduction, accumulated depreciation and residual value: 12000
			// - 0 - 2000 - 600 = 9400, over 60 - 20 = 40 periods, gives 235.00.
			BigDecimal iDepr = iValueAmt.subtract(iAMiuValueRead).subtract(iAccudepr).subtract(iResiDueVal).divide(iLifePeriods.subtract(iPeriodsUsed), getMonthDeprPrecision(), RoundingMode.HALF_UP);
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
		BigDecimal iResiDueValRate = MathUtil.getBigDecimal(card.get("iResiDueValRate"));
		BigDecimal iLifePeriods = MathUtil.getBigDecimal(card.get("iLifePeriods"));
		// Returns zero for zero life periods so that the rate never divides by zero.
		if(iLifePeriods.compareTo(BigDecimal.ZERO) == 0)
			return BigDecimal.ZERO;
		else
			return  ((BigDecimal.ONE.subtract(iResiDueValRate.divide(new BigDecimal(100)))).divide(iLifePeriods,getMonthRatePrecision(),BigDecimal.ROUND_HALF_UP));
	}
	
	
}
