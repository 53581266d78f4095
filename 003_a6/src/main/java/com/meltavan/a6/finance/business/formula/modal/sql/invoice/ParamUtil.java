/*
 * Converts the relative values in invoice formula parameters into concrete years, year-and-month
 * pairs and date text, measured from the report's year and periods. ParamComparer calls getYear,
 * getPeriod and formatInputDate while it builds its ranges.
 */
package com.meltavan.a6.finance.business.formula.modal.sql.invoice;

import com.meltavan.a6.finance.business.report.modal.ReportParams;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 描述：总结计算的工具类（涉及到计算公式中的参数转换）
 */
public class ParamUtil {


	/**
	 * 根据所输入的期间获取计算的期间
	 * @describe
	 * @param year
	 * @param period
	 * @param input
	 * @return
	 */
	public static Map<String,String> getPeriod(String year, String period, String input){
		Map<String,String> rtn = new HashMap<String,String>();
		// A negative input counts months back from the given period; zero or a positive input is
		// taken as the month itself, in the given year.
		int param = Integer.parseInt(input);
		if(param < 0){
			rtn = ParamUtil.getPeriod(Integer.parseInt(year), Integer.parseInt(period),param);
		}else{
			rtn.put("year", year);
			rtn.put("month", input);
		}
		return rtn;
	}
	
	/**
	 * 根据所指定的期间返回一个期间
	 * @describe
	 * @param year
	 * 年
	 * @param month
	 * 月
	 * @param param
	 * 参数
	 * @return
	 */
	public static Map<String,String> getPeriod(int year, int month, int param){
		Map<String, String> rtnMap = new HashMap<String,String>();
		//剩余月份
		int remain = Math.abs(param)%12;
		//剩余年
		int yearsBack = Math.abs(param)/12;
		// Subtracts |param| months, ignoring the sign of param. Month 3 of 2009 with -14 gives
		// month 1 of 2008. With -3 the month reaches 0, so the year drops once more, giving month
		// 12 of 2008.
		if(month-remain<=0){
			rtnMap.put("year", String.valueOf(year-yearsBack-1));
			rtnMap.put("month", ""+(12+month-remain));
		}else{
			rtnMap.put("year", String.valueOf(year-yearsBack));
			rtnMap.put("month", ""+(month-remain));
		}
		return rtnMap;
	}
	
	/**
	 * 检查年度，并修改为相应的值
	 * @param inputYear
	 * @return
	 */
	public static String getYear(String inputYear, ReportParams rptParams){
		// A negative input is an offset from the report year; any other input is returned as it
		// is.
		if("0".equals(inputYear)){
			return  rptParams.getIrptyear();
		}else{
			int year = Integer.parseInt(inputYear);
			if(year<0){
				return String.valueOf(Integer.parseInt(rptParams.getIrptyear())+year);
			}else{
				return inputYear;
			}
		}
	}
	
	/**
	 * 输入的时间格式转换
	 * @param inputDate
	 * @return
	 */
	public static String formatInputDate(String inputDate){
		// Pads single-digit parts: "3.5" gives "03-05", "12" stays "12", and "7" gives "07".
		int index = inputDate.indexOf(".");
		if(index>0){
			String month = inputDate.substring(0, index);
			String day = inputDate.substring(index+1);
			if(month.length()==1){
				month = "0"+month;
			}
			if(day.length()==1){
				day = "0"+day;
			}
			return month+"-"+day;
		}else{
			String month = inputDate;
			if(month.length()==1){
				month = "0"+month;
			}
			return month;
		}
	}
}
