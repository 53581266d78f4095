/*
 * Reads a cell value from another saved report. After the "REF(" prefix and final bracket are cut
 * off, getParams turns the six arguments into query parameters. That step includes locating the
 * target report through reportSql. The cell value is then fetched with the cellSql statement for
 * the same report type. A NullPointerException or BusinessException during this yields zero.
 */
package com.meltavan.a6.finance.business.formula.modal.sql;

import com.meltavan.a6.finance.business.formula.modal.FormulaParams;
import com.meltavan.a6.finance.business.formula.modal.SqlFormula;
import com.meltavan.a6.finance.business.report.modal.ReportParams;
import com.meltavan.a6.finance.business.report.service.CellForge;
import com.meltavan.a6.finance.business.util.FormulaUtil;
import com.meltavan.a6.finance.business.util.NumberUtil;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.util.CsUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * @描述 引用另一张报表上的值的公式
 */
public class RefFormula extends SqlFormula {

    /**
     * SQL text keyed by report type, used to read the cell value; injected through setCellSql.
     */
    private Map<String,String> cellSql;

    /**
     * SQL text keyed by report type, used to find the target report row and its labels; injected
     * through setReportSql.
     */
    private Map<String,String> reportSql;

    //判断公式是否准确
    @Override
    public boolean validate() {
        return false;
    }

    //编译公式
    @Override
    public String compiler(String formula, ReportParams params)
            throws Exception {
        return null;
    }
    //计算公式值
    @Override
    public Object evaluate(String formula, ReportParams params)
            throws Exception {
        // Whitespace is not stripped here, so the argument text is used as written.
        formula = formula.substring(4,formula.length()-1);  //去掉"REF("和末尾的")"
        DbSvr db = DbSvr.getDbService(null);    //只查询数据库数据
        try{
            Map paramMap = getParams(db,formula,params);//组合参数
            String result = db.queryIdForString(cellSql.get(paramMap.get("reportType")),paramMap);  //报表数据
            return NumberUtil.toBigDecimal(result);
        }catch(NullPointerException e){
            return BigDecimal.ZERO;
        }catch(BusinessException e){
            return BigDecimal.ZERO;
        }


    }

    /**
     * 获得参数
     * @param db
     * @param formula
     * @param params
     * @return
     */
    private Map getParams(DbSvr db,String formula, ReportParams params){
        Map map = new HashMap();
        FormulaParams formulaParams = new FormulaParams(params);
        // Argument order: report type, report name, cell location, year, start period, end period.
        String[] arr = formula.split(",");
        String reportType = FormulaUtil.dropContainMark(arr[0]);   //报表类型
        String cellLocation = FormulaUtil.dropContainMark(arr[2]);    //单元格位置
        String iyear = CaculatorPeriod.getYear(arr[3],formulaParams);   //  fyear
        map.put("iRptYear",iyear);
        String istartperiod = CaculatorPeriod.getStartPeriod(arr[4],formulaParams);   //fperiod
        String iendperiod = CaculatorPeriod.getEndPeriod(arr[5],formulaParams);
        // Start and end year are read back from formulaParams after the period helpers run. A
        // range spanning two years is rejected.
        if(!formulaParams.getStartYear().equals(formulaParams.getEndYear())){
            throw new CodeException("finance_re_formula.checkRefFormulaData", new String[0]);
        }
        map.put("reportType",reportType);
        map.put("reportName",FormulaUtil.dropContainMark(arr[1]));
        // Two year keys are set: "iRptYear" from the year argument and "iyear" from the resolved
        // start year.
        map.put("iyear",formulaParams.getStartYear());
        map.put("istartperiod",istartperiod);
        map.put("iendperiod",iendperiod);
        Map reportMap = db.queryIdFirstRow(reportSql.get(reportType),map);
        Map labels = new HashMap();
        // Without a report row the labels stay empty and the cell location is resolved from its
        // text alone.
        if(reportMap!=null && reportMap.size()!=0){
            labels = CsUtil.buildAttributeMap((String)reportMap.get("cLabels"));
        }
        String bFormula = CellForge.analyzeOCell("_0_0_0_", labels, cellLocation);
        map.put("cellLocation",bFormula);
        map.put("creportid",reportMap.get("cguid"));
        return map;
    }

    public static void main(String[] args){
        String str = "123456";
        System.out.println(str.substring(2));
    }

    public Map<String, String> getCellSql() {
        return cellSql;
    }

    public void setCellSql(Map<String, String> cellSql) {
        this.cellSql = cellSql;
    }

    public Map<String, String> getReportSql() {
        return reportSql;
    }

    public void setReportSql(Map<String, String> reportSql) {
        this.reportSql = reportSql;
    }
}
