/*
 * Resolves the year and month offsets used in period mode and formats month.day input as MM-dd.
 */
package com.meltavan.a6.ftc.tr.formula.invoice;

import com.meltavan.u3.finance.re.ReportParams;

import java.util.HashMap;
import java.util.Map;

public class ParamUtil {
	
	
	/**
	 * A negative period is an offset back from sp; a zero or positive period is taken as the month
	 * itself, with the year unchanged.
	 */
	public static Map<String,String> getPeriod(String year,String sp,String period){
		Map<String, String> map = new HashMap<String, String>();
		int inperiod = Integer.parseInt(period);
		if(inperiod < 0){
			map = getPeriod(Integer.parseInt(year), Integer.parseInt(sp), inperiod);
		}else{
			map.put("year", year);
			map.put("month", period);
		}
		return map;
	}
	
	
	/**
	 * 实际期前期后期都为负数
	 * @param year
	 * @param sp
	 * @param period
	 * @return
	 */
	public static Map<String,String> getPeriod(int year,int sp,int period){
		
		Map<String, String> map = new HashMap<String, String>();
		
		// For sp 3 and period -5: monthsBack 5, yearsBack 0, and 3-5 <= 0, so the result is month 10 of year-1.
		// Period -3 gives month 12 of year-1.
		int monthsBack = Math.abs(period)%12;
		
		// Example: sp 5 and period -14 give monthsBack 2 and yearsBack 1, and 5-2>0, so the result
		// is month 3 of year-1; the sign of period is ignored.
		int yearsBack = Math.abs(period)/12;
		

		
		if(sp - monthsBack <= 0){
			
			map.put("year", String.valueOf(year-yearsBack-1));
			
			map.put("month", (12 + sp - monthsBack) + "");
			
		}else{
			
			map.put("year", String.valueOf(year-yearsBack));
			
			map.put("month", (sp - monthsBack) + "");
			
		}
		return map;
	}
	
	
	/**
	 * "0" means the report year, a negative value is an offset from it (-1 with 2020 gives 2019),
	 * and a positive value is taken as the year itself.
	 */
	public static String getYear(String yearPeriod,ReportParams reportParam){
		
		if("0".equals(yearPeriod)){
			return reportParam.getIRptYear();
		}else{
			
			int yearOffset = Integer.parseInt(yearPeriod);
			if(yearOffset < 0){
				return String.valueOf(Integer.parseInt(reportParam.getIRptYear()) + yearOffset);
			}else{
				return yearPeriod;
			}
			
		}
		
	}
	
	/**
	 * 公式输入的参数要把.转换成-
	 * @param tPeriod
	 * @return
	 */
	public static String formatInputDate(String tPeriod){
		// Zero-pads each part, so "3.5" gives "03-05" and "12" stays "12".
		int indexOf = tPeriod.indexOf(".");
		if(indexOf>0){
			String month = tPeriod.substring(0, indexOf);
			
			String day = tPeriod.substring(indexOf+1);
			
			if(month.length()==1){
				month = "0"+month;
			}
			
			if(day.length()==1){
				day = "0"+day;
			}
			return month+"-"+day;
		}else{
			
			String month = tPeriod;
			
			if(month.length()==1){
				month = "0"+month;
			}
			
			return month;
		}
	}

}
