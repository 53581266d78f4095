/*
 * Rewrites an abs call into the expression-engine form by removing all whitespace and replacing
 * the name with lowercase abs; evaluate, validate and compiler return fixed placeholder values, so
 * only transfer does any work.
 */
package com.meltavan.a6.finance.business.formula.modal.math;

import com.meltavan.a6.finance.business.formula.modal.ITransferFormula;
import com.meltavan.a6.finance.business.formula.modal.ProgrameFormula;
import com.meltavan.a6.finance.business.report.modal.Cell;
import com.meltavan.a6.finance.business.report.modal.Report;
import com.meltavan.a6.finance.business.report.modal.ReportParams;

public class AbsFormula extends ProgrameFormula implements ITransferFormula {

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
		// Drops exactly three characters (the function name), so "ABS ( A1 )" becomes "(A1)" after
		// whitespace removal and the result is "abs(A1)", whatever case the name had.
		formula = formula.substring(3);
		return "abs" + formula;
	}

	
	@Override
	public String compiler(String formula, ReportParams params) {
		return "";
	}

}
