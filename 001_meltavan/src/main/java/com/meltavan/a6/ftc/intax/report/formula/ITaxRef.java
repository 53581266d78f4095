/*
 * Report formula that reads one cell from another report. It parses six arguments: report kind FIN
 * or TAX, report name, cell name, year, start period and end period. It turns a relative year and
 * relative periods into absolute ones, finds the report definition to get its cGUID and cell
 * labels, converts the cell name to a cell id, and reads that cell's cData. tableMap turns report
 * names into codes, while guidSql and sqlMap, filled through their setters, give the SQL ids for
 * each report kind. A step that finds nothing yields 0; only a missing company code for FIN
 * returns a message string instead.
 */
package com.meltavan.a6.ftc.intax.report.formula;

import com.meltavan.a6.ftc.intax.common.InTaxParam;
import com.meltavan.a6.ftc.intax.util.NumberUtil;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.util.CsUtil;
import com.meltavan.u3.finance.re.ReportParams;
import com.meltavan.u3.finance.re.SqlFormula;
import com.meltavan.u3.finance.re.formula.acct.ParseException;
import com.meltavan.u3.finance.re.util.ReportUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Description: <br>
 * 引用公用表的值
 * 
 */
public class ITaxRef extends SqlFormula {

    /**
     * Maps the report kind, FIN or TAX, to the SQL id that finds the report definition row holding
     * cGUID and cLabels.
     */
    private Map<String, String> guidSql;
    /**
     * Maps the report kind to the SQL id that reads a cell's cData by rptGUID and cellId; the VAT
     * return uses its own fixed id instead.
     */
    private Map<String, String> sqlMap;

    /**
     * Shared by every instance and filled once in the static block; a report name not in it maps
     * to null.
     */
    private static Map<String, String> tableMap = new HashMap<String, String>();

    static {
        // Codes starting with a dot are suffixes that follow the company code in the FIN branch.
        // The others are used as given in the TAX branch, where the income-tax return also gets
        // .01 or .02.
        tableMap.put("资产负债表", ".00"); // 资产负债表
        tableMap.put("利润表", ".01"); // 利润表
        
        tableMap.put("现金流量表", ".04"); // 现金流量表
        
        tableMap.put("企业所得税年度申报表", "22.03"); // 企业所得税年度申报表
        
        tableMap.put("关联业务往来报告表", "22.00"); // 关联业务往来报告表
        
        tableMap.put("增值税纳税申报表-一般纳税人", "11.04"); // 增值税纳税申报表-一般纳税人
    }

