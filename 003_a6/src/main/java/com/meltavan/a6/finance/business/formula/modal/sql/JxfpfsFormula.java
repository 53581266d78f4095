/*
 * Counts invoices that match a formula's year, period range, invoice-number range, invoice type
 * and tax rate. Seven comma-separated arguments are cut from the formula. Year and period
 * arguments may be absolute, 0 for "same as the report", or a negative offset from the report. The
 * helpers getIRptYear, getIStartPeriod, getIEndPeriod and getPeriod resolve these, sharing the
 * "year" entry of paramMap so that an offset crossing a year boundary moves the year. The SQL
 * comes from the injected sqlMap under key "sql", and the count is returned as an int.
 */
package com.meltavan.a6.finance.business.formula.modal.sql;

import com.meltavan.a6.finance.business.formula.modal.SqlFormula;
import com.meltavan.a6.finance.business.report.modal.ReportParams;
import com.meltavan.a6.finance.business.util.NumberUtil;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 根据查询策略查询发票
 */
public class JxfpfsFormula extends SqlFormula {
    private static final Logger log = Logger.getLogger(TaxAmountFormula.class);

    /**
     * Must be set through setSqlMap before evaluate runs, since evaluate reads its "sql" entry
     * without a null check.
     */
    private Map<String, String> sqlMap;

    @Override
    public Object evaluate(String formula, ReportParams params)
            throws Exception {

        formula = formula.replaceAll("\\s", "");
        // Drops a 7-character function prefix plus the opening bracket, and the closing bracket at
        // the end.
        formula = formula.substring(7, formula.length()-1);//取中间值
        // At least seven parts are needed; fewer makes the index reads below throw
        // ArrayIndexOutOfBoundsException.
        String[] formulas = formula.split(",");
        Map<String, String> paramMap = new HashMap<String, String>();
        //发票查询参数信息
        String year = formulas[0];//会计年度
        String startdate = formulas[1];//取值开始时间
        String enddate = formulas[2];//取值截至时间
        // These four keep their text but lose every double quote, so an empty quoted argument
        // becomes an empty string.
        String startInvoiceCode = formulas[3].replace("\"", "");//开始发票号码
        String endInvoiceCode = formulas[4].replace("\"", "");//结束发票号码
        String invoiceType = formulas[5].replace("\"", "");//发票类型
        String taxRate = formulas[6].replace("\"", "");//发票税率

        // The year must come first. The period helpers below move "year" back when an offset
        // crosses into the previous year.
        String rptYear = getIRptYear(year, params);
        paramMap.put("year", rptYear);

        paramMap.put("startInvoiceCode", startInvoiceCode);
        paramMap.put("endInvoiceCode", endInvoiceCode);

        paramMap.put("invoiceType", invoiceType);
        paramMap.put("startdate", getIStartPeriod(startdate,params,paramMap));
        // The end counts back from the report year; "year" keeps the start's year unless the end
        // moved it.
        String startYear = paramMap.get("year");
        paramMap.put("year", rptYear);
        paramMap.put("enddate", getIEndPeriod(enddate,params,paramMap));
        // If the end period stayed in the report year, the start's year is put back; otherwise the
        // year moved back by the end offset wins.
        if (rptYear.equals(paramMap.get("year"))) {
            paramMap.put("year", startYear);
        }

        if(StringUtils.isNotBlank(taxRate)){
            /**
             * 实际数据库发票税率以整数的标准存储
             *  如 17 = 0.17
             */
            BigDecimal big = NumberUtil.toBigDecimal(taxRate);
            // Multiplies by 100 to match the whole-number storage: 0.17 becomes 17. intValue
            // truncates, so 0.175 becomes 17.
            int rate = big.multiply(BigDecimal.TEN).multiply(BigDecimal.TEN).intValue();
            paramMap.put("taxRate", String.valueOf(rate));
        }

        String sql = this.sqlMap.get("sql");
        SqlInfo sqlInfo = new SqlInfo(sql);
        Eso eso = sqlInfo.getEso(paramMap);
        // A null account id is passed, so the query uses the default database service rather than
        // a specific account's.
        DbSvr dbSvr = DbSvr.getDbService(null);
        return dbSvr.getNumberResult(eso.getSql(),eso.getParams()).intValue();
    }

