package com.meltavan.u3.finance.re;

/**
 * Base of the program formulas: functions worked out in the program from the cell and its report
 * rather than by a query. Their place holders in a cell's expression are named
 * "programeformula_n".
 */
public abstract class ProgrameFormula extends BasicFormula {

	public String getPatternPrefix() {
		return "programeformula_";
	}

	/** A program formula has no value from the report parameters alone. */
	public Object evaluate(String formula, ReportParams params) throws Exception {
		return null;
	}

	/** The value of the formula text for the cell; null where a function has no value of its own. */
	public Object evaluate(String formula, Cell cell) throws Exception {
		return null;
	}
}
