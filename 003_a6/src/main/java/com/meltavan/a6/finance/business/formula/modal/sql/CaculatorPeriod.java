/*
 * Turns the year and period arguments of fetch formulas into absolute values, based either on
 * ReportParams with a shared paramMap or on FormulaParams. In each resolver, "0" means the current
 * value from the parameters. A value with a dot keeps only its digits before the dot, and a
 * positive number is returned as given. A negative number is an offset back from the current
 * value. When that offset crosses into an earlier year, getPeriod works out the year and month,
 * and the new year is written back into paramMap or FormulaParams. Anything that reads the year
 * after a period call therefore sees the shifted year.
 */
package com.meltavan.a6.finance.business.formula.modal.sql;

import com.meltavan.a6.finance.business.formula.modal.FormulaParams;
import com.meltavan.a6.finance.business.report.modal.ReportParams;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class CaculatorPeriod {
	public static String getStartPeriod(String startPeriod, ReportParams params, Map<String,String> paramMap){
		// A null startPeriod fails here with NullPointerException, before any other check.
		if(startPeriod.equals("0")){
			return params.getIstartperiod();
		}
		// Only the part before the dot is kept, so "3.0" gives "3" and no range check is done.
		int index = startPeriod.indexOf(".");
		if(index != -1){
			return startPeriod.substring(0, index);
		}
		int start = Integer.parseInt(startPeriod);
        if (start < 0) {
        	// With a report start period of 5 and an offset of -2, the result is 3. With a start
        	// of 2 and an offset of -3, the result is -1, so the call falls through to getPeriod.
        	int iStart = Integer.parseInt(params.getIstartperiod()) + start;
        	if(iStart > 0){
        		return String.valueOf(iStart);
        	}else{
        		// The base year is read from paramMap "iRptYear", which must be present and
        		// numeric, and the shifted year is stored back under the same key.
        		Map<String,String> pMap = getPeriod(Integer.parseInt(paramMap.get("iRptYear")),Integer.parseInt(params.getIstartperiod()),start);
        		paramMap.put("iRptYear",pMap.get("year"));
        		return pMap.get("month");
        	}
        }
		return startPeriod;
	}
	
	public static String getIRptYear(String iRptYear, ReportParams params){
		if(iRptYear.equals("0")){
			return params.getIrptyear();
		}
		int year = Integer.parseInt(iRptYear);
		// A negative year is an offset from the report year, so a report year Y with -1 gives Y-1.
		// The parameters are not changed here.
		if(year<0)
			return String.valueOf(Integer.parseInt(params.getIrptyear())+year);
		return iRptYear;
	}
	
	public static String getEndPeriod(String endPeriod, ReportParams params,Map<String,String> paramMap){
		if(endPeriod.equals("0")){
			return params.getIendperiod();
		}
		int index = endPeriod.indexOf(".");
		if(index != -1){
			return endPeriod.substring(0, index);
		}
		int end = Integer.parseInt(endPeriod);
        if (end < 0) {
        	int iEnd = Integer.parseInt(params.getIendperiod()) + end;
        	if(iEnd>0) {
        		// The period is only shifted within the same year. If the year in paramMap differs
        		// from the resolved formula year, paramMap "iStartPeriod" and the result are both
        		// forced to "0".
        		if(paramMap.get("iRptYear").equals(getIRptYear(paramMap.get("formulaYearParam"), params))){
        			return String.valueOf(iEnd);
        		}else{
        			paramMap.put("iStartPeriod", "0");
        			return "0";
        		}
        	}else{
        		// Unlike getStartPeriod, the base year here comes from the report parameters, not
        		// from paramMap.
        		Map<String,String> pMap = getPeriod(Integer.parseInt(params.getIrptyear()),Integer.parseInt(params.getIendperiod()),end);
        		paramMap.put("iRptYear",pMap.get("year"));
        		return pMap.get("month");
        	}
        }
		return endPeriod;
	}
	/**
	 * 
	 * <p>
	 * 描述: 获取取数公式中的年份，如果年份为负数的话，则表单中的年份应该减少该数值
	 *      该情况发生在：当前年份是上一年且取数并非报表时
	 * 参数: @param year
	 * 参数: @param params
	 * 参数: @return
	 */
	public static String getYear(String year,ReportParams params){
		// A blank year or "0" means the report year.
		if(StringUtils.isBlank(year) || "0".equals(year)){
			return params.getIrptyear();
		}
		int flag = Integer.parseInt(year);
		// Zero is already handled above, so this branch only sees negative offsets. The sum is
		// written back into params, so a second call on the same params with the same offset
		// shifts the year again.
		if(flag<1){
			flag = flag + Integer.valueOf(params.getIrptyear());
			params.setIrptyear(String.valueOf(flag));
		}
		return String.valueOf(flag);
	}
	
	/**
	 * Copies the listed fields one by one into a new ReportParams. Passing the copy to getYear
	 * keeps its year write-back away from the original.
	 */
	public static ReportParams cloneReportParams(ReportParams params){
		ReportParams param = new ReportParams();
		param.setAccountid(params.getAccountid());
		param.setBdataconvert(params.getBdataconvert());
		param.setBdecimaldigit(params.getBdecimaldigit());
		param.setBincludevoucher(params.getBincludevoucher());
		param.setCcurrencyid(params.getCcurrencyid());
		param.setCinquiremode(params.getCinquiremode());
		param.setCopersym(params.getCopersym());
		param.setDefinedParam(params.getDefinedParam());
		param.setDenddate(params.getDenddate());
		param.setDstartdate(params.getDstartdate());
		param.setIconvertratio(params.getIconvertratio());
		param.setIdecimaldigit(params.getIdecimaldigit());
		param.setIendperiod(params.getIendperiod());
		param.setIrptyear(params.getIrptyear());
		param.setIstartperiod(params.getIstartperiod());
		return param;
	}
	
	/**
	 * Steps back |param| months from rptMonth and ignores the sign of param. With month 2 and
	 * param -3, remain is 3, so the year drops by 1 and the month is 11. With month 5 and param
	 * -14, remain is 2 and yearsBack is 1, giving the year minus 1 and month 3. With month 5 and
	 * param -12, remain is 0, giving the year minus 1 and month 5.
	 */
	public static Map<String, String> getPeriod(int rptYear, int rptMonth, int param) {
		Map<String, String> rtnMap = new HashMap<String, String>();
		int remain = Math.abs(param) % 12;
		int yearsBack = Math.abs(param) / 12;
		if ((rptMonth - remain) <= 0) {
			rtnMap.put("year", String.valueOf(rptYear - yearsBack - 1));
			rtnMap.put("month", "" + (12 + rptMonth - remain));
		} else {
			rtnMap.put("year", String.valueOf(rptYear - yearsBack));
			rtnMap.put("month", "" + (rptMonth - remain));
		}
		return rtnMap;
	}

	/**
	 * 
	 * 描述: 获取年份
	 * 
	 * @param year
	 * @param formulaParams
	 * @return
	 */
	public static String getYear(String year, FormulaParams formulaParams) {
		String formulaYear = formulaParams.getStartYear();
		if (StringUtils.isBlank(year) || "0".equals(year)) {
			return formulaYear;
		}
		int flag = Integer.parseInt(year);
		// Both the start year and the end year are overwritten with the shifted year, so the start
		// and end periods resolved afterwards use it as their base.
		if (flag < 1) {
			flag = flag + Integer.valueOf(formulaYear);
			formulaParams.setStartYear(String.valueOf(flag));
			formulaParams.setEndYear(String.valueOf(flag));
		}

		return String.valueOf(flag);
	}

	/**
	 * 
	 * 描述: 获取开始月份
	 * 
	 * @param startPeriod
	 * @param formulaParams
	 * @return
	 */
	public static String getStartPeriod(String startPeriod, FormulaParams formulaParams) {
		if ("0".equals(startPeriod)) {
			return formulaParams.getStartPeriod();
		}
		int index = startPeriod.indexOf(".");
		if (index != -1) {
			return startPeriod.substring(0, index);
		}
		int start = Integer.parseInt(startPeriod);
		if (start < 0) {
			int iStart = Integer.parseInt(formulaParams.getStartPeriod()) + start;
			if (iStart > 0) {
				return String.valueOf(iStart);
			} else {
				// The base is the formula's start year, and the shifted year replaces it in
				// formulaParams.
				Map<String, String> pMap =
						getPeriod(Integer.parseInt(formulaParams.getStartYear()),
								Integer.parseInt(formulaParams.getStartPeriod()), start);
				formulaParams.setStartYear(pMap.get("year"));
				return pMap.get("month");
			}
		}
		return startPeriod;
	}

	/**
	 * 
	 * 描述:获取结束月份
	 * 
	 * @param endPeriod
	 * @param formulaParams
	 * @return
	 */
	public static String getEndPeriod(String endPeriod, FormulaParams formulaParams) {
		if (endPeriod.equals("0")) {
			return formulaParams.getEndPeriod();
		}
		int index = endPeriod.indexOf(".");
		if (index != -1) {
			return endPeriod.substring(0, index);
		}
		int end = Integer.parseInt(endPeriod);
		if (end < 0) {
			int iEnd = Integer.parseInt(formulaParams.getEndPeriod()) + end;
			if (iEnd > 0) {
				return String.valueOf(iEnd);
			} else {
				// Same as the start period, but it uses and updates the end year.
				Map<String, String> pMap =
						getPeriod(Integer.parseInt(formulaParams.getEndYear()),
								Integer.parseInt(formulaParams.getEndPeriod()), end);
				formulaParams.setEndYear(pMap.get("year"));
				return pMap.get("month");
			}
		}
		return endPeriod;
	}
	
}
