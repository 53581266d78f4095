/*
 * Rewrites a round call into the expression-engine form by removing all whitespace and replacing
 * the five-character name with lowercase round; evaluate, validate and compiler return fixed
 * placeholders.
 */
package com.meltavan.a6.finance.business.formula.modal.math;

import com.meltavan.a6.finance.business.formula.modal.ITransferFormula;
import com.meltavan.a6.finance.business.formula.modal.ProgrameFormula;
import com.meltavan.a6.finance.business.report.modal.Cell;
import com.meltavan.a6.finance.business.report.modal.Report;
import com.meltavan.a6.finance.business.report.modal.ReportParams;

public class RoundFormula extends ProgrameFormula implements ITransferFormula {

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
		// Cuts exactly five characters, so ROUND(A1, 2) becomes (A1,2) and the result is
		// round(A1,2).
		formula = formula.substring(5);
		return "round" + formula;
	}

	
	@Override
	public String compiler(String formula, ReportParams params) {
		return "";
	}

}
