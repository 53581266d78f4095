package com.meltavan.u3.finance.re;

import com.meltavan.u3.finance.re.formula.acct.ParseException;

/**
 * What every report formula offers: a check of itself, the compiling of a formula text against
 * the report's parameters, and a refresh.
 */
public interface Formula {

	public boolean validate();

	public String compiler(String formulaText, ReportParams params) throws ParseException;

	public void refresh();
}
