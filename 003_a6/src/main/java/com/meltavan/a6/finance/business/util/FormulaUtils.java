package com.meltavan.a6.finance.business.util;

import com.meltavan.a6.finance.business.report.modal.ReportParams;
import com.meltavan.platform.db.DbSvr;

import java.sql.SQLException;

import org.apache.commons.lang.StringUtils;

public class FormulaUtils {
    /**
     * 
     *获取账套年
     * @param accountId
     * @return String
     * @throws SQLException SQLException
     */
    public static String getAcountYear(String accountId) throws SQLException {
        // Reads the GL year from the database chosen by accountId.
        String sql = "select iYear from CO_SysInit  where cSubSysCode='GL'";
        DbSvr db = getDbSvr(accountId);
        return db.getStringResult(sql, new Object[] { new Object() });
    }

    /**
     * 
     *获得dbService
     * @param accountId
     * @return DbSvr
     * @throws SQLException SQLException
     */
    public static DbSvr getDbSvr(String accountId) throws SQLException {
        return DbSvr.getDbService(accountId);
    }

    /**
     * 
     *去掉公式分隔符
     * @param formula
     * @param flagLength
     * @return String[]
     */
    public static String[] getParams(String formula, int flagLength) {
        // Whitespace is removed before cutting, so flagLength counts the prefix without spaces:
        // "SUM( a , b )" with 4 gives a and b.
        formula = formula.replaceAll("\\s", "");
        // Drops the last character, normally the closing parenthesis.
        formula = formula.substring(flagLength, formula.length() - 1);
        return formula.split(",");
    }

    /**
     * 
     *去公式参数的引号
     * @param unDropParm
     * @return String
     */
    public static String dropContainMark(String unDropParm) {
        int length = unDropParm.length();
        return unDropParm.substring(1, length - 1);
    }

    /**
     * 
     *获取年
     * @param inputYear
     * @param rptParams
     * @return String
     */
    public static String getYear(String inputYear, ReportParams rptParams) {
        String year = rptParams.getIrptyear();

        // inputYear must not be null, because its length is read before the blank test. Four or more
        // characters are a full year taken as is.
        if (inputYear.length() >= 4) {
            year = inputYear;
        } else {
            if (StringUtils.isBlank(inputYear)) {
                inputYear = "0";
            }
            // Shorter values are an offset added to the report year, so "-1" is one year earlier
            // and blank is the report year. Unlike ParamUtil.getYear, a positive short value is
            // also added.
            int reportYear = Integer.parseInt(year);
            int value = Integer.parseInt(inputYear);
            int y = reportYear + value;
            year = String.valueOf(y);
        }
        return year;
    }
}
