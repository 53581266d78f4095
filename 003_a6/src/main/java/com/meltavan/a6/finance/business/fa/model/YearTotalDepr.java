/*
 * Computes a month's depreciation by the sum-of-years'-digits method. getMonthRate turns the
 * remaining years into a monthly fraction, and calMonthDepr applies it to cost less reduction and
 * residual value.
 */
package com.meltavan.a6.finance.business.fa.model;

import java.math.BigDecimal;

/**
 * 
 *
 * @Title: 固定资产- 年数总和法
 * 
 * @ClassName: YearTotalDepr
 *
 */
public class YearTotalDepr extends BaseMethodDepr {

	/* (non-Javadoc)
	 * @see com.meltavan.a6.finance.business.fa.model.BaseMethodDepr#calMonthDepr(com.meltavan.a6.finance.business.fa.model.Card)
	 */
	@Override
	public DeprLine calMonthDepr(Card card) {
		DeprLine result = new DeprLine(card);
		// Zero life years would make the rate's denominator zero, so such cards return a zero line
		// before getMonthRate is called.
		if (card.getILifeYears().compareTo(BigDecimal.ZERO) == 0) {
			result.setDepr(BigDecimal.ZERO);
			result.setMonthRate(BigDecimal.ZERO);
			return result;
		}

		BigDecimal iValueAmt = card.getIValueAMT();
		BigDecimal iAMiuValueRead = card.getIAMiuValueRead();
		BigDecimal iResiDueVal = card.getIResiDueVal();

		BigDecimal iMonthRate = getMonthRate(card);

		result.setMonthRate(iMonthRate);
		result.setDepr(iMonthRate.multiply(iValueAmt.subtract(iAMiuValueRead).subtract(iResiDueVal)).setScale(getMonthDeprPrecision(), BigDecimal.ROUND_HALF_UP));
		return result;
	}

	/* (non-Javadoc)
	 * @see com.meltavan.a6.finance.business.fa.model.BaseMethodDepr#getMonthRate(com.meltavan.a6.finance.business.fa.model.Card)
	 */
	@Override
	public BigDecimal getMonthRate(Card card) {
		BigDecimal iLifePeriods = card.getILifePeriods();
		BigDecimal iPeriodsUsed = card.getIPeriodsUsed();
		BigDecimal iLifeYear = card.getILifeYears();
		// Remaining periods are rounded up to whole years and divided by n(n+1)*6. For example, a
		// 5-year life with 46 periods left gives 4/180, a rate near 0.0222, and a charge near
		// 253.33 on 11400.
		BigDecimal iRestYear = (iLifePeriods.subtract(iPeriodsUsed)).divide(new BigDecimal(12), 0, BigDecimal.ROUND_UP);
		return iRestYear.divide(
				iLifeYear.multiply(iLifeYear.add(BigDecimal.ONE)).multiply(new BigDecimal(6)), getMonthRatePrecision(), BigDecimal.ROUND_HALF_UP);
	}

}
