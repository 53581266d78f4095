/*
 * Rewrites an abs call into the normalized text form the report engine evaluates later. It does
 * this by stripping all whitespace and re-prefixing the argument part with lowercase "abs".
 * evaluate gives null and compiler an empty string, so transfer is the only method here that
 * produces output.
 */
package com.meltavan.u3.finance.re.formula;

import com.meltavan.u3.finance.re.Cell;
import com.meltavan.u3.finance.re.ITransferFormula;
import com.meltavan.u3.finance.re.ProgrameFormula;
import com.meltavan.u3.finance.re.ReportParams;

public class AbsFormula extends ProgrameFormula implements ITransferFormula{

    public Object evaluate(String formula, ReportParams params) throws Exception {
        return null;
    }

    public boolean validate() {
        return true;
    }

    public String transfer(String oText, Cell cell)throws Exception{
        // Whitespace is removed before the three-letter prefix is cut, so spaces anywhere are
        // dropped. For example " abs ( 0_1_1+0_8_9) " becomes "(0_1_1+0_8_9)", and then
        // "abs(0_1_1+0_8_9)".
        String formula=(oText.replaceAll("\\s", "")).substring(3);

        //把公式还原
        StringBuffer resultBuff=new StringBuffer();
        resultBuff.append("abs").append(formula);
        return resultBuff.toString();
    }

    public String compiler(String formula, ReportParams params) {
        return "";
    }

    public static void main(String[] args) {
        AbsFormula af = new AbsFormula();
        try{
            // The cell argument is not read by transfer, so passing null here is enough.
            System.out.println(af.transfer(" abs ( 0_1_1+0_8_9) ", null));
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
