/*
 * Computes an accumulated amount for an Acct by running SQL with period parameters. evaluate takes
 * the inherited period parameters from getPeriodParam and adds a start year, start period and
 * start date through getPrivateParam. It then inserts the account code keys and runs the SQL
 * chosen by the account type and getAcctSqlId through execute. A BusinessException from
 * getPrivateParam gives zero and no query is run. buildParamList and buildParamMap are public
 * helpers that build the keys iRptYear, iStartPeriod, dMonthStartDate and dStartDate, and
 * buildParamMap also writes the public fields.
 */
package com.meltavan.a6.finance.business.formula.modal.sql.acct;

import com.meltavan.a6.finance.business.report.modal.ReportParams;
import com.meltavan.a6.finance.business.util.ReportUtil;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.BusinessException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

public class LfsCaculator extends Caculator{
	
	/**
	 * buildParamMap writes these four fields and copies them into its result, so they keep their
	 * values from one call to the next on the same instance.
	 */
	public String iRptYear;          //返回开始年份——sql参数
	public String iStartPeriod;  //返回开始期间——sql参数
	public String dMonthStartDate; //返回月初日期——sql参数
	public String dStartDate;		//返回查询的日期区间开始日期——sql参数
	
	public LfsCaculator(ReportParams params) {
		super(params);
	}
	
	@Override
	public Object evaluate(Acct acct) throws Exception {
		DbSvr db = getDbSvr();
		//核心参数 通用参数
		Map<String, String> map = getPeriodParam(acct, db);
		
		//核心参数 录入查询项目
		try {
			// The map must already hold paramIEndYear, paramIEndPeriod and paramIEndDate. A
			// missing or non-numeric year or period throws NumberFormatException, which this catch
			// does not handle, so it leaves evaluate.
			getPrivateParam(map, db);
		} catch (BusinessException e) {
			return BigDecimal.ZERO;
		}
		
		Map acctType = (Map)type.get(acct.getType());
		String sqlid = getAcctSqlId(acct);
		// Only the exact string NSJFS uses insertQcQmCodeParam; every other type goes to
		// insertCodeParam.
		if (acct.getType().equals("NSJFS")) {//本年累计
			insertQcQmCodeParam(acct, map);
		} else {										//累计
			insertCodeParam(acct, map);
		}
		//查询sql
		return execute(acctType, sqlid, map);
	}
	
	/**
	 * 根据#paramIEndYear#、#paramIEndPeriod#计算开始参数
	 * #paramIStartYear#、#paramIStartPeriod#、#paramIStartDate#，
	 * 结束日期早于建账期间时抛出异常
	 */
	private void getPrivateParam(Map<String, String> map, DbSvr dbSvr) throws Exception {
		String paramIEndYear = MapUtils.getString(map, "paramIEndYear");
		String paramIEndPeriod = MapUtils.getString(map, "paramIEndPeriod");
		
		int iEndYear = Integer.parseInt(paramIEndYear);
		int iEndPeriod = Integer.parseInt(paramIEndPeriod);
		
		String paramIEndDate = MapUtils.getString(map, "paramIEndDate");
		
		// Both dates are compared as strings, so the check follows the text that getPeriodFirstDay
		// returns. An end date equal to the first day of period initMonth of initYear passes.
		String initEndDate = ReportUtil.getPeriodFirstDay(String.valueOf(initYear), String.valueOf(initMonth), dbSvr);
		if (initEndDate.compareTo(paramIEndDate) > 0) {
			throw new BusinessException("查询的累计年度过早");
		}
		
		// Example with curYear Y and curMonth 6: end Y+1/9 starts at Y+1/1, end Y/9 starts at Y/6,
		// and end Y/4 starts at Y/4.
		if (iEndYear > curYear) {//大于当前的账套年：从该年第1期开始
			map.put("paramIStartYear", paramIEndYear);
			map.put("paramIStartPeriod", "1");
			map.put("paramIStartDate", ReportUtil.getPeriodFirstDay(paramIEndYear, "1", dbSvr));
		} else if (iEndYear >= initYear && iEndYear < curYear) {
			map.put("paramIStartYear", paramIEndYear);
			map.put("paramIStartPeriod", paramIEndPeriod);
			map.put("paramIStartDate", ReportUtil.getPeriodFirstDay(paramIEndYear, paramIEndPeriod, dbSvr));
		} else if (iEndPeriod > curMonth) {
			//输入期间晚于当前会计期间时，从当前会计期间开始
			String currentYear = String.valueOf(curYear);
			String currentMonth = String.valueOf(curMonth);
			map.put("paramIStartYear", currentYear);
			map.put("paramIStartPeriod", currentMonth);
			map.put("paramIStartDate", ReportUtil.getPeriodFirstDay(currentYear, currentMonth, dbSvr));
		} else {
			// This covers an end period in curYear at or before curMonth, where the start is the
			// end period.
			map.put("paramIStartYear", paramIEndYear);
			map.put("paramIStartPeriod", paramIEndPeriod);
			map.put("paramIStartDate", ReportUtil.getPeriodFirstDay(paramIEndYear, paramIEndPeriod, dbSvr));
		}
	}
	
