/*
 * Works out the time ranges and the query id that an invoice formula is computed with, from the
 * formula's start and end values and the report's parameters. isCacuByPeriod picks the mode, and
 * getCacuParam and getCacuSqlId both call it, so the ranges and the id agree. In period mode the
 * formula's year, start and end are resolved through ParamUtil and split into one PeriodRange per
 * calendar year. In date mode a single PeriodRange holds a start and an end date built by getDate.
 * Every method is static and keeps no state.
 */
package com.meltavan.a6.finance.business.formula.modal.sql.invoice;

import com.meltavan.a6.finance.business.report.modal.ReportParams;
import com.meltavan.a6.finance.business.util.PeriodRange;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParamComparer {

	/**
	 * Prints the date 18 days before 2009-01-10, which Calendar rolls back across the year
	 * boundary to 2008-12-23, first as yyyy-MM-dd and then through Date.toString.
	 */
	public static void main(String[] args){
		Calendar cal = Calendar.getInstance();
		cal.set(cal.YEAR, 2009);
		cal.set(cal.MONTH, 0);
		cal.set(cal.DATE, 10);
		cal.add(cal.DATE, -18);
		
		Date d = cal.getTime();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		System.out.println(df.format(d));
		System.out.println(d);
	}
	
	/**
	 * 检查是否需要按区间计算
	 * @describe
	 * @param invoiceParam
	 * @param rptParams
	 * @return
	 */
	public static boolean isCacuByPeriod(InvoiceFormulaParam invoiceParam, ReportParams rptParams){
		// A "." after the first character of either value turns off period mode before anything is
		// parsed, so "3.15" never reaches Integer.valueOf. In "D" mode, both values being zero or
		// negative also gives date mode, and every other case is period mode.
		String startDate = invoiceParam.getStartPeriod();
		String endDate = invoiceParam.getEndPeriod();
		//若存在"."，则不以区间计算
		if(startDate.indexOf(".")>0||endDate.indexOf(".")>0) return false;
		String inquireMode = rptParams.getCinquiremode();
		// The values are parsed only in "D" mode because && stops at the first false test; there a
		// non-numeric value without a "." throws NumberFormatException.
		if("D".equals(inquireMode)
				&& Integer.valueOf(startDate) <=0 && Integer.valueOf(endDate)<=0){
			return false;
		}else{
			return true;
		}
		
	}
	
	/**
	 * 获取计算所需的区间集合
	 * @describe 设置查询的起始期间和结束期间，获取以月份为单位的时间集合，每个时间单元以年和月开始期间和结束期间所组成
	 * @param invoiceParam
	 * @param rptParams
	 * @return
	 */
	public static List<PeriodRange> getCacuParam(InvoiceFormulaParam invoiceParam, ReportParams rptParams){
		// Example: start "-2" and end "0" in a "D" report are both <= 0, so the date branch builds
		// the ranges.
		if(isCacuByPeriod(invoiceParam, rptParams)){
			return getCacuByPeriodParam(invoiceParam, rptParams);
		}else{
			return getCacuByDateParam(invoiceParam, rptParams);
		}
	}
	
	/**
	 * 获取计算类型
	 * @param invoiceParam
	 * @param rptParams
	 * @return
	 */
	public  static String getCacuSqlId(InvoiceFormulaParam invoiceParam, ReportParams rptParams){
		// The result is the fetch type, a dot, then QJ for period mode or RQ for date mode, e.g.
		// "xx.QJ"; a null fetch type is appended as "null".
		StringBuilder rtn = new StringBuilder();
		String fetchType = invoiceParam.getFetchType();
		rtn.append(fetchType).append(".");
		if(isCacuByPeriod(invoiceParam, rptParams)){
			rtn.append("QJ");
		}else{
			rtn.append("RQ");
		}
		return rtn.toString();
	}
	
	/**
	 * 获取计算所需要的区间集合
	 * @param invoiceParam
	 * @param rptParams
	 * @return
	 */
	private static List<PeriodRange> getCacuByPeriodParam(InvoiceFormulaParam invoiceParam, ReportParams rptParams){
		// Unpacks the same start and end fields that isCacuByPeriod tested, plus the formula's
		// year.
		String year = invoiceParam.getYear();
		String startPeriod = invoiceParam.getStartPeriod();
		String endPeriod = invoiceParam.getEndPeriod();
		return getCacuByPeriodParam(year, startPeriod,
				endPeriod, rptParams);
	}
	
	/**
	 * 获取计算所需要的区间集合
	 * @describe
	 * @param year
	 * @param startPeriod
	 * @param endPeriod
	 * @param rptParams
	 * @return
	 */
	private static List<PeriodRange> getCacuByPeriodParam(String year, String startPeriod,
			String endPeriod, ReportParams rptParams) {

		List<PeriodRange> list = new ArrayList<PeriodRange>();
		/**
		 * 检查年度，并修改为相应的值
		 */
		String rtnYear = "";
		// Year "0" takes the report year; any other value goes through ParamUtil.getYear, where a
		// negative number counts back from the report year, e.g. "-1" with 2009 gives "2008".
		if("0".equals(year)){
			rtnYear = rptParams.getIrptyear(); 
		}else{
			rtnYear = ParamUtil.getYear(year, rptParams);
		}
		
		/**
		 * 检查起始期间
		 */
		Map<String,String> rtnStartPeriod = new HashMap<String, String>();
		// Start "0" takes the report's start period. A negative value counts months back from it,
		// e.g. "-2" with start period 1 in 2009 gives year 2008, month 11. A positive value is
		// used as the month of the resolved year.
		if("0".equals(startPeriod)){
			rtnStartPeriod.put("year", rtnYear ); 
			rtnStartPeriod.put("month", rptParams.getIstartperiod());
		}else{
			rtnStartPeriod = ParamUtil.getPeriod(rtnYear, 
					rptParams.getIstartperiod(), startPeriod);
		}
		
		/**
		 * 检查结束期间
		 */
		Map<String,String> rtnEndPeriod = new HashMap<String,String>();
		// The end is resolved the same way, but it counts back from the report's end period.
		if("0".equals(endPeriod)){
			rtnEndPeriod.put("year", rtnYear);
			rtnEndPeriod.put("month",rptParams.getIendperiod());
		}else{
			rtnEndPeriod = ParamUtil.getPeriod(rtnYear, rptParams.getIendperiod(), 
					endPeriod);
		}
		list = getRangeList(rtnStartPeriod,rtnEndPeriod);
		return list;
	}
	
	/**
	 * 获取区间
	 * @describe
	 * @param startPeriod
	 * @param endPeriod
	 * @return
	 */
	private static List<PeriodRange> getRangeList(Map<String, String> startPeriod,
			Map<String, String> endPeriod) {
		List<PeriodRange> list = new ArrayList<PeriodRange>();
		PeriodRange range = new PeriodRange();
		// Splits the span into one range per calendar year, with months kept as unpadded strings:
		// 2008/11 to 2010/3 gives 2008 months 11–12, 2009 months 1–12 and 2010 months 1–3. Within
		// a single year the two months are passed through without being ordered.
		int startYear = Integer.parseInt(startPeriod.get("year"));
		int endYear = Integer.parseInt(endPeriod.get("year"));
		if(startYear == endYear){
			range.setYear(startPeriod.get("year"));
			range.setStartPeriod(startPeriod.get("month"));
			range.setEndPeriod(endPeriod.get("month"));
			list.add(range);
			return list;
		}else if(startYear < endYear){
			range.setYear(startPeriod.get("year"));
			range.setStartPeriod(startPeriod.get("month"));
			range.setEndPeriod("12");
			list.add(range);
			// Only years strictly between the two ends get a full 1–12 range, so two adjacent
			// years produce just two entries.
			for(int i=startYear+1;i<endYear;i++){
				range = new PeriodRange();
				range.setYear(""+i);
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
		}else{
			// Here the end lies in an earlier year than the start, so the roles swap: the first
			// range starts at the end's month and the last stops at the start's month.
			range.setYear(endPeriod.get("year"));
			range.setStartPeriod(endPeriod.get("month"));
			range.setEndPeriod("12");
			list.add(range);
			for(int i=endYear+1;i<startYear;i++){
				range = new PeriodRange();
				range.setYear(""+i);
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
	/**
	 * 获取计算所需要的区间集合
	 * @param invoiceParam
	 * @param rptParams
	 * @return
	 */
	private static List<PeriodRange> getCacuByDateParam(InvoiceFormulaParam invoiceParam, ReportParams rptParams){
				/**
		 * 检查起始日期
		 */
		String jxfpStartDate = invoiceParam.getStartPeriod();
		String rtnStartDate = "";
		// A value of "0" takes the report's start date as it stands; any other value is resolved
		// against that date by getDate.
		if("0".equals(jxfpStartDate)){
			rtnStartDate = rptParams.getDstartdate();
		}else{
			rtnStartDate = getDate(jxfpStartDate,rptParams.getDstartdate());
		}
		
		/**
		 * 检查结束日期
		 */
		String jxfpEndDate = invoiceParam.getEndPeriod();
		String rtnEndDate = "";
		if("0".equals(jxfpEndDate)){
			rtnEndDate = rptParams.getDenddate();
			
		}else{
			rtnEndDate = getDate(jxfpEndDate,rptParams.getDenddate());
			
		}
		List<PeriodRange> list = new ArrayList<PeriodRange>();
		// Date mode gives a single range with no year set; its start and end periods hold full
		// dates.
		PeriodRange range = new PeriodRange();
		range.setStartPeriod(rtnStartDate);
		range.setEndPeriod(rtnEndDate);
		list.add(range);
		return list;
	}
	
	

	
	/**
	 * 检查取数的日期
	 * @param inputDate
	 * @return
	 */
	public static String getDate(String inputDate,String rptDate){
		// The report date must be in yyyy-MM-dd form. A value with "." after its first character
		// is a month.day in the report's year: "3.5" with "2009-01-10" keeps "2009-" and appends
		// "03-05". A zero or negative value of this kind returns the report date unchanged.
		if(inputDate.indexOf(".")>0){
			if(Double.valueOf(inputDate)>0){
				return rptDate.substring(0,5)+ParamUtil.formatInputDate(inputDate);
			}else{
				return rptDate;
			}
		}else{
			// Otherwise the value is a day offset that Calendar applies with rollover, e.g. "-18"
			// from "2009-01-10" gives "2008-12-23"; a non-numeric value throws
			// NumberFormatException.
			Calendar cal = Calendar.getInstance();
			cal.set(cal.YEAR, Integer.valueOf(rptDate.substring(0, 4)));
			cal.set(cal.MONTH, Integer.valueOf(rptDate.substring(5, 7))-1);
			cal.set(cal.DATE, Integer.valueOf(rptDate.substring(8)));
			cal.add(cal.DATE, Integer.valueOf(inputDate));
			Date d = cal.getTime();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			return df.format(d);
		}
	}
}
