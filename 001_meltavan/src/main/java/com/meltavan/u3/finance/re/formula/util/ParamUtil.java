/*
 * Static helpers that resolve relative year and period arguments against report parameters and
 * format month.day input into date fragments. getPeriod with strings passes negative periods to
 * the int version, which does the month arithmetic. getYear resolves "0" and negative years
 * against the report year.
 */
package com.meltavan.u3.finance.re.formula.util;

import com.meltavan.u3.finance.re.ReportParams;
import com.meltavan.u3.finance.re.formula.voucheracct.VoucherAcct;

import java.util.HashMap;
import java.util.Map;

public class ParamUtil 
{
    public ParamUtil() 
    {
    }
    
    /**
     * 获取年度期间
     * @param year 年
     * @param sPeriod 参考期间
     * @param ePeriod 期间，负数表示相对参考期间的偏移
     * @return 返回指定年度期间
     */
    public static Map<String,String> getPeriod(String year,String sPeriod,String ePeriod)
    {
        Map<String,String> map = new HashMap<String,String>();
        
        // Zero or positive values are absolute and returned with the given year unchanged; only
        // negative ones are offsets.
        int period = Integer.parseInt(ePeriod);
        if(period<0)
        	map = getPeriod(Integer.parseInt(year),Integer.parseInt(sPeriod),period);
        else {
        	map.put("year", year);
        	map.put("month", ePeriod);
        }
        return map;
    }
    
    /**
     * 固定值计算
     * @param year 参考年
     * @param period 参考期间
     * @param offSet 偏移
     * @return 返回指定年度期间
     */
    public static Map<String,String> getPeriod(int year,int period,int offSet)
    {
        Map<String,String> map = new HashMap<String,String>();
        // The offset is split into whole years and leftover months. Period 3 with offset -14 gives
        // monthsBack 2 and yearsBack 1, so the result is year-1, month 1.
        int monthsBack = Math.abs(offSet)%12;
        int yearsBack = Math.abs(offSet)/12;
        // A result of zero or below borrows one more year: period 2 with offset -2 gives year-1,
        // month 12.
        if((period-monthsBack)<=0) {
        	map.put("year", String.valueOf((year-yearsBack-1)));
        	map.put("month", ""+(12+period-monthsBack));
        } else {
        	map.put("year", String.valueOf((year-yearsBack)));
        	map.put("month", ""+(period-monthsBack));
        }
        return map;
    }
    
    public static String getYear(VoucherAcct voucheracct, com.meltavan.u3.finance.re.ReportParams params)
    {
    	return getYear(voucheracct.getiRptYear(),params);
    }
    public static String getYear(String year, com.meltavan.u3.finance.re.ReportParams params)
    {
    	// Positive years are absolute and returned as given; negative ones are offsets, so -1 with
    	// report year 2020 gives "2019".
    	if("0".equals(year))
    		return params.getIRptYear();
        int yearOffset = Integer.parseInt(year);
        
        if(yearOffset<0)            
            return String.valueOf(Integer.parseInt(params.getIRptYear())+yearOffset);
        else
            return year;
    }
    
    /**
     * Pads month and day to two digits: "3.5" becomes "03-05" and "12" stays "12". Only the first
     * dot splits, and a dot at index 0 is treated as no dot.
     */
    public static String formatInputDate(String date) {
		int index = date.indexOf(".");
		if(index > 0) {
			String month = date.substring(0,index);
			String day = date.substring(index+1); 
			if(month.length() == 1)month = "0"+ month;
			if(day.length() == 1)day = "0"+ day;
			return month + "-" + day;
		} else {
			String month = date;
			if(month.length() == 1)month = "0"+ month;
			return month;
		}
	}
}
