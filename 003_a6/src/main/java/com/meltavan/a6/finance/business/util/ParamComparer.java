/*
 * Turns a voucher-account formula's year and its period or date inputs into PeriodRange lists, and
 * picks the matching SQL id, following the report's inquiry mode. Mode "D" selects date-based
 * calculation; any other mode, null included, selects period-based calculation. getCacuParam
 * dispatches on that mode. In period mode, ParamUtil resolves the year, start and end, and
 * getRangeList splits the span into one range per calendar year. In date mode, getCacuByDateParam
 * builds a single range of date strings. getCacuSqlId applies the same mode test, so the SQL id
 * suffix and the parameter shape always agree.
 */
package com.meltavan.a6.finance.business.util;

import com.meltavan.a6.finance.business.formula.modal.sql.voucheracct.VoucherAcct;
import com.meltavan.a6.finance.business.report.modal.ReportParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParamComparer {
    /**
     * main.
     * 
     * @param args args
     */
    public static void main(String[] args) {
    }

    /**
     * isCacuByPeriod.
     * 
     * @param rptParams rptParams
     * @return boolean
     */
    public static boolean isCacuByPeriod(ReportParams rptParams) {
        String inquireMode = rptParams.getCinquiremode();
        // Only the exact value "D" selects date mode.
        if ("D".equals(inquireMode)) {
            return false;
        }
        return true;
    }

    /**
     * getCacuParam.
     * 
     * @param voucherAcct voucherAcct
     * @param rptParams rptParams
     * @return List
     */

    public static List<PeriodRange> getCacuParam(VoucherAcct voucherAcct, ReportParams rptParams) {
        // The same iStartPeriod and iEndPeriod fields hold month offsets in period mode and
        // month.day text in date mode.
        String year = voucherAcct.getiRptYear();
        String startPeriod = voucherAcct.getiStartPeriod();
        String endPeriod = voucherAcct.getiEndPeriod();
        if (isCacuByPeriod(rptParams)) {
            return getCacuByPeriodParam(year, startPeriod, endPeriod, rptParams);
        }
        return getCacuByDateParam(voucherAcct, rptParams);
    }

    /**
     * getCacuSqlId.
     * 
     * @param voucherAcct voucherAcct
     * @param rptParams rptParams
     * @return String
     */
    public static String getCacuSqlId(VoucherAcct voucherAcct, ReportParams rptParams) {
        // For example, fetch type "X" gives "X.QJ" in period mode and "X.RQ" in date mode.
        StringBuilder rtn = new StringBuilder();
        String fetchType = voucherAcct.getFetchType();
        rtn.append(fetchType).append(".");

        if (isCacuByPeriod(rptParams)) {
            rtn.append("QJ");
        } else {
            rtn.append("RQ");
        }
        return rtn.toString();
    }

    private static List<PeriodRange> getCacuByPeriodParam(String year, String startPeriod, String endPeriod,
            ReportParams rptParams)
    {
        List<PeriodRange> list = new ArrayList<PeriodRange>();
        String rtnYear;
        // An entered year of "0" means the report year. Any other value goes through
        // ParamUtil.getYear, where a negative entry counts back from the report year.
        if ("0".equals(year)) {
            rtnYear = rptParams.getIrptyear();
        } else {
            rtnYear = ParamUtil.getYear(year, rptParams);
        }

        Map<String, String> rtnStartPeriod = new HashMap<String, String>();
        // "0" takes the report's start period. A negative value counts months back from it, so
        // "-2" with report year 2020 and start period 1 gives 2019 month 11. A positive value is a
        // fixed month of the resolved year.
        if ("0".equals(startPeriod)) {
            rtnStartPeriod.put("year", rtnYear);
            rtnStartPeriod.put("month", rptParams.getIstartperiod());
        } else {
            rtnStartPeriod = ParamUtil.getPeriod(rtnYear, rptParams.getIstartperiod(), startPeriod);

        }
        Map<String, String> rtnEndPeriod = new HashMap<String, String>();
        if ("0".equals(endPeriod)) {
            rtnEndPeriod.put("year", rtnYear);
            rtnEndPeriod.put("month", rptParams.getIendperiod());
        } else {
            rtnEndPeriod = ParamUtil.getPeriod(rtnYear, rptParams.getIendperiod(), endPeriod);
        }

        list = getRangeList(rtnStartPeriod, rtnEndPeriod);
        return list;
    }

    /**
     * Splits a span into per-year ranges. For example, start 2019/11 and end 2021/3 give 2019
     * months 11–12, 2020 months 1–12 and 2021 months 1–3.
     */
    private static List<PeriodRange> getRangeList(Map<String, String> startPeriod, Map<String, String> endPeriod) {
        List<PeriodRange> list = new ArrayList<PeriodRange>();
        PeriodRange range = new PeriodRange();
        int startYear = Integer.parseInt(startPeriod.get("year"));
        int endYear = Integer.parseInt(endPeriod.get("year"));
        // Within one year the months are copied unchanged, and nothing checks that the start month
        // is not after the end month.
        if (startYear == endYear) {
            range.setYear(startPeriod.get("year"));
            range.setStartPeriod(startPeriod.get("month"));
            range.setEndPeriod(endPeriod.get("month"));
            list.add(range);
            return list;
        } else if (startYear < endYear) {
            range.setYear(startPeriod.get("year"));
            range.setStartPeriod(startPeriod.get("month"));
            range.setEndPeriod("12");
            list.add(range);

            // Each full year strictly between the two endpoint years gets periods 1 to 12.
            for (int i = startYear + 1; i < endYear; i++) {
                range = new PeriodRange();
                range.setYear("" + i);
                range.setStartPeriod("1");
                range.setEndPeriod("12");
                list.add(range);
            }

            range = new PeriodRange();
            range.setYear(endPeriod.get("year"));
            range.setStartPeriod("1");
            range.setEndPeriod(endPeriod.get("month"));
            list.add(range);
            return list;
        } else {
            range.setYear(endPeriod.get("year"));
            range.setStartPeriod(endPeriod.get("month"));
            range.setEndPeriod("12");
            list.add(range);

            for (int i = endYear + 1; i < startYear; i++) {
                range = new PeriodRange();
                range.setYear("" + i);
                range.setStartPeriod("1");
                range.setEndPeriod("12");
                list.add(range);
            }
            range = new PeriodRange();
            range.setYear(startPeriod.get("year"));
            range.setStartPeriod("1");
            range.setEndPeriod(startPeriod.get("month"));
            list.add(range);
            return list;
        }
    }

    private static List<PeriodRange> getCacuByDateParam(VoucherAcct voucherAcct, ReportParams rptParams)
    {
        // "0" takes the report's start date. Otherwise the resolved report year is joined with
        // formatInputDate output, so "3.5" in 2020 gives "2020-03-05".
        String startDate = voucherAcct.getiStartPeriod();
        String rtnStartDate;
        if ("0".equals(startDate)) {
            rtnStartDate = rptParams.getDstartdate();
        } else {
            rtnStartDate = ParamUtil.getYear(voucherAcct, rptParams) + "-" + ParamUtil.formatInputDate(startDate);
        }
        String endDate = voucherAcct.getiEndPeriod();
        String rtnEndDate;
        if ("0".equals(endDate)) {
            rtnEndDate = rptParams.getDenddate();
        } else {
            rtnEndDate = ParamUtil.getYear(voucherAcct, rptParams) + "-" + ParamUtil.formatInputDate(endDate);
        }

        // The single range's year is left unset, because the dates already carry it.
        List<PeriodRange> list = new ArrayList<PeriodRange>();
        PeriodRange range = new PeriodRange();
        range.setStartPeriod(rtnStartDate);
        range.setEndPeriod(rtnEndDate);
        list.add(range);
        return list;
    }
}
