/*
 * Rewrites an avg call into a plain arithmetic string of the form "(a+b+...)/n". Arguments are
 * first resolved by CellForge.analyzeOCell into a comma-separated list, and any range part
 * containing ":" is expanded into individual cell ids through ReportUtil.getCellBlock. Each cell
 * taken from a range is registered as a dependent of the owning cell. The divisor counts every
 * expanded cell plus each single argument.
 */
package com.meltavan.u3.finance.re.formula;

import com.meltavan.u3.finance.re.Cell;
import com.meltavan.u3.finance.re.ITransferFormula;
import com.meltavan.u3.finance.re.ProgrameFormula;
import com.meltavan.u3.finance.re.ReportParams;
import com.meltavan.u3.finance.re.forge.CellForge;
import com.meltavan.u3.finance.re.util.ReportUtil;

import java.util.Collection;

public class AverageFormula extends ProgrameFormula implements
        ITransferFormula {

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

    public String transfer(String oText, Cell cell) throws Exception {
        // Cuts the four-character "avg(" prefix and the final ")" from the whitespace-free text.
        // For "avg(0_1_1:0_3_3,0_8_9)" this leaves "0_1_1:0_3_3,0_8_9".
        String formula=(oText.replaceAll("\\s", "")).substring(4, oText.replaceAll("\\s", "").length()-1);

        //分解公式,组成单引用队列
        String splitedDoubleCell=CellForge.analyzeOCell(cell.getId(), cell.getReport().getLabelToSheet(), formula);

        int postPoneCount=0;

        //把公式运算拆成单引用--还给变引用关联一堆单引用
        StringBuffer doubulePart=new StringBuffer();
        doubulePart.append("(");
        for (String s : splitedDoubleCell.split(",")) {
            if (s.indexOf(":") >= 0) {
                Collection<String> blockCells = ReportUtil.getCellBlock(s);
                // A range contributes its whole cell count to the divisor, but it was already
                // counted once as a single split part. Only the extra size-1 is added here.
                postPoneCount += blockCells.size()-1;
                for (String cellid : blockCells) {
                    addBDependentCell(cellid,cell);
                    doubulePart.append(cellid).append("+");
                }
            } else {
                doubulePart.append(s).append("+");
            }
        }
        String sumExpression=doubulePart.toString();
        // Drops the trailing "+" left by the loop and closes the parenthesis.
        sumExpression=sumExpression.substring(0,sumExpression.length()-1)+")";

        // Worked example: if "0_1_1:0_3_3" expands to 9 cells, postPoneCount is 8 and there are 2
        // split parts, so cellCount is 10.0. The double keeps ".0" in the text, giving "/10.0".
        double cellCount=(postPoneCount+splitedDoubleCell.split(",").length)*1.0;

        StringBuffer resultBuff=new StringBuffer();

        resultBuff.append(sumExpression).append("/").append(cellCount);

        return resultBuff.toString();
    }

    public static void main(String[] args) {
        AverageFormula af = new AverageFormula();
        try{
            System.out.println(af.transfer(" avg ( 0_1_1 : 0_3_3 ,0_8_9) ", null));
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
