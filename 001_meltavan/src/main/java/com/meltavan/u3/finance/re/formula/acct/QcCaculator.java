/*
 * Computes a QC value for an Acct by turning its first parameter map into one or more maps of
 * year, period and dates, passing them to the acctFormula bean, and summing what execute returns
 * for the type's SQL. When the year lies past curYear, buildParamList splits the span into one map
 * per year, and each map is run and its result added. Otherwise buildParamMap clamps year and
 * period against initYear, initMonth, curYear and curMonth, and a single query runs. buildParamMap
 * keeps its choices in the public fields, which stay on the instance between calls.
 */
package com.meltavan.u3.finance.re.formula.acct;

import com.meltavan.platform.util.Context;
import com.meltavan.u3.finance.re.Caculator;
import com.meltavan.u3.finance.re.ReportParams;
import com.meltavan.u3.finance.re.util.ReportUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class QcCaculator extends Caculator {

	/**
	 * Written by buildParamMap and copied into its map; a branch that skips one of them leaves the
	 * value from an earlier call, or null on a new instance.
	 */
	public String iRptYear;
	public String iStartPeriod;
	public String dMonthStartDate;// 月开始日期
	public String dStartDate;

	public QcCaculator(ReportParams params) {
		super(params);
	}

	@Override
	public Object evaluate(Acct acct) throws Exception {
		// Only the first map is used, so an empty list makes get throw, and a missing or
		// non-numeric year or period makes parseInt throw NumberFormatException.
		List paramList = getAcctParamList(acct, params);
		Map acctParam = (Map) paramList.get(0);
		int iRptYear = Integer.parseInt((String) acctParam.get("iRptYear"));
		int iStartPeriod = Integer.parseInt((String) acctParam.get("iStartPeriod"));
		String dStartDate = (String) acctParam.get("dStartDate");
		Map typeSqls = (Map) type.get(acct.getType());
		String sqlid = getAcctSqlId(acct);// 得到sqlid
		// Example: curYear 2007, curMonth 9 and year 2009 give three maps: 2007 from period 9, all
		// of 2008, and 2009 from period 1 to dStartDate. Their results are added onto zero.
		if (iRptYear > curYear) {
			BigDecimal returnValue = new BigDecimal("0");
			List list = buildParamList(iRptYear, dStartDate);
			AcctFormula acctFormula = (AcctFormula) Context.getBean("acctFormula");
			// The acctFormula gets the whole list before any of its maps is executed.
			acctFormula.setSqlCaculateParam(list);
			for (Iterator iterator = list.iterator(); iterator.hasNext();) { // 循环执行多年数据合计
				Map map = (Map) iterator.next();
				insertQcQmCodeParam(acct, map);
				BigDecimal value = execute(typeSqls, sqlid, map);
				returnValue = returnValue.add(value);
			}
			return returnValue;
		} else {
			Map paramMap = buildParamMap(iRptYear, iStartPeriod, dStartDate);
			List list = new ArrayList();
			// A one-element list means setSqlCaculateParam receives a list in both paths.
			list.add(paramMap);
			AcctFormula acctFormula = (AcctFormula) Context.getBean("acctFormula");
			acctFormula.setSqlCaculateParam(list);
			insertQcQmCodeParam(acct, paramMap);
			return execute(typeSqls, sqlid, paramMap);
		}
	}

	// 取从当前年到_iRptYear、_dStartDate的期初数参数
	public List<Map> buildParamList(int _iRptYear, String _dStartDate) {
		// When _iRptYear is curYear + 1 the loop adds nothing, and only the curYear map and the
		// final map remain.
		List<Map> list = new ArrayList<Map>();

		Map<String, String> map = new HashMap<String, String>();
		map.put("iRptYear", curYear + "");
		map.put("iStartPeriod", curMonth + "");
		map.put("dMonthStartDate", ReportUtil.getPeriodFirstDay(curYear + "", curMonth + ""));
		map.put("dStartDate", ReportUtil.getPeriodLastDay(curYear + "", "12"));
		list.add(map);
		for (int i = curYear + 1; i < _iRptYear; i++) {
			Map yearMap = new HashMap();
			yearMap.put("iRptYear", i + "");
			yearMap.put("iStartPeriod", "1");
			yearMap.put("dMonthStartDate", ReportUtil.getPeriodFirstDay(i + "", "1"));
			yearMap.put("dStartDate", ReportUtil.getPeriodLastDay(i + "", "12"));
			list.add(yearMap);
		}
		Map lastYearMap = new HashMap();
		lastYearMap.put("iRptYear", _iRptYear + "");
		lastYearMap.put("iStartPeriod", "1");
		lastYearMap.put("dMonthStartDate", ReportUtil.getPeriodFirstDay(_iRptYear + "", "1"));
		lastYearMap.put("dStartDate", _dStartDate);
		list.add(lastYearMap);
		return list;
	}

	public Map<String, String> buildParamMap(int iRptYear, int iStartPeriod, String dStartDate) {
		Map<String, String> map = new HashMap<String, String>();
		// Branches are tested in order, so initYear is handled first even when it also equals
		// curYear; evaluate only calls this for years up to curYear.
		if (iRptYear == initYear) {
			this.iRptYear = iRptYear + "";
			// Example with initMonth 10: period 1 stays 1 and period 3 becomes 10. From 10 up, the
			// cap max is curMonth when initYear equals curYear and initMonth otherwise, so with
			// curMonth 12 period 11 stays 11, but with an earlier initYear it drops to 10.
			if (iStartPeriod < initMonth) {
				if (iStartPeriod == 1) {
					this.iStartPeriod = "1";
				} else {
					this.iStartPeriod = initMonth + "";
				}
				dMonthStartDate = ReportUtil.getPeriodFirstDay(this.iRptYear, this.iStartPeriod);
				this.dStartDate = dStartDate;

			} else if (iStartPeriod >= initMonth) {
				int max = initMonth;
				if (initYear == curYear) {
					max = curMonth;
				}

				if (iStartPeriod <= max) {
					this.iStartPeriod = iStartPeriod + "";
					dMonthStartDate = ReportUtil.getPeriodFirstDay(this.iRptYear, this.iStartPeriod);
					this.dStartDate = dStartDate;
				} else if (iStartPeriod > max) {
					this.iStartPeriod = max + "";
					dMonthStartDate = ReportUtil.getPeriodFirstDay(this.iRptYear, this.iStartPeriod);
					this.dStartDate = dStartDate;
				}
			}

		} else if (iRptYear < initYear) {
			// The passed dStartDate is ignored here; both dates come from getPeriodFirstDay for
			// initYear period 1.
			this.iRptYear = initYear + "";
			this.iStartPeriod = "1";
			dMonthStartDate = ReportUtil.getPeriodFirstDay(this.iRptYear, "1");
			this.dStartDate = ReportUtil.getPeriodFirstDay(this.iRptYear, "1");
		} else if (iRptYear < curYear) {
			this.iRptYear = iRptYear + "";
			this.iStartPeriod = iStartPeriod + "";
			dMonthStartDate = ReportUtil.getPeriodFirstDay(this.iRptYear, this.iStartPeriod);
			this.dStartDate = dStartDate;

		} else if (iRptYear == curYear) {
			this.iRptYear = iRptYear + "";
			if (iStartPeriod <= curMonth) {
				this.iStartPeriod = iStartPeriod + "";
				dMonthStartDate = ReportUtil.getPeriodFirstDay(this.iRptYear, this.iStartPeriod);
				this.dStartDate = dStartDate;
			} else if (iStartPeriod > curMonth) {
				this.iStartPeriod = curMonth + "";
				dMonthStartDate = ReportUtil.getPeriodFirstDay(this.iRptYear, this.iStartPeriod);
				this.dStartDate = dStartDate;
			}
		}
		map.put("iRptYear", this.iRptYear);
		map.put("iStartPeriod", this.iStartPeriod);
		map.put("dMonthStartDate", dMonthStartDate);
		map.put("dStartDate", this.dStartDate);
		return map;
	}
	public static void main(String[] args) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("str", "aaa");
		String str = "bbb";

		System.out.println(map.get("str"));
	}
}
