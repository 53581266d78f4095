/*
 * Counts output invoices in a year and period range, filtered by invoice code range, invoice type
 * and, optionally, tax rate. evaluate resolves the year and the start and end periods against the
 * report parameters. A value of 0 means the report's own value, and a negative number counts back,
 * rolling into earlier years through getPeriod. The count query comes from sqlMap under outSql,
 * set through setValue. It runs between EncryptService beforeQuery and afterQuery on the same
 * database service.
 */
package com.meltavan.a6.finance.business.formula.modal.sql;

import com.meltavan.a6.finance.business.formula.modal.SqlFormula;
import com.meltavan.a6.finance.business.invoice.service.EncryptService;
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
 * 销项发票份数公式
 */
public class XxfpfsFormula extends SqlFormula {
    private final static Logger log = Logger.getLogger(TaxAmountFormula.class);
    /** sql语句*/
    private Map<String, String> sqlMap;
    /**年度**/
    private String year;
    /**起始日期**/
    private String startDate;
    /**结束日期**/
    private String endDate;

    @Override
    public Object evaluate(String formula, ReportParams params) throws Exception {
        formula = formula.replaceAll("\\s", "");
        // Drops the seven-character head and the closing bracket, leaving seven positional
        // arguments.
        formula = formula.substring(7,formula.length()-1);
        Map<String, String> paramMap = new HashMap<String, String>();
        String[] formulas = formula.split(",");
        /**年度**/
        String year = formulas[0];
        /**起始期间**/
        String startdate = formulas[1];
        /**结束期间**/
        String enddate = formulas[2];
        /**起始发票代码**/
        String startInvoiceCode = formulas[3].replace("\"","");
        // Code, type and rate arguments have double quotes removed; year and period arguments must
        // be plain integers because they go through Integer.parseInt.
        String endInvoiceCode = formulas[4].replace("\"","");
        String invoiceType = formulas[5].replace("\"","");
        String taxRate = formulas[6].replace("\"","");
        String rptYear = getIRptYear(year,params);
        paramMap.put("year", rptYear);
        paramMap.put("startInvoiceCode",startInvoiceCode);
        paramMap.put("endInvoiceCode",endInvoiceCode);
        paramMap.put("invoiceType",invoiceType);
        // getIStartPeriod reads year and may overwrite it when the start rolls into an earlier
        // year, so year must already hold the resolved report year.
        paramMap.put("startPeriod", getIStartPeriod(startdate,params,paramMap));//起始期间
        // The end counts back from the report year; "year" keeps the start's year unless the end
        // moved it.
        String startYear = paramMap.get("year");
        // Reset so the end period counts back from the report year rather than from a year the
        // start already moved.
        paramMap.put("year", rptYear);
        paramMap.put("endPeriod", getIEndPeriod(enddate,params,paramMap));
        if (rptYear.equals(paramMap.get("year"))) {
            paramMap.put("year", startYear);
        }
        if (StringUtils.isNotBlank(taxRate)) {
            BigDecimal big = NumberUtil.toBigDecimal(taxRate);
            // Rate to a whole percent: 0.13 times ten times ten gives 13; intValue truncates, so
            // 0.135 also gives 13.
            int rate = big.multiply(BigDecimal.TEN).multiply(BigDecimal.TEN).intValue();
            paramMap.put("taxRate",String.valueOf(rate));
        }
        DbSvr db =  DbSvr.getDbService(null);
        EncryptService es = new EncryptService() ;
        // beforeQuery and afterQuery bracket the count on the same db instance.
        es.beforeQuery(db);
        String sql = sqlMap.get("outSql");
        SqlInfo sqlInfo = new SqlInfo(sql);
        Eso eso = sqlInfo.getEso(paramMap);
        // The count's intValue is returned, boxed as an Integer.
        int count = db.getNumberResult(eso.getSql(), eso.getParams()).intValue();
        es.afterQuery(db);
        return count;
    }

    private String getIStartPeriod(String startPeriod,ReportParams params,Map<String, String> paramMap) throws SQLException {
        // 0 uses the report's start period, and a negative value subtracts from it, so start 5
        // with -2 gives 3; positive values are returned unchanged.
        int iStart = Integer.parseInt(startPeriod);
        if(iStart == 0){
            iStart = Integer.parseInt(params.getIstartperiod());
            return String.valueOf(iStart);
        } else if(iStart < 0) {
            int start = Integer.parseInt(params.getIstartperiod()) + iStart;
            if(start > 0){
                return String.valueOf(start);
            } else {
                // When the subtraction reaches 0 or below, getPeriod wraps into an earlier year
                // and year in paramMap is updated to match.
                Map<String, String> pMap = getPeriod(Integer.parseInt(paramMap.get("year")),Integer.parseInt(params.getIstartperiod()),iStart);
                paramMap.put("year",pMap.get("year"));
                return pMap.get("month");
            }
        } else {
            return startPeriod;
        }
    }

    private String getIEndPeriod(String endPeriod,ReportParams params,Map<String, String> paramMap ) {
        int iEnd = Integer.parseInt(endPeriod);
        // Same rules as the start period, applied to the report's end period.
        if(iEnd == 0){
            iEnd = Integer.parseInt(params.getIendperiod());
            return String.valueOf(iEnd);
        } else if(iEnd < 0) {
            int end = Integer.parseInt(params.getIendperiod()) + iEnd;
            if(end > 0){
                return String.valueOf(end);
            } else {
                Map<String, String> pMap = getPeriod(Integer.parseInt(paramMap.get("year")),Integer.parseInt(params.getIendperiod()),iEnd);
                paramMap.put("year",pMap.get("year"));
                return pMap.get("month");
            }
        } else {
            return endPeriod;
        }
    }
    /**
     * 获取对应期间
     * @param year
     * @param month
     * @param param
     * @return	rtnMap
     */
    public Map<String, String> getPeriod(int year,int month,int param) {
        Map<String, String> rtnMap = new HashMap<String, String>();
        // Steps back abs(param) months from month in year. With year 2020, month 3 and param -5,
        // remain is 5 and yearSpan 0; 3-5 is not positive, giving 2019 and month 10. With -15,
        // remain is 3 and span 1, giving 2018 and month 12.
        int remain = Math.abs(param) % 12;
        int yearSpan = Math.abs(param) / 12;
        if (month - remain <= 0) {
            rtnMap.put("year", String.valueOf(year - yearSpan -1));
            rtnMap.put("month", (12 + month - remain) + "");
        } else {
            rtnMap.put("year", String.valueOf(year - yearSpan));
            rtnMap.put("month", (month - remain) + "");
        }
        return rtnMap;
    }

    private String getIRptYear(String iRptYear,ReportParams params) {
        int iyear = Integer.parseInt(iRptYear);
        if (iyear == 0) {// 没有写年份时获取报表年度参数
            iyear = Integer.parseInt(params.getIrptyear()) ;
            return String.valueOf(iyear);
        } else if (iyear < 0) {//年份为n年之前
            int year = Integer.parseInt(params.getIrptyear()) + iyear;
            // A negative year offset applies only if the result stays positive; otherwise the raw
            // negative text is returned.
            if (year > 0) {
                return String.valueOf(year);
            } else {
                return iRptYear;
            }
        } else {
            return iRptYear;
        }
    }

    /**
     * Injects the query map; evaluate reads its outSql entry.
     */
    public void setValue(Map<String, String> sqlMap) {
        this.sqlMap = sqlMap;
    }

    @Override
    public boolean validate() {
        return false;
    }

    @Override
    public String compiler(String formula, ReportParams params)
            throws Exception {
        return null;
    }

}
