/*
 * Base for SQL formulas: only the report-parameter evaluate is left to subclasses, the cell-based
 * variants return null, and patterns carry the prefix sqlformula_.
 */
package com.meltavan.a6.finance.business.formula.modal;

import com.meltavan.a6.finance.business.report.modal.Cell;
import com.meltavan.a6.finance.business.report.modal.Report;
import com.meltavan.a6.finance.business.report.modal.ReportParams;

public abstract class SqlFormula extends BasicFormula {
    public abstract boolean validate();
    public String getPatternPrefix() {
        return "sqlformula_";
    }
    public abstract Object evaluate(String formula, ReportParams rptParams) throws Exception;
    public Object evaluate(String formula, Cell cell) throws Exception {
        return null;
    }
	public Object evaluate(String text, Cell cell, Report report)
			throws Exception {
		return null;
	}
}