    @Override
    public Object evaluate(String paramString, ReportParams reportParams) throws Exception {
        DbSvr dbSrv = DbSvr.getDbService(null);
        Map<String, Object> retMap = new HashMap<String, Object>();
        String cleanStr = paramString.replaceAll("\\s", "");
        // Drops the nine-character prefix and the closing parenthesis. The report kind, report
        // name and cell name lose their first and last characters. The year and the periods are
        // used without stripping.
        String[] paramStr = cleanStr.substring(9, cleanStr.length() - 1).split(",");
        // 报表类型（FIN、TAX）
        String paramType = paramStr[0].substring(1, paramStr[0].length() - 1);
        // 报表
        String paramTable = paramStr[1].substring(1, paramStr[1].length() - 1);
        // 名称
        String paramCell = paramStr[2].substring(1, paramStr[2].length() - 1);
        // 年
        String year = getYear(paramStr[3], reportParams);
        // 开始月度
        int startPeriod = Integer.valueOf(getPeriod(paramStr[4], reportParams.getIStartPeriod()));
        // 结束月度
        int endPeriod = Integer.valueOf(getPeriod(paramStr[5], reportParams.getIEndPeriod()));
        // Each pass adds 12 to both periods, so the gap between them is kept, and takes one off
        // the year. An end period of -12 after getPeriod needs two passes and moves the year back
        // by two. A year that is not numeric makes parseInt throw.
        for (; endPeriod <= 0; startPeriod += 12, endPeriod += 12) {
            year = String.valueOf(Integer.parseInt(year) - 1);
        }
        retMap.put("year", year);
        // A period of zero or less is an offset from the report's own period; for example, -1 with
        // start period 3 gives 2. An end period before the first month moves both periods into the
        // year before: -1 with end period 1 gives 12 of the year before. Positive values are used
        // as given.
        retMap.put("iStartPeriod", String.valueOf(startPeriod));
        retMap.put("iEndPeriod", String.valueOf(endPeriod));
        
        List<Map<String, Object>> retList = new ArrayList<Map<String, Object>>();
        // 获取值
        if ("FIN".equals(paramType)) {
            // In the FIN branch the report's cGUID is the company code followed by the table
            // suffix; the profit statement, for example, gets the company code plus .01.
            SqlInfo queryCGUID = SqlInfo.createWithId("inTaxFormula.getfinCodeSql");
            String retMess = dbSrv.exeEsoForString(queryCGUID.getEso(retMap));
            if ("".equals(retMess) || null == retMess) {
                return "企业信息未设置！";
            }
            // 取表
            retMap.put("cGUID", retMess + tableMap.get(paramTable));
            // guidSql picks the SQL id for FIN. A report name missing from tableMap appends the
            // text null to the company code.
            queryCGUID = SqlInfo.createWithId(guidSql.get(paramType));
            retList = dbSrv.executeQuery(queryCGUID.getEso(retMap));
        }
        else if ("TAX".equals(paramType)) {
            // For TAX reports the code itself is the cGUID and the type is gl. Only the two names
            // below run a query, so any other TAX report name leaves retList empty and yields 0.
            retMap.put("cGUID", tableMap.get(paramTable));
            retMap.put("type", "gl");
            if ("增值税纳税申报表-一般纳税人".equals(paramTable)) {
                retList = dbSrv.executeQuery(SqlInfo.createWithId("inTaxFormula.getTXRptLabels").getEso(retMap));
            }
            else if ("企业所得税年度申报表".equals(paramTable)) {
                // 查询帐套新旧会计准则
                int accountingSystemNum = InTaxParam.accountingSystem();
                String financeCode = "";
                if (accountingSystemNum == 1) { // 企业新会计准则：1
                    financeCode += ".01";
                }
                else { // 其他企业会计制度：2
                    financeCode += ".02";
                }
                retMap.put("cGUID", tableMap.get(paramTable) + financeCode);
                retMap.put("type", "sb");
                retList = dbSrv.executeQuery(SqlInfo.createWithId(guidSql.get(paramType)).getEso(retMap));
            }
        }
        
        // Cell names are matched in upper case.
        String cellName = paramCell.toUpperCase(); // 取行名称
        if (retList != null && !retList.isEmpty()) {
            // Only the first definition row is used.
            retMap.put("rptGUID", retList.get(0).get("cGUID").toString());
            // 计算出cellId
            retMap.put("cellId", ReportUtil.transferCelltoId("_0_0_0_",
                    CsUtil.buildAttributeMap((String) retList.get(0).get("cLabels")), cellName));
            // 根据cellId取值
            List<Map<String, Object>> dataList = new ArrayList<Map<String,Object>>();
            new SqlInfo("select 0 ");
            // The VAT return reads its cells through a fixed query id; every other report uses the
            // id that sqlMap holds for its kind.
            if ("增值税纳税申报表-一般纳税人".equals(paramTable)) {
                dataList = dbSrv.executeQuery(SqlInfo.createWithId("inTaxFormula.getTXCellDataById").getEso(retMap));
            }
            else {
                dataList = dbSrv.executeQuery(SqlInfo.createWithId(sqlMap.get(paramType)).getEso(retMap));
            }
            if (dataList != null && !dataList.isEmpty()) {
                if (null != dataList.get(0).get("cData") && !"".equals(dataList.get(0).get("cData"))) {
                    
                    // Thousands separators are removed before conversion, so 1,234.50 becomes
                    // 1234.50.
                    return NumberUtil.toBigDecimal(dataList.get(0).get("cData").toString().replaceAll(",", ""));
                }
                else {
                    // Null or empty cData counts as zero.
                    return 0;
                }
            }
            else {
                return 0;
            }
        }
        else {
            return 0;
        }
        
    }
    
    /**
     * 【Description】
     * <p>
     *
     * <pre>
     * 获取修改后的月度
     * </pre>
     * 
     * @param periodStr
     * @param defalutPeriod
     * @return
     */
    private String getPeriod(String periodStr, String defalutPeriod) {
        // A non-numeric periodStr or defalutPeriod throws NumberFormatException.
        int period = Integer.valueOf(periodStr);
        // A value of zero or less is an offset from defalutPeriod: -2 with 5 gives 3, and 0 gives
        // 5. Positive values pass through unchanged.
        if (period <= 0) {
            period += Integer.valueOf(defalutPeriod);
        }
        return String.valueOf(period);
    }
    
    /**
     * @param yenumberStr 给出的偏移量
     * @param reportParams 报表参数
     * @return String 四位数的年度
     */
    private String getYear(String yenumberStr, ReportParams reportParams) {
        String year = reportParams.getIRptYear();
        int yenumber = 0;
        // An argument of four or more characters is taken as the year itself. Shorter ones, blank
        // included, are an offset added to the report year, so -1 gives the year before it and
        // blank gives the report year.
        if (yenumberStr.length() >= 4) {
            return yenumberStr;
        }
        else {
            if (StringUtils.isBlank(yenumberStr)) {
                yenumberStr = "0";
            }
            yenumber = Integer.parseInt(year) + Integer.parseInt(yenumberStr);
        }
        return String.valueOf(yenumber);
    }
    
    @Override
    public boolean validate() {
        
        return false;
    }
    
    @Override
    public String compiler(String arg0, ReportParams arg1) throws ParseException {
        return null;
    }
    
    /**
     * @return the guidSql
     */
    public Map<String, String> getGuidSql() {
        return guidSql;
    }
    
    /**
     * @param guidSql the guidSql to set
     */
    public void setGuidSql(Map<String, String> guidSql) {
        this.guidSql = guidSql;
    }
    
    /**
     * @return the sqlMap
     */
    public Map<String, String> getSqlMap() {
        return sqlMap;
    }
    
    /**
     * @param sqlMap the sqlMap to set
     */
    public void setSqlMap(Map<String, String> sqlMap) {
        this.sqlMap = sqlMap;
    }
    
}
