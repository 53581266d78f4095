/*
 * Depreciation-method base that reads rate and amount precisions from preferences, with a default
 * when a preference is blank.
 */
package com.meltavan.a6.finance.business.fa.model;

import com.meltavan.aos.preference.common.Prefer;

import org.apache.commons.lang.StringUtils;

/**
 * <p>Title:BaseMethodDepr.java </p>   
 * <p>Description: 固定资产折旧方法抽象类 </p>
 */
public abstract class BaseMethodDepr implements Depreciation {

	@Override
	public int getMonthRatePrecision() {
		// A blank preference gives 9 decimal places; a non-numeric value makes parseInt throw
		// NumberFormatException.
		String prec = Prefer.get("U3_FA_MonthDeprRate");
		return StringUtils.isBlank(prec) ? 9 : Integer.parseInt(prec);
	}
	
	@Override
	public int getMonthDeprPrecision() {
		String prec = Prefer.get("GL_Param_CurrDecLen");
		return StringUtils.isBlank(prec) ? 2 : Integer.parseInt(prec);
	}
	
}
