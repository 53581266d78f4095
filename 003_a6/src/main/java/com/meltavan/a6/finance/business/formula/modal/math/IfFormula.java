/*
 * Rewrites an if call into the expression-engine form by removing whitespace and the double quotes
 * that wrap the condition; the other overrides return fixed placeholders.
 */
package com.meltavan.a6.finance.business.formula.modal.math;

import com.meltavan.a6.finance.business.formula.modal.ITransferFormula;
import com.meltavan.a6.finance.business.formula.modal.ProgrameFormula;
import com.meltavan.a6.finance.business.report.modal.Cell;
import com.meltavan.a6.finance.business.report.modal.Report;
import com.meltavan.a6.finance.business.report.modal.ReportParams;

public class IfFormula extends ProgrameFormula implements ITransferFormula {

	@Override
	public Object evaluate(String formula, ReportParams params) throws Exception {
		return null;
	}

	@Override
	public boolean validate() {
		return true;
	}

	@Override
	public String transfer(String formula, Cell oCell, Report report) throws Exception {
		formula = formula.replaceAll("\\s", "");
		// After the two-character name is dropped, every quote after an opening parenthesis and
		// every quote before a comma is removed, so IF("A1>0",1,2) becomes if(A1>0,1,2).
		formula = formula.substring(2).replace("(\"", "(").replace("\",", ",");
		return "if" + formula;
	}

	@Override
	public String compiler(String formula, ReportParams params) {
		return "";
	}
}
