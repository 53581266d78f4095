/*
 * Normalizes if-call text for the report engine. It removes all whitespace and strips a double
 * quote that directly follows "(" or directly precedes ",". The lowercase "if" prefix is then
 * re-applied. Evaluation is left to whatever later consumes the returned string.
 */
package com.meltavan.u3.finance.re.formula;

import com.meltavan.u3.finance.re.Cell;
import com.meltavan.u3.finance.re.ITransferFormula;
import com.meltavan.u3.finance.re.ProgrameFormula;
import com.meltavan.u3.finance.re.ReportParams;

/**
 * if函数
 * 
 *
 */
public class IfFormula extends ProgrameFormula implements ITransferFormula {

	public Object evaluate(String formula, ReportParams params) throws Exception {
		return null;
	}

	@Override
	public boolean validate() {
		return true;
	}

	public String transfer(String oText, Cell cell) throws Exception{
		// For example, "if(\"a\",b,c)" becomes "(a,b,c)" after the two-character prefix is cut.
		// Quotes elsewhere in the text are kept.
		String formula=(oText.replaceAll("\\s", "")).substring(2).replace("(\"", "(").replace("\",", ",");
		StringBuffer resultBuff=new StringBuffer();
        resultBuff.append("if").append(formula);
        return resultBuff.toString();
	}

	@Override
	public String compiler(String formula, ReportParams params) {
		return "";
	}

	public static void main(String[] args) {
		IfFormula f = new IfFormula();
		try{
			// Text without quotes comes out unchanged: "if(1,2,3)".
			System.out.println(f.transfer("if(1,2,3)", null));
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
