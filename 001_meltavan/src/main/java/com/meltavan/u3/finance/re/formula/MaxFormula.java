/*
 * Rewrites a max call into a flat "max(a,b,...)" argument list. Arguments are resolved by
 * CellForge.analyzeOCell, and every range containing ":" is expanded into its individual cell ids.
 * Each expanded cell is registered as a dependent of the owning cell, while single arguments are
 * copied through as they are.
 */
package com.meltavan.u3.finance.re.formula;

import com.meltavan.u3.finance.re.Cell;
import com.meltavan.u3.finance.re.ITransferFormula;
import com.meltavan.u3.finance.re.ProgrameFormula;
import com.meltavan.u3.finance.re.ReportParams;
import com.meltavan.u3.finance.re.forge.CellForge;
import com.meltavan.u3.finance.re.util.ReportUtil;

import java.util.Collection;

/**
 * 最大值函数 如果参数是范围,也返回最大值
 * 
 *
 */
public class MaxFormula extends ProgrameFormula implements ITransferFormula {

	public Object evaluate(String formula, ReportParams params) throws Exception {
		return null;
	}

	@Override
	public boolean validate() {
		return true;
	}

	public String transfer(String oText, Cell cell)throws Exception{
		// Cuts the four-character "max(" prefix and the final ")" from the whitespace-free text.
		String formula=(oText.replaceAll("\\s", "")).substring(4, oText.replaceAll("\\s", "").length()-1);
		String splitedDoubleCell=CellForge.analyzeOCell(cell.getId(), cell.getReport().getLabelToSheet(), formula);
		StringBuffer argList=new StringBuffer();
		for (String s : splitedDoubleCell.split(",")) {
            if (s.indexOf(":") >= 0) {
                Collection<String> blockCells = ReportUtil.getCellBlock(s);
                for (String cellid : blockCells) {
                	addBDependentCell(cellid,cell);
                	// Every item is prefixed with a comma, and the first comma is removed later by
                	// substring(1).
                	argList.append(",").append(cellid);
                }
            } else {
            	argList.append(",").append(s);
            }
        }
		StringBuffer resultBuff=new StringBuffer();
        // For example, if "0_1_1:0_1_2" expands to two cells, "max(0_1_1:0_1_2,5)" becomes
        // "max(0_1_1,0_1_2,5)".
        resultBuff.append("max").append("(").append(argList.toString().substring(1)).append(")");
        return resultBuff.toString();
	}
	
	@Override
	public String compiler(String formula, ReportParams params) {
		return "";
	}
	
	public static void main(String[] args) {
		MaxFormula max = new MaxFormula();
		try{
			System.out.println(max.transfer(" max ( 0_1_1+0_8_9,12,12) ",null));
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
