/*
 * Static helpers that turn formula arguments into concrete years and periods relative to the
 * current report. The value "0" means "the report's own value", a negative number means "that many
 * periods back", and other values are taken literally. When a period shift crosses a year
 * boundary, the start and end period helpers write the adjusted year into the caller's cycleParams
 * map. Callers must therefore read that map only after these calls.
 */
package com.meltavan.u3.finance.re.formula;

import com.meltavan.u3.finance.re.ReportParams;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class FormulaParamUtils {
	/**
	 * YEAR, STARTDATE and ENDDATE all hold "0", the marker for "use the report's current value".
	 */
	public static final String YEAR = "0";
	public static final String STARTDATE = "0";
	public static final String ENDDATE = "0";
    public static final String DIRECT="借贷";

	/**
     * 去掉首尾字符 如 (0_1_1,2011,1,10)---0_1_1,2011,1,10
     */
	public static String dropContainMark(String formula) {
		if(StringUtils.isBlank(formula)){
			return "";
		}
		// Expects at least two characters; for example "(0_1_1,2011)" becomes "0_1_1,2011".
		return formula.substring(1, formula.length()-1);
	}

	/**
	 * @param year 如2011, 0为报表年, 负数为相对报表年的变化值
	 * @param params 
	 */
	public static String getRptYear(String year, ReportParams params){
		if(StringUtils.isBlank(year)){
			return "";
		}
		//当前报表年
		if(YEAR.equals(year)){
			return params.getIRptYear();
		}else{
			String rptYear = params.getIRptYear();
			if(Integer.parseInt(year)<0){//往前推
				// For example, a report year of 2011 and year "-1" give "2010". Positive years
				// other than "0" are returned unchanged.
				return String.valueOf(Integer.parseInt(rptYear)+Integer.parseInt(year));
			}else{
				return year;
			}
		}
	}
	
	/**
	 * @param cycleParams 含iRptYear, 可能被改写
	 */
	public static String getStartPeriod(String period, ReportParams params,Map<String,String> cycleParams){
		if(StringUtils.isBlank(period)){
			return "";
		}
		if(STARTDATE.equals(period)){//当前开始期间
			return params.getIStartPeriod();
		}else{//指数
			int index=period.indexOf(".");
			if(index!=-1){
				// A value containing a dot keeps only its integer part, so "3.5" gives "3".
				return period.substring(0, index);
			}else{
				int num = Integer.parseInt(period);
				if(num<0){//往前推
					int m = Integer.parseInt(params.getIStartPeriod())+num;
					if(m>0){
						return String.valueOf(m);
					}else{
						// The period rolls into an earlier year. For example, start period 2 and
						// num -3 give m=-1, and getPeriod returns month 11 of the previous year,
						// which is written into cycleParams.
						Map<String, String> map = getPeriod(Integer.parseInt(cycleParams.get("iRptYear")), Integer.parseInt(params.getIStartPeriod()) ,num);
						cycleParams.put("iRptYear", map.get("year"));
						return map.get("month");
					}
				}else{
					return period;
				}
			}
		}
	}
	

	public static String getEndPeriod(String period, ReportParams params,Map<String,String> cycleParams){
		if(StringUtils.isBlank(period)){
			return "";
		}
		if(period.equals(ENDDATE)){//当前结束期间
			return params.getIEndPeriod();
		}else{//指数
			int index=period.indexOf(".");
			if(index!=-1){
				return period.substring(0, index);
			}else{
				int num = Integer.parseInt(period);
				if(num<0){//往前推
					int m = Integer.parseInt(params.getIEndPeriod())+num;
					if(m>0){//在当年
						if(cycleParams.get("iRptYear").equals(getIRptYear(cycleParams.get("formulaYearParam"), params))){//当年取当年的月末
							return String.valueOf(m);
						}else{//当年取其他年的年末
							cycleParams.put("iStartPeriod", "0");
							return "0";
						}
					}else{
						// Unlike getStartPeriod, this branch takes its base year from params
						// rather than from cycleParams.
						Map<String, String> map = getPeriod(Integer.parseInt(params.getIRptYear()), Integer.parseInt(params.getIEndPeriod()) ,num);
						cycleParams.put("iRptYear", map.get("year"));
						return map.get("month");
					}
				}else{
					return period;
				}
			}
		}
	}

	private static Object getIRptYear(String year, ReportParams params){
		return null;
	}
	

	/**
	 * The sign of mark is ignored, so the shift is always backwards. For example, month 1 and mark
	 * -13 give monthsBack 1 and yearsBack 1; since 1-1<=0, the result is year-2 and month 12.
	 */
	public static Map<String,String> getPeriod(int year,int month,int mark){
		Map<String,String> res = new HashMap<String,String>();
		int monthsBack = Math.abs(mark)%12;
		int yearsBack = Math.abs(mark)/12;
		if(month-monthsBack<=0){
			res.put("year", String.valueOf(year-yearsBack-1));
			res.put("month", 12+month-monthsBack+"");
		}else{
			res.put("year", String.valueOf(year-yearsBack));
			res.put("month", month-monthsBack+"");
		}
		return res;
	}
}
