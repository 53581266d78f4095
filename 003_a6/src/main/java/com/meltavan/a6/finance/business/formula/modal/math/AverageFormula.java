/*
 * Turns an average call into an explicit sum divided by a count. The argument list is resolved
 * through CellForge.analyzeOCell against the report's label-to-sheet map. Ranges are expanded into
 * single cells via ReportUtil.getCellBlock, and each of those cells is registered as a dependency
 * of the owning cell. The terms are then joined with plus signs; the other overrides return fixed
 * placeholders.
 */
package com.meltavan.a6.finance.business.formula.modal.math;

import com.meltavan.a6.finance.business.formula.modal.ITransferFormula;
import com.meltavan.a6.finance.business.formula.modal.ProgrameFormula;
import com.meltavan.a6.finance.business.report.modal.Cell;
import com.meltavan.a6.finance.business.report.modal.Report;
import com.meltavan.a6.finance.business.report.modal.ReportParams;
import com.meltavan.a6.finance.business.report.service.CellForge;
import com.meltavan.a6.finance.business.util.ReportUtil;

import java.util.Collection;

public class AverageFormula extends ProgrameFormula implements ITransferFormula {

	@Override
	public Object evaluate(String formula, ReportParams params) throws Exception {
		return null;
	}

	@Override
	public boolean validate() {
		return true;
	}

	@Override
	public String compiler(String formula, ReportParams params) {
		return "";
	}


	@Override
	public String transfer(String formula, Cell oCell, Report report) throws Exception {
		formula = formula.replaceAll("\\s", "");
		// Keeps only the argument list by dropping the first four characters (a three-letter name
		// and its opening parenthesis) and the trailing parenthesis.
		formula = formula.substring(4, formula.length() - 1);
		formula = CellForge.analyzeOCell(oCell.getId(),
				report.getLabelToSheet(), formula);
		String[] array = formula.split(",");
		StringBuffer buf = new StringBuffer("(");
		// The count starts as the number of comma-separated arguments, and each range adds its
		// cell count minus one because it replaces its own slot; for example A1,B1:B3 starts at 2
		// and three expanded cells add 2, giving 4.
		int num = array.length;
		for (String item : array) {
			if (item.indexOf(":") >= 0) {
				Collection<String> blocks = ReportUtil.getCellBlock(item);
				num += blocks.size() - 1;
				for (String block : blocks) {
					addBDependentCell(block, oCell);
					buf.append(block).append("+");
				}
			} else {
				buf.append(item).append("+");
			}
		}
		formula = buf.toString();
		// Drops the trailing plus and divides by the count as a double, e.g. "(A1+B1+B2+B3)/4.0",
		// so the engine never performs integer division.
		formula = formula.substring(0, formula.length() - 1) + ")";
		formula = formula + "/" + (num*1.0);
		return formula;
	}

}