	/**
	 * 
	 * @param iYearParam   查询的年 
	 * @param dStartDateParam 查询的期间区间
	 * @return
	 */
	public List<Map> buildParamList(int iYearParam, String dStartDateParam) {
		// Builds one map per year from curYear to iYearParam. curYear starts at curMonth, each
		// year in between starts at period 1, and iYearParam starts at period 1 with
		// dStartDateParam. In every entry but the last, dStartDate holds the last day of period
		// 12. Example: curYear Y and iYearParam Y+2 give maps for Y, Y+1 and Y+2. Y+1 gives two
		// maps, because the loop body never runs.
		List<Map> rtnList = new ArrayList<Map>();
		//查询当前的月数据
		Map m = new HashMap();
		m.put("iRptYear", curYear + "");
		m.put("iStartPeriod", curMonth + "");
		m.put("dMonthStartDate", ReportUtil.getPeriodFirstDay(curYear+"", curMonth+"", DbSvr.getDbService(params.getAccountid())));
		m.put("dStartDate", ReportUtil.getPeriodLastDay(curYear+"",12+"", DbSvr.getDbService(params.getAccountid())));
		rtnList.add(m);
		//查询当前年与所选年之间的全年数据
		for(int yearIndex = curYear + 1 ; yearIndex < iYearParam ; yearIndex ++) {
			Map map = new HashMap();
			map.put("iRptYear", yearIndex + "");
			map.put("iStartPeriod", "1");
			map.put("dMonthStartDate", ReportUtil.getPeriodFirstDay(yearIndex+"", "1", DbSvr.getDbService(params.getAccountid())));
			map.put("dStartDate", ReportUtil.getPeriodLastDay(yearIndex+"",12+"", DbSvr.getDbService(params.getAccountid())));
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
	 * @param iYearParam   查询的年
	 * @param iStartPeriodParam 查询的月
	 * @param dStartDateParam 查询的期间区间
	 * @return
	 */
	public Map<String, String> buildParamMap(int iYearParam, int iStartPeriodParam, String dStartDateParam) {
		// Normalises a year and period into the four SQL keys through the public fields. A year
		// before initYear becomes period 1 of initYear. In initYear, a period before initMonth
		// becomes initMonth unless it is 1, and in curYear the period is capped at curMonth.
		// Example with initMonth 4: period 2 gives 4 and period 1 stays 1.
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
				// If the account was opened in the current year, the cap is curMonth; otherwise the
				// input is kept. Example with initYear = curYear and curMonth 6: input 9 becomes 6.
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
		} else if (iYearParam < initYear) {//早于建账时间则返回建账年
			iRptYear = initYear + "";
			iStartPeriod = "1";
			dMonthStartDate = ReportUtil.getPeriodFirstDay(iRptYear, "1", DbSvr.getDbService(params.getAccountid()));
			dStartDate = ReportUtil.getPeriodFirstDay(iRptYear, "1", DbSvr.getDbService(params.getAccountid()));
		} else if (iYearParam < curYear) {//早于当前年的年份直接用输入的期间
			iRptYear = iYearParam + "";
			iStartPeriod = iStartPeriodParam + "";
			dMonthStartDate = ReportUtil.getPeriodFirstDay(iRptYear, iStartPeriod, DbSvr.getDbService(params.getAccountid()));
			dStartDate = dStartDateParam;
		} else if (iYearParam == curYear) {//和当前建账所在的工作日期同年
			iRptYear = iYearParam + "";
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
		// A year after curYear that is not initYear matches no branch, so the map gets whatever
		// the fields already hold, which is null on a new instance.
		rtnMap.put("iRptYear", iRptYear);
		rtnMap.put("iStartPeriod", iStartPeriod);
		rtnMap.put("dMonthStartDate", dMonthStartDate);
		rtnMap.put("dStartDate", dStartDate);
		
		return rtnMap;
	}

	
}
