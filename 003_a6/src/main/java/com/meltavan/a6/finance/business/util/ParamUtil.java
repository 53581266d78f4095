/*
 * Resolves relative year and period entries against a report's year and periods, and formats month
 * or month.day entries as date fragments. For years, "0" means the report year, a negative value
 * is an offset from it, and any other value is returned as entered. For periods, a negative value
 * counts months back from the given month, and zero or a positive value is a fixed month of the
 * given year. ParamComparer calls these methods when it builds period and date ranges.
 */
package com.meltavan.a6.finance.business.util;

import com.meltavan.a6.finance.business.formula.modal.sql.voucheracct.VoucherAcct;
import com.meltavan.a6.finance.business.report.modal.ReportParams;

import java.util.HashMap;
import java.util.Map;

public class ParamUtil {
    /**
     * 期间计算
     * 
     * @param year 年
     * @param period 期间
     * @param input 输入
     * @return Map
     */
    public static Map<String, String> getPeriod(String year, String period, String input) {
        Map<String, String> rtn = new HashMap<String, String>();

        // A non-numeric entry throws NumberFormatException. An entry of "0" would produce month
        // "0", so callers handle "0" before calling.
        int param = Integer.parseInt(input);
        if (param < 0) {
            rtn = getPeriod(Integer.parseInt(year), Integer.parseInt(period), param);
        } else {// 取正数的固定期间
            rtn.put("year", year);
            rtn.put("month", input);
        }
        return rtn;
    }

    public static Map<String, String> getPeriod(int year, int month, int param) {

        Map<String, String> rtnMap = new HashMap<String, String>();

        // For year 2020, month 3 and param -14: remain is 2 and yearsBack is 1, and 3 - 2 > 0
        // gives 2019 month 1. For param -3: remain is 3 and 3 - 3 <= 0, so the result is 2019
        // month 12.
        int remain = Math.abs(param) % 12;
        int yearsBack = Math.abs(param) / 12;

        if ((month - remain) <= 0) {
            rtnMap.put("year", String.valueOf((year - yearsBack) - 1));
            rtnMap.put("month", "" + ((12 + month) - remain));
        } else {
            rtnMap.put("year", String.valueOf(year - yearsBack));
            rtnMap.put("month", "" + (month - remain));
        }

        return rtnMap;
    }

    /**
     * 取开始期间
     * 
     * @param voucherAcct VoucherAcct
     * @param rptParams ReportParams
     * @return String
     */
    public static String getYear(VoucherAcct voucherAcct, ReportParams rptParams) {
        String inputYear = voucherAcct.getiRptYear();
        return getYear(inputYear, rptParams);
    }

    /**
     * 年
     * 
     * @param inputYear String
     * @param rptParams ReportParams
     * @return String
     */
    public static String getYear(String inputYear, ReportParams rptParams) {
        if ("0".equals(inputYear)) {
            return rptParams.getIrptyear();
        } else {
            int year = Integer.parseInt(inputYear);

            // A negative year is added to the report year, so "-2" with "2020" gives "2018". A
            // positive value is returned as entered.
            if (year < 0) {
                return String.valueOf(Integer.parseInt(rptParams.getIrptyear()) + year);
            } else {
                return inputYear;
            }
        }
    }

    /**
     * formatInputDate.
     * 
     * @param inputDate inputDate
     * @return String
     */
    public static String formatInputDate(String inputDate) {
        // "3.5" gives "03-05", "3" gives "03" and "12" stays "12". A leading "." has index 0 and
        // takes the no-day branch.
        int index = inputDate.indexOf(".");
        if (index > 0) {
            String month = inputDate.substring(0, index);
            String day = inputDate.substring(index + 1);
            if (month.length() == 1) {
                month = "0" + month;
            }
            if (day.length() == 1) {
                day = "0" + day;
            }
            return month + "-" + day;
        } else {
            String month = inputDate;
            if (month.length() == 1) {
                month = "0" + month;
            }
            return month;
        }

    }

}