    /**
     * 获得估算的开始期间
     * @param startPeriod 开始期间
     * @param params
     * @param paramMap
     * @return
     * @throws java.sql.SQLException
     */
    private String getIStartPeriod(String startPeriod, ReportParams params, Map<String,String> paramMap) throws SQLException {
        // 0 means the report's own start period; a negative value is an offset back from it; a
        // positive value is used as given.
        int iStart = Integer.parseInt(startPeriod);
        if(iStart == 0){
            iStart = Integer.parseInt(params.getIstartperiod());
            return String.valueOf(iStart);
        }else if(iStart < 0){
            /*如果计算后的期间大于0 则说明此期间在本年，
             *如果小于0则说明切换到了上一年。
             */
            int start = Integer.parseInt(params.getIstartperiod()) + iStart;
            // Example: report start period 5 with offset -2 gives 3, which stays in the current
            // year.
            if(start > 0){
                return String.valueOf(start);
            }else{
                // Example: report start period 2 with offset -3 gives -1. getPeriod(year, 2, -3)
                // then yields the previous year and month 11, and the year is written back into
                // paramMap.
                Map<String, String> pMap = getPeriod(Integer.parseInt(paramMap.get("year")),Integer.parseInt(params.getIstartperiod()),iStart);
                paramMap.put("year",pMap.get("year"));
                return pMap.get("month");
            }

        }else{
            return startPeriod;
        }

    }
    /**
     * 获得估算的结束期间
     * @param endPeriod 结束期间
     * @param params
     * @param paramMap
     * @return
     */
    private String getIEndPeriod(String endPeriod,ReportParams params,Map<String,String> paramMap){
        // Same rules as the start period, but based on the report's end period.
        int iEnd = Integer.parseInt(endPeriod);
        if(iEnd == 0){
            iEnd = Integer.parseInt(params.getIendperiod());
            return String.valueOf(iEnd);
        }else if(iEnd < 0){
            int end = Integer.parseInt(params.getIendperiod()) + iEnd;
            if(end > 0){
                return String.valueOf(end);
            }else{
                // The year read here is the report year, which evaluate restores before calling,
                // not the start's year.
                Map<String, String> pMap = getPeriod(Integer.parseInt(paramMap.get("year")),Integer.parseInt(params.getIendperiod()),iEnd);
                paramMap.put("year",pMap.get("year"));
                return pMap.get("month");
            }
        }else{
            return endPeriod;
        }
    }
    /**
     * 将月份差异，转化为实际的时间段
     * @param year
     * @param month
     * @param param
     * @return
     */
    public Map<String, String> getPeriod(int year,int month, int param) {
        // Splits the offset into whole years and leftover months. Example: month 3, offset -14
        // gives remain 2 and years 1. Since 3-2=1>0, the result is year-1, month 1. With month 2
        // and offset -2, 2-2=0 falls to the first branch and gives year-1, month 12.
        Map<String, String> rtnMap = new HashMap<String, String>();
        int remain = Math.abs(param) % 12; // 剩余月份
        int years = Math.abs(param)/12; // 需要减去的年份
        // Only the magnitude of param is used, so positive and negative offsets both count
        // backwards.
        if (month - remain <= 0) {
            rtnMap.put("year", String.valueOf(year - years - 1));
            rtnMap.put("month", "" + (12+month - remain));
        } else {
            rtnMap.put("year", String.valueOf(year - years));
            rtnMap.put("month", "" + (month - remain));
        }
        return rtnMap;
    }
    /**
     * 获得估算后的报表年份
     * @param iRptYear 估算前报表年份
     * @param params
     * @return
     */
    private String getIRptYear(String iRptYear,ReportParams params) {
        // 0 takes the report year, and a positive value is used literally. A negative value is
        // added to the report year when the sum stays positive. Otherwise the formula's own text
        // comes back unchanged.
        int iyear = Integer.parseInt(iRptYear);
        if(iyear == 0){
            iyear = Integer.parseInt(params.getIrptyear());
            return String.valueOf(iyear);
        }else if(iyear < 0){
            int year = Integer.parseInt(params.getIrptyear()) + iyear;
            if (year > 0) {
                return String.valueOf(year);
            }
            // 如果发票年份 超过 所查账套年份，当前使用引用发票年份取数
            else {
                return iRptYear;
            }
        }else{
            return iRptYear;
        }
    }

    public void setSqlMap(Map<String, String> sqlMap) {
        this.sqlMap = sqlMap;
    }

    @Override
    public boolean validate() {
        return false;
    }

    @Override
    public String compiler(String formula, ReportParams params) throws Exception {
        return null;
    }
}
