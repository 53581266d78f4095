/*
 * Base for program formulas: every evaluate variant and compiler return null here, so a subclass
 * must override the one it needs. Patterns carry the prefix programeformula_, and validate stays
 * abstract.
 */
package com.meltavan.a6.finance.business.formula.modal;

import com.meltavan.a6.finance.business.report.modal.Cell;
import com.meltavan.a6.finance.business.report.modal.Report;
import com.meltavan.a6.finance.business.report.modal.ReportParams;

public abstract class ProgrameFormula extends BasicFormula {

    public abstract boolean validate();

    public Object evaluate(String formula, Cell cell) throws Exception {
        return null;
    }
	public Object evaluate(String text, Cell cell, Report report) throws Exception {
		return null;
	}

    public Object evaluate(String formula, ReportParams rptParams) throws Exception {
        return null;
    }

    public String compiler(String formula, ReportParams rptParams) throws Exception {
        return null;
    }

    public String getPatternPrefix() {
        return "programeformula_";
    }
}
