/*
 * Resolves the year and period arguments of report formulas against the current ReportParams. "0"
 * means the report's own value and negative numbers are backward offsets. A period containing a
 * dot is cut at the dot, and any other value is returned unchanged. The start and end resolvers
 * share a caller-owned paramMap: when an offset crosses into the prior year they write the shifted
 * year into its iRptYear entry, and the end resolver also writes iStartPeriod. getPeriod performs
 * that backward month arithmetic.
 */
package com.meltavan.a6.finance.business.formula.modal.math;

import com.meltavan.a6.finance.business.report.modal.ReportParams;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class FormulaParamUtils {
	/**
	 * The three constants share the value "0", the same value the resolvers below treat as the
	 * report's own year or period.
	 */
	public static final String YEAR = "0";
	public static final String STARTDATE = "0";
	public static final String ENDDATE = "0";

	public static final String DIRECT = "借贷";

	/**
	 * 方法说明:去除字符串首尾字符
	 *
	 * @param text
	 * @return
	 */
	public static String dropContainMark(String text) {
		// Blank input (null, empty or whitespace only) yields an empty string; otherwise one
		// character is removed from each end, so "[abc]" gives "abc".
		if (StringUtils.isBlank(text)) {
			return "";
		}

		int length = text.length();
		return text.substring(1, length - 1);
	}

	/**
	 * 获取年度
	 * @param year
	 * @param params
	 * @return
	 */
	public static String getRptYear(String year, ReportParams params) {
		if (StringUtils.isBlank(year)) {
			return "";
		}
		if ("0".equals(year)) {
			return params.getIrptyear();
		}

		// Negative years are offsets from the report year, e.g. -1 with report year 2020 gives
		// "2019"; positive values are absolute years returned as given, and non-numeric text
		// throws NumberFormatException.
		int result = Integer.parseInt(year);
		if (result < 0) {
			return String.valueOf(Integer.parseInt(params.getIrptyear()) + result);
		}
		return year;
	}

	/**
	 * 获取期间
	 * @param startPeriod
	 * @param params
	 * @return
	 */
	public static String getStartPeriod(String startPeriod, ReportParams params, Map<String, String> paramMap) {
		if (StringUtils.isBlank(startPeriod)) {
			return "";
		}

		if ("0".equals(startPeriod)) {
			return params.getIstartperiod();
		}
		// A value with a dot is taken as a date, and only the part before the dot is returned.
		int index = startPeriod.indexOf(".");
		if (index != -1) {
			return startPeriod.substring(0, index);// 日期
		}
		int start = Integer.parseInt(startPeriod);
		// An offset that stays within the year is simply added, e.g. start period 5 with -2 gives
		// 3. Otherwise getPeriod steps back from the paramMap's iRptYear entry, which must hold a
		// numeric year, and that entry is overwritten with the earlier year.
		if (start < 0) {// 前1期
			int iStart = Integer.parseInt(params.getIstartperiod()) + start;
			if (iStart > 0) {
				return String.valueOf(iStart);
			}
			/**
			 * 如果iStart小于等于0，则说明起始期间在上一年份内
			 **/
			Map<String, String> pMap = getPeriod(Integer.parseInt(paramMap.get("iRptYear")), Integer.parseInt(params
					.getIstartperiod()), start);
			paramMap.put("iRptYear", pMap.get("year"));
			return pMap.get("month");
		}
		return startPeriod;
	}

	/**
	 * 获取期间
	 * @param endPeriod
	 * @param params
	 * @return
	 */
	public static String getEndPeriod(String endPeriod, ReportParams params, Map<String, String> paramMap) {
		if (StringUtils.isBlank(endPeriod)) {
			return "";
		}
		if (endPeriod.equals("0")) {
			return params.getIendperiod();
		}

		int index = endPeriod.indexOf(".");
		if (index != -1) {
			return endPeriod.substring(0, index);// 日期
		}
		int end = Integer.parseInt(endPeriod);
		if (end < 0) {// 前1期
			int iEnd = Integer.parseInt(params.getIendperiod()) + end;
			if (iEnd > 0) {// 同一个会计年度内
				if (paramMap.get("iRptYear").equals(getIRptYear(paramMap.get("formulaYearParam"), params))) {
					return String.valueOf(iEnd);
				}
				// FIXME:这里需要注意，如果取的规则中有多个公式，年度在不同年时期间如何取？
				/**
				 * 目前处理是当期间跨年时，年度初时，期间统一取为0，作为年初值（0期间）
				 * */
				paramMap.put("iStartPeriod", "0");
				// On this path the end period becomes 0 and paramMap's iStartPeriod is also set to
				// 0, so the range collapses to the opening-balance period.
				return "0";


			}
			/**
			 * 如果iEnd小于等于0，则说明结束期间在上一会计年度内
			 **/
			Map<String, String> pMap = getPeriod(Integer.parseInt(params.getIrptyear()), Integer.parseInt(params
					.getIendperiod()), end);
			// Crossing the year boundary here starts from the report year in params, not from
			// paramMap, and stores the shifted year back into paramMap's iRptYear.
			paramMap.put("iRptYear", pMap.get("year"));
			return pMap.get("month");
		}
		return endPeriod;
	}

	private static Object getIRptYear(String year, ReportParams params) {
		return null;
	}

	/**
	 * Steps back by the offset's magnitude and returns the resulting year and month: year 2020,
	 * month 2, offset -3 gives remain 3, 2-3 <= 0, so 2019 and month 11, while month 4 with -3
	 * gives 2020 and month 1.
	 */
	public static Map<String, String> getPeriod(int year, int month, int param) {
		Map<String, String> rtnMap = new HashMap<String, String>();

		int remain = Math.abs(param) % 12;
		int quotient = Math.abs(param) / 12;
		if (month - remain <= 0) {
			rtnMap.put("year", String.valueOf(year - quotient - 1));
			rtnMap.put("month", "" + (12 + month - remain));
		} else {
			rtnMap.put("year", String.valueOf(year - quotient));
			rtnMap.put("month", "" + (month - remain));
		}

		return rtnMap;
	}
}
