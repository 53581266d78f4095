/*
 * Converts a max call into a flat max(...) argument list. Cell references are first resolved by
 * CellForge.analyzeOCell against the report's label-to-sheet map. Each argument containing ':' is
 * expanded into single cells with ReportUtil.getCellBlock, and those cells are registered as
 * dependencies of the owning cell. The other overrides return fixed placeholders.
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

public class MaxFormula extends ProgrameFormula implements ITransferFormula {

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
		// Keeps only the arguments by dropping the first four characters (a three-letter name and
		// its opening parenthesis) and the closing parenthesis.
		formula = formula.substring(4, formula.length() - 1);
		formula = CellForge.analyzeOCell(oCell.getId(),
				report.getLabelToSheet(), formula);
		String[] array = formula.split(",");
		StringBuffer buf = new StringBuffer("");
		for (String item : array) {
			if (item.indexOf(":") >= 0) {
				Collection<String> blocks = ReportUtil.getCellBlock(item);
				for (String block : blocks) {
					addBDependentCell(block, oCell);
					// Only cells from expanded ranges are registered through addBDependentCell;
					// plain references are appended without that call.
					buf.append(",").append(block);
				}
			} else {
				buf.append(",").append(item);
			}
		}
		// Every term was prefixed with a comma, so substring(1) removes the first one;
		// max(A1,B1:B2) becomes max(A1,B1,B2) when getCellBlock returns B1 and B2.
		return "max(" + buf.toString().substring(1) + ")";
	}

	@Override
	public String compiler(String formula, ReportParams params) {
		return "";
	}

}
