package com.meltavan.a6.finance.business.fa.model;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 
 *
 * @Title: 固定资产- 按工作量折旧
 * 
 * @ClassName: WorkLoadDepr
 *
 */
public class WorkLoadDepr extends BaseMethodDepr {

	/* (non-Javadoc)
	 * @see com.meltavan.a6.finance.business.fa.model.BaseMethodDepr#calMonthDepr(com.meltavan.a6.finance.business.fa.model.Card)
	 */
	@Override
	public DeprLine calMonthDepr(Card card) {
		DeprLine result = new DeprLine(card);
		BigDecimal iValueAmt = card.getBigDecimal("iValueAMT");//原值
		BigDecimal iAMiuValueRead = card.getBigDecimal("iAMiuValueRead");
		BigDecimal iLifePeriods = card.getBigDecimal("iLifePeriods");//总工作量
		BigDecimal iAccudepr = card.getBigDecimal("iAccudepr");//累积折旧
		BigDecimal iResiDueVal = card.getBigDecimal("iResiDueVal");//残值
		BigDecimal iPeriodsUsed = card.getBigDecimal("iPeriodsUsed");//已完成工作量
		BigDecimal iWLoadQty = card.getBigDecimal("iWLoadQty");//本期工作量
		
		// When used work equals total work nothing is charged. This also keeps the divisor below
		// from being zero.
		if(iLifePeriods.compareTo(iPeriodsUsed) == 0){
			result.setDepr(BigDecimal.ZERO);
			result.setMonthRate(BigDecimal.ZERO);
			return result;
		}
		//单位工作量折旧，保留15位小数
		BigDecimal UnitiDepr = (iValueAmt.subtract(iAMiuValueRead).subtract(iAccudepr).subtract(iResiDueVal)
				.divide(iLifePeriods.subtract(iPeriodsUsed),15, RoundingMode.HALF_UP)).setScale(15, RoundingMode.HALF_UP).max(BigDecimal.ZERO);
		// For example, net 8500 over 4000 remaining units is 2.125 per unit, and 200 units this
		// period gives 425.00. A negative unit amount is taken as zero, and abs() keeps the charge non-negative.
		result.setDepr(UnitiDepr.multiply(iWLoadQty).setScale(getMonthDeprPrecision(), RoundingMode.HALF_UP).abs());
		// This method has no month rate, so it is always zero.
		result.setMonthRate(getMonthRate(card));
		return result;
	}

	/* (non-Javadoc)
	 * @see com.meltavan.a6.finance.business.fa.model.BaseMethodDepr#getMonthRate(com.meltavan.a6.finance.business.fa.model.Card)
	 */
	@Override
	public BigDecimal getMonthRate(Card card) {
		return BigDecimal.ZERO;
	}

}
