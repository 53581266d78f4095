/*
 * Normalizes round-call text by removing all whitespace and re-prefixing the argument part with
 * lowercase "round". Evaluation is left to whatever later consumes the returned string. evaluate
 * gives null and compiler an empty string, so transfer is the only method here that produces
 * output.
 */
package com.meltavan.u3.finance.re.formula;

import com.meltavan.u3.finance.re.Cell;
import com.meltavan.u3.finance.re.ITransferFormula;
import com.meltavan.u3.finance.re.ProgrameFormula;
import com.meltavan.u3.finance.re.ReportParams;

/**
 * 四舍五入函数 例如 round(0_5_5,0)
 * 
 *
 */
public class RoundFormula extends ProgrameFormula implements ITransferFormula {

	public Object evaluate(String formula, ReportParams params) throws Exception {
		return null;
	}



	@Override
	public boolean validate() {
		return true;
	}



	public String transfer(String formula, Cell cell) throws Exception {
		// The five-character prefix is cut only after whitespace removal. For example, " round (
		// 0_1_1+0_8_9) " becomes "(0_1_1+0_8_9)", and then "round(0_1_1+0_8_9)".
		formula=(formula.replaceAll("\\s", "")).substring(5);
        StringBuffer resultBuff=new StringBuffer();
        resultBuff.append("round").append(formula);
        return resultBuff.toString();
	}



	@Override
	public String compiler(String formula, ReportParams params) {
		return "";
	}
	
	public static void main(String[] args) {
		RoundFormula rf = new RoundFormula();
		try{
			System.out.println(rf.transfer(" round ( 0_1_1+0_8_9) ",null));
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
