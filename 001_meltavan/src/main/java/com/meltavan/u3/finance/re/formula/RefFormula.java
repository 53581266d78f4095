/*
 * Evaluates ref("report name","cell") against an archived report found by name and by the current
 * report's dates and year. The stored label text of that report is resolved to the referenced
 * cell's formula. Nested transfer-style functions are then rewritten by each ITransferFormula's
 * transfer. Every cell id is replaced with its stored historical value, and the resulting
 * expression is evaluated by FormulaForge.
 */
package com.meltavan.u3.finance.re.formula;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.util.CsUtil;
import com.meltavan.u3.finance.re.BasicFormula;
import com.meltavan.u3.finance.re.Cell;
import com.meltavan.u3.finance.re.IAtomicFormula;
import com.meltavan.u3.finance.re.ITransferFormula;
import com.meltavan.u3.finance.re.ProgrameFormula;
import com.meltavan.u3.finance.re.ReportParams;
import com.meltavan.u3.finance.re.forge.CellForge;
import com.meltavan.u3.finance.re.forge.FormulaForge;
import com.meltavan.u3.finance.re.util.PatternFactory;
import com.meltavan.u3.finance.re.util.ReportUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * ref("报表名称","E39")
 * 引用历史期间的报表
 *
 */
public class RefFormula extends ProgrameFormula implements IAtomicFormula {


    public Object evaluate(String formula) {
        return "0";
    }

    @Override
    public Object evaluate(String formula,Cell cell) throws Exception {
        ReportParams params = cell.getReport().getParams();
        String temp=(formula.replaceAll("\\s", "")).replace(" ", "");
        // Splitting on double quotes puts the report name at index 1 and the cell reference at
        // index 3. For example, "ref(\"Sales\",\"E39\")" splits into "ref(", "Sales", ",", "E39",
        // ")".
        String paramArr[]=temp.split("\"");
        if(paramArr==null || paramArr.length<4){
            throw new CodeException ("re.refformula1");//引用格式不对
        }
        String reportName=paramArr[1];
        String groupAndRef=paramArr[3];
        if(!checkCellStyle(groupAndRef)){
            throw new CodeException ("re.cellStyle");//引用单元格格式非法
        }

        Map<String,String> qParams=new HashMap<String,String>();
        qParams.put("dEndDate", params.getDEndDate()) ;
        qParams.put("dStartDate", params.getDStartDate()) ;
        qParams.put("iRptYear", params.getIRptYear()) ;
        qParams.put("cReportName",reportName) ;

        DbSvr dbService = (DbSvr) Context.getBean("dbsvr");
        SqlInfo sqlInfo=SqlInfo.createWithId("prireport.ref_history");
        Eso eso = sqlInfo.getEso(qParams);
        // Only one matching archived report record is used. Its fields later feed both the label
        // resolution and the historical cell query.
        Map<String,String> reportRecorder=dbService.getOneRecorder(eso.getSql(),eso.getParams());
        if(reportRecorder==null || reportRecorder.isEmpty()){
            throw new CodeException ("re.refformula");//没有找到历史报表
        }
        String cLabelsStr=reportRecorder.get("cLabels");
        // The label string is parsed into an attribute map, and "_0_0_0_" serves as the
        // current-cell id while the reference is resolved against those labels.
        cLabelsStr=CellForge.analyzeOCell("_0_0_0_",CsUtil.buildAttributeMap(cLabelsStr),groupAndRef);
        FormulaForge formulaForge = (FormulaForge) Context.getBean("formulaForge");
        //转成纯引用
        for (BasicFormula basicFormula : formulaForge.getFormulas()) {
            if (ITransferFormula.class.isInstance(basicFormula)) {
                // Searching from the last occurrence handles the rightmost call first.
                // ReportUtil.matchParentheses then gives the index of the call's closing
                // parenthesis.
                int funcStart = cLabelsStr.lastIndexOf(basicFormula.getPattern() + "(");
                while (funcStart != -1) {
                    funcStart += basicFormula.getPattern().length() + 1;
                    int end = ReportUtil.matchParentheses(cLabelsStr, funcStart);
                    if (end == -1) {
                        throw new CodeException("re.formulaerror");//公式语法错误
                    }
                    String subString = cLabelsStr.substring(funcStart - basicFormula.getPattern().length() - 1, end + 1);
                    // The cell passed to transfer is null, so it has no owning cell for dependency
                    // registration.
                    String newSubString = ((ITransferFormula) basicFormula).transfer(subString, null);
                    // StringUtils.replace replaces every identical occurrence of the call text,
                    // not only the one that was found.
                    cLabelsStr = StringUtils.replace(cLabelsStr, subString, newSubString);
                    funcStart = cLabelsStr.lastIndexOf(basicFormula.getPattern() + "(");
                }
            }
        }

        //获得历史的单元格 数据
        List<Map> cellDataList=dbService.executeQuery(SqlInfo.createWithId("prireport.get_historyCell").getEso(reportRecorder));
        if(cellDataList==null || cellDataList.isEmpty()){
            throw new CodeException ("re.refformula");//没有找到历史单元格数据
        }

        Map<Object,Object> cellMap=new HashMap<Object,Object>();
        for(Map oneCell:cellDataList){
            Object cellid=oneCell.get("cCellId");
            Object cData=oneCell.get("cData");
            cellMap.put(cellid,cData);
        }

        Matcher m;
        StringBuffer sb;
        m = PatternFactory.cellid.matcher(cLabelsStr);
        sb = new StringBuffer();
        while (m.find()) {
            String cellid = m.group();
            Object cData=cellMap.get(cellid);
            if(cData==null){cData="0";}
            // Each cell id becomes its stored value in parentheses with thousands separators
            // removed; for example, "1,234.50" becomes "(1234.50)". A cell with no stored value
            // becomes "(0)".
            m.appendReplacement(sb, "(" + cData.toString().replaceAll(",", "") + ")");
        }
        m.appendTail(sb);
        return formulaForge.evaluateFormula(sb.toString());
    }

    /**
     * Accepts an optional prefix of word or CJK characters, an optional "!", then letters followed
     * by digits, such as "E39" or "t55". The regex has no place for quote characters.
     */
    private boolean checkCellStyle(String ref){
        //验证公式支持的格式  1.abc1或ABC2      2."工资表"!t55    3.ABC1或abc2
        //2例子中 :sheet名称 感叹号 cell坐标
        String
                cellUdf = "[\\w\u4e00-\u9fa5]*";
        Pattern cellStyle = Pattern.compile("^"+cellUdf+"!{0,1}[a-zA-Z]+[0-9]{1,}$");
        Matcher m = cellStyle.matcher(ref);
        if(m.find()){
            return true;
        }
        return false;
    }

    @Override
    public boolean validate() {
        return true;
    }

    @Override
    public String compiler(String formula, ReportParams params) {
        return "";
    }

    public static void main(String[] args) {
        String t = "b";
        t = t.toUpperCase();
        char c = t.charAt(0);
        // "b" is uppercased to 'B', which is code 66, and 66-64 prints 2, a column letter turned
        // into its 1-based index.
        System.out.println(c-64);
        RefFormula hf=new RefFormula();
    }
}
