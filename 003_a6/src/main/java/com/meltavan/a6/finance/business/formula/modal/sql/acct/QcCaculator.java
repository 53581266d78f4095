/*
 * Computes an amount for an Acct from the first entry of getAcctParamList, and returns zero when
 * the year or period lies before initYear and initMonth. For a year up to curYear, buildParamMap
 * reduces the request to one map and execute runs once. For a later year, buildParamList yields
 * one map per year from curYear onward, and the execute results are summed. In both paths the maps
 * go to the acctFormula bean through setSqlCaculateParam before the code keys are inserted and the
 * SQL runs.
 */
package com.meltavan.a6.finance.business.formula.modal.sql.acct;

import com.meltavan.a6.finance.business.report.modal.ReportParams;
import com.meltavan.a6.finance.business.util.ReportUtil;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.Context;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QcCaculator extends Caculator{

	public String iRptYear;          //返回开始年份——sql参数
	public String iStartPeriod;  //返回月份——sql参数
	public String dMonthStartDate; //返回月初日期——sql参数
	public String dStartDate;      //返回查询的期间区间开始日期
	
	public QcCaculator(ReportParams params) {
		super(params);
	}
	
	@Override
	public Object evaluate(Acct acct) throws Exception {
		List<Map> paramList = getAcctParamList(acct, params);
		//参数处理
		//取第一个查询参数
		Map<String, String> paramMap = paramList.get(0);
		//年份明细
		String iYear = paramMap.get("iStartYear") == null ? paramMap.get("iRptYear").toString() : paramMap.get("iStartYear").toString();
		int iYearParam = Integer.parseInt(iYear);
		//月份明细
		int iStartPeriodParam = Integer.parseInt(paramMap.get("iStartPeriod"));
		//开始日期
		String dStartDateParam = paramMap.get("dStartDate");
		//参数校验 早于建账期间 返回0
		if (initYear == iYearParam && iStartPeriodParam != 1 && initMonth > iStartPeriodParam) {
			// Period 1 of initYear passes even when initMonth is later. Example with initMonth 4:
			// periods 2 and 3 give zero, while periods 1 and 4 go on.
			return BigDecimal.ZERO;
		}
		
		//参数校验 早于建账年 返回0
		if (iYearParam < initYear) {
			return BigDecimal.ZERO;
		}	
		
		Map acctType = (Map)type.get(acct.getType());
		String sqlid = getAcctSqlId(acct);
		// This runs after both zero checks, so the year here is at least initYear.
		if (iYearParam > curYear) {
			//大于当前年
			BigDecimal sum = new BigDecimal("0");
			//组装参数
			List<Map> sqlParamList = buildParamList(iYearParam, dStartDateParam);
			((AcctFormula) Context.getBean("acctFormula")).setSqlCaculateParam(sqlParamList);
			//查询sql
			for (Map m : sqlParamList) {
				insertQcQmCodeParam(acct, m);
				// Each year's execute result is added as a BigDecimal. With curYear Y and year
				// Y+2, three queries are summed.
				sum = sum.add(execute(acctType, sqlid, m));
			}
			//返回值处理
			return sum;
		} else {
			//小于等于当前年
			//组装参数
			Map<String, String> sqlParamMap = buildParamMap(iYearParam, iStartPeriodParam, dStartDateParam);
			List list = new ArrayList();
			list.add(sqlParamMap);
			((AcctFormula) Context.getBean("acctFormula")).setSqlCaculateParam(list);
			//查询sql
			insertQcQmCodeParam(acct, sqlParamMap);
			Object rtnObject = execute(acctType, sqlid, sqlParamMap);
			//返回值处理
			return rtnObject;
		}
	}
	

	
	/**
	 * 
	 * @param iYearParam   查询的年份
	 * @param dStartDateParam 查询的期间结束区间
	 * @return
	 */
	public List<Map> buildParamList(int iYearParam, String dStartDateParam) {
		// Builds one map per year from curYear to iYearParam. curYear starts at curMonth, years in
		// between start at period 1, and iYearParam starts at period 1 with dStartDateParam. For
		// every entry but the last, dStartDate is the first day of period 1 of the next year.
		// Example: curYear Y and iYearParam Y+2 give dStartDate values on the first days of Y+1
		// and Y+2, then dStartDateParam.
		List<Map> rtnList = new ArrayList<Map>();
		//查询当前的月数据
		Map m = new HashMap();
		m.put("iRptYear", curYear + "");
		m.put("iStartPeriod", curMonth + "");
		m.put("dMonthStartDate", ReportUtil.getPeriodFirstDay(curYear+"", curMonth+"", DbSvr.getDbService(params.getAccountid())));
		m.put("dStartDate", ReportUtil.getPeriodFirstDay(curYear + 1 + "","1", DbSvr.getDbService(params.getAccountid())));
		rtnList.add(m);
		//查询当前年与所选年之间的全年数据
		for(int yearIndex = curYear + 1; yearIndex < iYearParam ; yearIndex ++) {
			Map map = new HashMap();
			map.put("iRptYear", yearIndex + "");
			map.put("iStartPeriod", "1");
			map.put("dMonthStartDate", ReportUtil.getPeriodFirstDay(yearIndex+"", "1", DbSvr.getDbService(params.getAccountid())));
			map.put("dStartDate", ReportUtil.getPeriodFirstDay(yearIndex+1 +"", "1", DbSvr.getDbService(params.getAccountid())));
			rtnList.add(map);
		}
		//查询所选年份数据
		//参数处理
		m = new HashMap();
		m.put("iRptYear", iYearParam + "");
		m.put("iStartPeriod", "1");
		m.put("dMonthStartDate", ReportUtil.getPeriodFirstDay(iYearParam+"", "1", DbSvr.getDbService(params.getAccountid())));
		m.put("dStartDate", dStartDateParam);
		rtnList.add(m);
		return rtnList;
	}
	
	/**
	 * 
	 * @param iYearParam   查询的年份
	 * @param iStartPeriodParam 查询的期间结束月
	 * @param dStartDateParam 查询的期间结束区间
	 * @return
	 */
	public Map<String, String> buildParamMap(int iYearParam, int iStartPeriodParam, String dStartDateParam) {
		// Maps a year and period to the four keys through the public fields. From evaluate it
		// receives only years from initYear to curYear, so in initYear only period 1 or a period
		// from initMonth onward arrives. Raising the period to initMonth therefore happens only
		// for direct callers.
		Map<String, String> rtnMap = new HashMap<String, String>();
		//参数处理
		if (iYearParam == initYear) {//建账当年
			iRptYear = iYearParam + "";
			if (iStartPeriodParam < initMonth ) {
				if (iStartPeriodParam == 1) {
					iStartPeriod = "1";
				} else {
					iStartPeriod = initMonth + "";
				}
				dMonthStartDate = ReportUtil.getPeriodFirstDay(iRptYear, iStartPeriod, DbSvr.getDbService(params.getAccountid()));
				dStartDate = dStartDateParam;
			} else if (iStartPeriodParam >= initMonth) {
				// The cap is curMonth when the account was opened this year; a setup year before
				// curYear is closed, so its period is taken as given, as for the years after it.
				int compareMonth = iStartPeriodParam;
				if (initYear == curYear) {
					compareMonth = curMonth;
				}
				if (iStartPeriodParam <= compareMonth ) {
					iStartPeriod = iStartPeriodParam + "";
					dMonthStartDate = ReportUtil.getPeriodFirstDay(iRptYear, iStartPeriod, DbSvr.getDbService(params.getAccountid()));
					dStartDate = dStartDateParam;
				} else if (iStartPeriodParam > compareMonth) {
					iStartPeriod = compareMonth + "";
					dMonthStartDate = ReportUtil.getPeriodFirstDay(iRptYear, iStartPeriod, DbSvr.getDbService(params.getAccountid()));
					dStartDate = dStartDateParam;
				}				
			}
		} else if (iYearParam < initYear) {//早于建账时间则返回建账
			// Both dates are set to the first day of period 1 of initYear.
			iRptYear = initYear + "";
			iStartPeriod = "1";
			dMonthStartDate = ReportUtil.getPeriodFirstDay(iRptYear, "1", DbSvr.getDbService(params.getAccountid()));
			dStartDate = ReportUtil.getPeriodFirstDay(iRptYear, "1", DbSvr.getDbService(params.getAccountid()));
		} else if (iYearParam < curYear) {
			iRptYear = iYearParam + "";
			iStartPeriod = iStartPeriodParam + "";
			dMonthStartDate = ReportUtil.getPeriodFirstDay(iRptYear, iStartPeriod, DbSvr.getDbService(params.getAccountid()));
			dStartDate = dStartDateParam;
		} else if (iYearParam == curYear) {//和当前建账所在的工作日期同年
			iRptYear = iYearParam + "";
			// Example with curMonth 6: period 4 stays 4 and period 9 becomes 6. dStartDate keeps
			// the input in both cases.
			if (iStartPeriodParam <= curMonth) {
				iStartPeriod = iStartPeriodParam + "";
				dMonthStartDate = ReportUtil.getPeriodFirstDay(iRptYear, iStartPeriod, DbSvr.getDbService(params.getAccountid()));
				dStartDate = dStartDateParam;
			} else if (iStartPeriodParam > curMonth) {
				iStartPeriod = curMonth + "";
				dMonthStartDate = ReportUtil.getPeriodFirstDay(iRptYear, iStartPeriod, DbSvr.getDbService(params.getAccountid()));
				dStartDate = dStartDateParam;
			}
		}
		rtnMap.put("iRptYear", iRptYear);
		rtnMap.put("iStartPeriod", iStartPeriod);
		rtnMap.put("dMonthStartDate", dMonthStartDate);
		rtnMap.put("dStartDate", dStartDate);
		
		return rtnMap;
	}

	
	
	/**
	 * Prints aaa, because reassigning str after the put leaves the value already stored in the map
	 * unchanged.
	 */
	public static void main(String[] args) {
		Map map = new HashMap();
		String str = "aaa";
		map.put("str", str);
		str = "bbb";
		System.out.println(map.get("str"));
	}
}
