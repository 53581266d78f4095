/*
 * Turns the year and period arguments of a parsed voucher formula into PeriodRange entries and
 * picks the SQL key to run for them. The inquiry mode on ReportParams decides the branch. Mode "D"
 * yields a single date range built from ParamUtil date strings. Any other mode yields period
 * ranges, split per year when start and end fall in different years. getCacuSqlId applies the same
 * mode test, so for one params object the ranges and the SQL id agree.
 */
package com.meltavan.u3.finance.re.formula.util;

import com.meltavan.u3.finance.re.ReportParams;
import com.meltavan.u3.finance.re.formula.voucheracct.VoucherAcct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParamComparer 
{
    public ParamComparer() 
    {
    }

    public static void main(String args[])
    {
        
    }
    
    public static boolean isCacuByPeriod(com.meltavan.u3.finance.re.ReportParams params)
    {
    	// Only the exact string "D" selects date mode; null or any other value counts as period
    	// mode.
    	if("D".equals(params.getCInquireMode()))
			return false;
    	else
    		return true;
    }
    public static List<PeriodRange> getCacuParam(VoucherAcct voucheracct, com.meltavan.u3.finance.re.ReportParams params)
    {
        String year = voucheracct.getiRptYear();
        String startPeriod = voucheracct.getiStartPeriod();
        String endPeriod = voucheracct.getiEndPeriod();
        
        if(isCacuByPeriod(params))
        {
            return getCacuByPeriodParam(year, startPeriod, endPeriod, params);
        } else
        {
            return getCacuByDateParam(voucheracct, params);
        }
    }
    
    /**
     * The key is the fetch type plus ".QJ" for period mode or ".RQ" for date mode, so fetch type X
     * in mode "D" gives "X.RQ". VoucherAcctFormula looks this key up in its sqlMap.
     */
    public static String getCacuSqlId(VoucherAcct voucheracct, com.meltavan.u3.finance.re.ReportParams params)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(voucheracct.getFetchType()).append(".");
        if(isCacuByPeriod(params))
            sb.append("QJ");
        else
            sb.append("RQ");
        return sb.toString();
    }
    
    private static List<PeriodRange> getCacuByPeriodParam(String year, String startPeriod, String endPeriod, com.meltavan.u3.finance.re.ReportParams params)
    {
        String iYear = null;
        // "0" means the report year; any other value goes through ParamUtil.getYear, where a
        // negative value is an offset from the report year.
        if("0".equals(year))
        	iYear = params.getIRptYear();
        else
        	iYear = ParamUtil.getYear(year, params);
        
        Map<String,String> map = new HashMap<String,String>();
        // "0" takes the report's own start period. Otherwise the report start period is the
        // reference, so a negative value steps back and may cross into an earlier year: -2 from
        // period 1 of 2020 gives year 2019, month 11.
        if("0".equals(startPeriod))
        {
        	map.put("year", iYear);
        	map.put("month", params.getIStartPeriod());
        }
        else
        	map = ParamUtil.getPeriod(iYear, params.getIStartPeriod(),startPeriod);
        
        Map<String,String> emap = new HashMap<String,String>();
        // The end side works the same way, with the report end period as reference.
        if("0".equals(endPeriod))
        {
        	emap.put("year", iYear);
        	emap.put("month", params.getIEndPeriod());
        }else
        	emap = ParamUtil.getPeriod(iYear, params.getIEndPeriod(),endPeriod);
        
        return getRangeList(map, emap);
    }

    //根据开始期间，结束期间的月份跨度可以切分期间段
    private static List<PeriodRange> getRangeList(Map<String, String> startMap,
			Map<String, String> endMap) {
				List<PeriodRange> list = new ArrayList<PeriodRange>();
				PeriodRange range = new PeriodRange();
				
				int sYear = Integer.parseInt(startMap.get("year"));
				int eYear = Integer.parseInt(endMap.get("year"));
				
				// With the same year, one range results. Otherwise the first year runs to 12, each
				// full year between runs 1 to 12, and the last year runs from 1. For example,
				// 2019-11 to 2021-2 gives 2019 11–12, 2020 1–12 and 2021 1–2.
				if(sYear == eYear) {
					range.setYear(startMap.get("year"));
					range.setStartPeriod(startMap.get("month"));
					range.setEndPeriod(endMap.get("month"));
					list.add(range);
					return list;
				} else if(sYear < eYear) {
					//起始期间跨度
					range.setYear(startMap.get("year"));
					range.setStartPeriod(startMap.get("month"));
					range.setEndPeriod("12");
					list.add(range);
					//中间期间跨度
					for(int i=sYear+1; i<eYear; i++) {
						PeriodRange fullYearRange = new PeriodRange();
						fullYearRange.setYear(""+i);
						fullYearRange.setStartPeriod("1");
						fullYearRange.setEndPeriod("12");
						list.add(fullYearRange);
					}
					//结束期间跨度
					range = new PeriodRange();
					range.setYear(endMap.get("year"));
					range.setStartPeriod("1");
					range.setEndPeriod(endMap.get("month"));
					list.add(range);
					return list;
				} else {
					//起始期间跨度
					range.setYear(endMap.get("year"));
					range.setStartPeriod(endMap.get("month"));
					range.setEndPeriod("12");
					list.add(range);
					//中间期间跨度
					for(int i=eYear+1; i<sYear; i++) {
						PeriodRange fullYearRange = new PeriodRange();
						fullYearRange.setYear(""+i);
						fullYearRange.setStartPeriod("1");
						fullYearRange.setEndPeriod("12");
						list.add(fullYearRange);
					}
					//结束期间跨度
					range = new PeriodRange();
					range.setYear(startMap.get("year"));
					range.setStartPeriod("1");
					range.setEndPeriod(startMap.get("month"));
					list.add(range);
					return list;
				}
	}

	private static List<PeriodRange> getCacuByDateParam(VoucherAcct voucheracct, com.meltavan.u3.finance.re.ReportParams params)
    {
        String startPeriod = voucheracct.getiStartPeriod();
        String startDate = null;
        
        // "0" takes the report's date. Otherwise the formula's year is joined to the formatted
        // month-day: year "0" in report year 2020 with start "3.5" gives "2020-03-05".
        if("0".equals(startPeriod))
        	startDate = params.getDStartDate();
        else
        	startDate = ParamUtil.getYear(voucheracct, params) + "-" + ParamUtil.formatInputDate(startPeriod);
        
        String endPeriod = voucheracct.getiEndPeriod();
        String endDate = null;
        
        if("0".equals(endPeriod))
        	endDate = params.getDEndDate();
        else
        	endDate = ParamUtil.getYear(voucheracct, params) + "-" + ParamUtil.formatInputDate(endPeriod);
        
        List<PeriodRange> list = new ArrayList<PeriodRange>();
        PeriodRange range = new PeriodRange();
        // No year is set here, and the period fields carry date strings, which VoucherAcctFormula
        // binds as startDate and endDate.
        range.setStartPeriod(startDate);
        range.setEndPeriod(endDate);
        
        list.add(range);
        
        return list;
    }
}
