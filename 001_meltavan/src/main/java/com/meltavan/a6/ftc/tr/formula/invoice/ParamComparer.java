/*
 * Chooses how an invoice formula's range is computed, and builds it. isCacuByPeriod picks period
 * mode or date mode, and both getCacuParam and getCacuSqlId consult it, so the ranges and the SQL
 * suffix always match. Period mode resolves the year and months against the report's year and
 * periods, then splits the span into one range per calendar year. Date mode shifts the report's
 * dates and returns a single range.
 */
package com.meltavan.a6.ftc.tr.formula.invoice;

import com.meltavan.u3.finance.re.ReportParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParamComparer {
	
	
	
	
	public static void main(String[] args) {
		
		
		Calendar now = Calendar.getInstance();//默认系统时区
		now.set(Calendar.YEAR, 2009);  
		now.set(Calendar.MONTH, Calendar.JANUARY);
		now.set(Calendar.DAY_OF_MONTH, 10);
		now.add(Calendar.DATE, -18);  
		
		Date date = now.getTime();
		
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); 
		
		System.out.println(sdf.format(date));
		
		System.out.println(date);
	}
	
	
	public static boolean isCacuByPeriod(InvoiceFormulaParam param,ReportParams reportParam){
		
		String startPeriod = param.getStartPeriod();
		
		String endPeriod = param.getEndPeriod();
		
		// A month.day value such as "3.5" forces date mode; indexOf>0 ignores a dot in the first
		// position.
		if(startPeriod.indexOf(".")>0 || endPeriod.indexOf(".")>0){
			return false;
		}
		
		// In inquire mode "D", two integer periods that are both zero or negative also mean date
		// mode, for example "0" and "-7"; the parsing runs only in that mode and only after the
		// dot check.
		if("D".equals(reportParam.getCInquireMode())&&
				Integer.valueOf(startPeriod)<=0&&Integer.valueOf(endPeriod)<=0){
			return false;
		}
		
		return true;
	}
	
	
	public static List<PeriodRange> getCacuParam(InvoiceFormulaParam param,ReportParams reportParam){
		
		if(isCacuByPeriod(param,reportParam)){
			return getCacuByPeriodParam(param,reportParam);
		}else{
			return getCacuByDateParam(param,reportParam);
		}
		
	}
	
	
	public static String getCacuSqlId(InvoiceFormulaParam param,ReportParams reportParam){
		
		// The result is fetchType, a dot, and QJ for period mode or RQ for date mode, for example
		// "abc.QJ"; it must match a key of the SQL map.
		StringBuilder sqlId = new StringBuilder();
		
		sqlId.append(param.getFetchType()).append(".");
		
		if(isCacuByPeriod(param,reportParam)){
			sqlId.append("QJ");
		}else{
			sqlId.append("RQ");
		}
		
		return sqlId.toString();
		
	}
	
	
	private static List<PeriodRange> getCacuByPeriodParam(InvoiceFormulaParam param,ReportParams reportParam){
		
		return getCacuByPeriodParam(param.getYear(),param.getStartPeriod(),param.getEndPeriod(),reportParam);
		
	}
	
	
	/**
	 * Worked case: report year 2020, report periods 2 to 4, and formula values "0", "-3", "0". The
	 * year stays 2020, the start goes three months back to 2019 month 11, and the end is 2020
	 * month 4, giving the ranges 2019 11-12 and 2020 1-4.
	 */
	private static List<PeriodRange> getCacuByPeriodParam(String yearPeriod,String sPeriod,String ePeriod,ReportParams reportParam){
		String year = "";
		List<PeriodRange> list = new ArrayList<PeriodRange>();
		
		if("0".equals(yearPeriod)){
			year = reportParam.getIRptYear();
		}else{
			year = ParamUtil.getYear(yearPeriod, reportParam);
		}
		
		Map<String, String> startPeriodMap = new HashMap<String, String>();
		
		if("0".equals(sPeriod)){
			startPeriodMap.put("year", year);
			startPeriodMap.put("month", reportParam.getIStartPeriod());
		}else{
			startPeriodMap = ParamUtil.getPeriod(year, reportParam.getIStartPeriod(), sPeriod);
		}
		
		Map<String, String> endPeriodMap = new HashMap<String, String>();
		
		if("0".equals(ePeriod)){
			endPeriodMap.put("year", year);
			endPeriodMap.put("month", reportParam.getIEndPeriod());
		}else{
			endPeriodMap = ParamUtil.getPeriod(year, reportParam.getIEndPeriod(), ePeriod);
		}
		
		return getRangeList(startPeriodMap,endPeriodMap);
		
				
	}
	
	
	/**
	 * Splits a span into per-year ranges: 2017 month 5 to 2020 month 3 gives 2017 5-12, 2018 1-12,
	 * 2019 1-12 and 2020 1-3, while a span within one year stays a single range.
	 */
	private static List<PeriodRange> getRangeList(Map<String,String> startMap,Map<String,String> endMap){
		List<PeriodRange> list = new ArrayList<PeriodRange>();
		
		PeriodRange firstRange = new PeriodRange();
		int sYear = Integer.parseInt(startMap.get("year"));
		int eYear = Integer.parseInt(endMap.get("year"));
		
		if(sYear == eYear){
			firstRange.setYear(startMap.get("year"));
			firstRange.setStartPeriod(startMap.get("month"));
			firstRange.setEndPeriod(endMap.get("month"));
			list.add(firstRange);
		}else if(sYear < eYear){
			firstRange.setYear(startMap.get("year"));
			firstRange.setStartPeriod(startMap.get("month"));
			firstRange.setEndPeriod("12");
			list.add(firstRange);
			for(int i=sYear+1; i < eYear;i++){
				PeriodRange fullYearRange = new PeriodRange();
				fullYearRange.setYear(""+i);
				fullYearRange.setStartPeriod("1");
				fullYearRange.setEndPeriod("12");
				list.add(fullYearRange);
			}
			PeriodRange lastRange = new PeriodRange();
			lastRange.setYear(endMap.get("year"));
			lastRange.setStartPeriod("1");
			lastRange.setEndPeriod(endMap.get("month"));
			list.add(lastRange);
		}else{
			firstRange.setYear(endMap.get("year"));
			firstRange.setStartPeriod(endMap.get("month"));
			firstRange.setEndPeriod("12");
			list.add(firstRange);
			for(int i=eYear + 1 ; i < sYear ; i++){
				PeriodRange fullYearRange = new PeriodRange();
				fullYearRange.setYear(""+ i);
				fullYearRange.setStartPeriod("1");
				fullYearRange.setEndPeriod("12");
				list.add(fullYearRange);
			}
			PeriodRange lastRange = new PeriodRange();
			lastRange.setYear(startMap.get("year"));
			lastRange.setStartPeriod("1");
			lastRange.setEndPeriod(startMap.get("month"));
			list.add(lastRange);
		}
		
		
		return list;
		
	}
	
	
	/**
	 * Date mode returns one range whose start and end periods carry dates and whose year stays
	 * unset; "0" keeps the report date as it is.
	 */
	private static List<PeriodRange> getCacuByDateParam(InvoiceFormulaParam param,ReportParams reportParam){
		
		String startPeriod = param.getStartPeriod();
		
		String startDate = "";
		
		if("0".equals(startPeriod)){
			startDate = reportParam.getDStartDate();
		}else{
			startDate = getDate(startPeriod,reportParam.getDStartDate());
		}
		
		String endPeriod = param.getEndPeriod();
		
		String endDate = "";
		
		if("0".equals(endPeriod)){
			endDate = reportParam.getDEndDate();
		}else{
			endDate = getDate(endPeriod,reportParam.getDEndDate());
		}
		
		List<PeriodRange> list = new ArrayList<PeriodRange>();
		
		PeriodRange range = new PeriodRange();
		range.setStartPeriod(startDate);
		range.setEndPeriod(endDate);
		list.add(range);
		return list;
		
	}
	
	
	/**
	 * 通慢性期前期后期为负数，实际向前是负数，向后是正数
	 * @param period
	 * @param date
	 * @return
	 */
	public static String getDate(String period,String date){
		// A month.day value above zero replaces the month and day of the yyyy-MM-dd date and keeps
		// its year, so "2020-06-30" with "3.5" gives "2020-03-05". A value at or below zero
		// returns the date unchanged.
		if(period.indexOf(".")>0){
			if(Double.valueOf(period)>0){
				return date.substring(0, 5)+ParamUtil.formatInputDate(period);
			}else{
				return date;
			}
		}
		
		// Otherwise the period is a day offset, and Calendar.add rolls over months and years, so
		// "2020-03-01" with "-1" gives "2020-02-29".
		Calendar now = Calendar.getInstance();//默认系统时区
		now.set(Calendar.YEAR, Integer.valueOf(date.substring(0, 4)));  
		now.set(Calendar.MONTH, Integer.valueOf(date.substring(5, 7))-1);//当前月
		now.set(Calendar.DAY_OF_MONTH, Integer.valueOf(date.substring(8)));//当前日
		
		now.add(Calendar.DATE, Integer.valueOf(period));  
		
		Date newDate = now.getTime();
		
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");  
		
		return sdf.format(newDate);
		
	}
	
	

	

}
