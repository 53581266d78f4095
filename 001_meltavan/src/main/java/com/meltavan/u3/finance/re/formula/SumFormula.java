/*
 * Rewrites a sum(...) formula into a parenthesised chain of additions over cell references,
 * expanding each range into its single cells. evaluate, validate and compiler return fixed values,
 * so transfer does all the work.
 */
package com.meltavan.u3.finance.re.formula;

import com.meltavan.u3.finance.re.Cell;
import com.meltavan.u3.finance.re.ITransferFormula;
import com.meltavan.u3.finance.re.ProgrameFormula;
import com.meltavan.u3.finance.re.ReportParams;
import com.meltavan.u3.finance.re.forge.CellForge;
import com.meltavan.u3.finance.re.util.ReportUtil;

public class SumFormula extends ProgrameFormula implements ITransferFormula {

	public Object evaluate(String express, ReportParams report)
	throws Exception {
		return null;
	}

	public boolean validate() {
		return true;
	}

	public String transfer(String source, Cell cell) throws Exception {
		source = source.replaceAll("\\s", "");

		// Index 4 skips the four characters before the argument list, and the last character is
		// the closing parenthesis; this only holds because whitespace was removed first.
		String temp = source.substring(4, (source.length() - 1));

		temp = CellForge.analyzeOCell(cell.getId(), cell.getReport().getLabelToSheet(), temp);

		String[] items = temp.split(",");

		StringBuffer buff = new StringBuffer("(");
		for (String item : items) {
			int index = item.indexOf(":");
			if (index >= 0) {
				// Only cells expanded from a range are registered as dependents of the cell;
				// single items go straight into the output.
				for (String i : ReportUtil.getCellBlock(item)) {
					this.addBDependentCell(i, cell);
					buff.append(i).append("+");
				}
			} else {
				buff.append(item).append("+");
			}
		}

		temp = buff.toString();
		// Drops the trailing plus, so items x and y come out as (x+y).
		temp = temp.substring(0, temp.length() - 1);

		return temp + ")";
	}

	public String compiler(String source, ReportParams report) {
		return "";
	}

	public static void main(String[] args) {
		SumFormula s = new SumFormula();
		try {
			System.out.println(s.transfer(" sum ( 0_1_1 : 0_3_3 ,0_8_9) ", null));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
