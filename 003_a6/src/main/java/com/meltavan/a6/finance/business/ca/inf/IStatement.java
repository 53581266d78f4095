/*
 * Single-method contract that formats a list of raw Map statement rows against one ExchRate and
 * returns nothing.
 */
package com.meltavan.a6.finance.business.ca.inf;

import com.meltavan.a6.finance.business.base.model.ExchRate;

import java.util.List;
import java.util.Map;

public interface IStatement {

	/**
	 * <code>formatStatement</code> : 根据汇率格式化对账单
	 *
	 * @param statements
	 * @param exchRate
	 */
	public void formatStatement(List<Map> statements, ExchRate exchRate);
	
}
