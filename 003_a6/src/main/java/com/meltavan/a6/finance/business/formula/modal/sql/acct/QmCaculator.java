/*
 * Computes an amount for an Acct up to an end period taken from the last entry of
 * getAcctParamList. evaluate returns zero when the request lies before setup. In mode D this is an
 * end date before the day preceding the first day of period initMonth of initYear. In any mode it
 * is an end period below initMonth - 1 in initYear, or any year before initYear. Otherwise
 * buildParamMap gives one map for a single query, but a year after curYear uses the per-year maps
 * of buildParamList and sums the results.
 */
package com.meltavan.a6.finance.business.formula.modal.sql.acct;

import com.meltavan.a6.finance.business.report.modal.ReportParams;
import com.meltavan.a6.finance.business.util.ReportUtil;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.util.DateUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class QmCaculator extends Caculator{
	
	public String iRptYear;          //返回开始年份——sql参数
	public String iStartPeriod;  //返回开始期间——sql参数
	public String iEndPeriod;	//返回结束期间——sql参数
	public String dMonthStartDate; //返回月初日期——sql参数
	public String dEndDate;      //返回查询的日期区间结束日期——sql参数
	
	public QmCaculator(ReportParams params) {
		super(params);
	}
	
	@Override
	public Object evaluate(Acct acct) throws Exception {
		String accountId = StringUtils.isBlank(params.getAccountid()) ? null : params.getAccountid();
		
		//核心参数 通用参数
		List<Map> paramList = getAcctParamList(acct, params);
		//核心参数 录入查询项目
		//取最后一个查询参数
		Map<String, String> paramMap = paramList.get(paramList.size()-1);
		//年份明细
		int iYearParam = Integer.parseInt(paramMap.get("iRptYear"));
		//月份明细
		int iEndPeriodParam = Integer.parseInt(paramMap.get("iEndPeriod"));
		//结束日期
		String dEndDateParam = paramMap.get("dEndDate");
	
		
		//按日查询 是否早于建账期间 返回0
		if (params.getCinquiremode().equals("D")) {
			// getCinquiremode is dereferenced directly, so it must not be null. An end date equal
			// to the day before the setup period's first day passes, and any earlier date gives
			// zero.
			String periodDate = ReportUtil.getPeriodFirstDay(String.valueOf(initYear), String.valueOf(initMonth),
					DbSvr.getDbService(accountId));
			String date = DateUtil.date2Str(DateUtil.preDay(DateUtil.str2Date(periodDate)));
			if (dEndDateParam.compareTo(date) < 0) {
				return BigDecimal.ZERO;
			}
		}
		
		//参数校验 早于建账期间 返回0
		if (iYearParam == initYear && iEndPeriodParam < initMonth - 1 ) {
			// Example with initMonth 4: end period 3 goes on and end period 2 returns zero.
			return BigDecimal.ZERO;
		}
		
		//参数校验 早于建账年 返回0
		if (iYearParam < initYear) {
			return BigDecimal.ZERO;
		}
		//参数校验
		Map<String, String> sqlParamMap = buildParamMap(iYearParam, iEndPeriodParam, dEndDateParam);
		// buildParamMap has already run here for every year, including the summed branch. Its
		// field writes and any switch of params to mode M therefore happen before either query
		// path.
		Map acctType = (Map)type.get(acct.getType());
		String sqlid = getAcctSqlId(acct);
		if (iYearParam > curYear) {
			//大于当前年
			BigDecimal sum = new BigDecimal("0");
			//组装参数
			List<Map> sqllist = buildParamList(iYearParam,iEndPeriodParam,dEndDateParam);
			((AcctFormula) Context.getBean("acctFormula")).setSqlCaculateParam(sqllist);
			//查询sql
			for (Map m : sqllist) {
				insertQcQmCodeParam(acct, m);
				// Each year's result is added as a BigDecimal. With curYear Y and year Y+2, three
				// queries are summed.
				sum = sum.add(execute(acctType, sqlid, m));
			}
			//返回值处理
			return sum;
		} else {
			//小于等于当前年
			List list = new ArrayList();
			list.add(sqlParamMap);
			((AcctFormula) Context.getBean("acctFormula")).setSqlCaculateParam(list);
			//查询sql
			insertQcQmCodeParam(acct, sqlParamMap);
			return execute(acctType, sqlid, sqlParamMap);
		}
	}

	
	/**
	 * 
	 * @param iYearParam   查询的年
	 * @param iEndPeriodParam 查询的月
	 * @param dEndDateParam 查询的期间结束区间
	 * @return
	 */
	public List<Map> buildParamList(int iYearParam, int iEndPeriodParam, String dEndDateParam) {
		// Builds one map per year from curYear to iYearParam. curYear covers curMonth to period 12
		// and ends on the last day of period 12. Each year in between covers periods 1 to 12.
		// iYearParam covers period 1 to iEndPeriodParam and ends on dEndDateParam.
		List<Map> rtnList = new ArrayList<Map>();
		//查询当前的月数据
		Map m = new HashMap();
		m.put("iRptYear", curYear + "");
		m.put("iStartPeriod", curMonth + "");
		m.put("dMonthStartDate", ReportUtil.getPeriodFirstDay(curYear+"", curMonth+"", DbSvr.getDbService(params.getAccountid())));
		m.put("iEndPeriod", "12");
		m.put("dEndDate", ReportUtil.getPeriodLastDay(curYear+"",12+"", DbSvr.getDbService(params.getAccountid())));
		rtnList.add(m);
		//查询当前年与所选年之间的全年数据
		for(int yearIndex = curYear + 1 ; yearIndex < iYearParam ; yearIndex ++) {
			Map map = new HashMap();
			map.put("iRptYear", yearIndex + "");
			map.put("iStartPeriod", "1");
			map.put("dMonthStartDate", ReportUtil.getPeriodFirstDay(yearIndex+"", "1", DbSvr.getDbService(params.getAccountid())));
			map.put("iEndPeriod", "12");
			map.put("dEndDate", ReportUtil.getPeriodLastDay(yearIndex+"",12+"", DbSvr.getDbService(params.getAccountid())));
			rtnList.add(map);
		}
		//查询所选年份数据
		//参数处理
		m = new HashMap();
		m.put("iRptYear", iYearParam + "");
		m.put("iStartPeriod", "1");
		m.put("iEndPeriod", iEndPeriodParam + "");
		m.put("dMonthStartDate", ReportUtil.getPeriodFirstDay(iYearParam+"", "1", DbSvr.getDbService(params.getAccountid())));
		m.put("dEndDate", dEndDateParam);
		rtnList.add(m);
		return rtnList;
	}
	
	/**
	 * 
	 * @param iYearParam   查询的年
	 * @param iEndPeriodParam 查询的月
	 * @param dEndDateParam 查询的期间结束区间
	 * @return
	 */
	public Map<String, String> buildParamMap(int iYearParam, int iEndPeriodParam, String dEndDateParam) {
		// Sets iStartPeriod to the end period, capped at curMonth in curYear, and also in initYear
		// when initYear equals curYear. iEndPeriod and dEndDate keep the input, except before
		// initYear, where every value points at period 1 of initYear. A year after curYear other
		// than initYear leaves the fields from the previous call.
		Map<String, String> rtnMap = new HashMap<String, String>();
		//参数处理
		//建账当年
		if (iYearParam == initYear) {
			iRptYear = iYearParam + "";
			iEndPeriod = iEndPeriodParam + "";
			dEndDate = dEndDateParam;
			if (iEndPeriodParam < initMonth ) {
				iStartPeriod = "1";
				dMonthStartDate = ReportUtil.getPeriodFirstDay(iRptYear, "1", DbSvr.getDbService(params.getAccountid())) ;
				// This changes the inquiry mode on the shared params object, so later
				// getCinquiremode reads on the same params, including the mode D check in a
				// following evaluate, see M. Example: end period 3 with initMonth 4 reaches here
				// from evaluate and starts at period 1.
				params.setCinquiremode("M");
			} else if (iEndPeriodParam >= initMonth) {
				//建账当年即当前年时以当前会计期间为界，否则直接用输入的期间
				int compareMonth = iEndPeriodParam;
				if (initYear == curYear) {
					compareMonth = curMonth;
				}
				if (iEndPeriodParam <= compareMonth ) {
					iStartPeriod = iEndPeriodParam + "";
					dMonthStartDate = ReportUtil.getPeriodFirstDay(iRptYear, iStartPeriod, DbSvr.getDbService(params.getAccountid()));		
				}else if (iEndPeriodParam > compareMonth) {
					iStartPeriod = compareMonth + "";
					dMonthStartDate = ReportUtil.getPeriodFirstDay(iRptYear, iStartPeriod, DbSvr.getDbService(params.getAccountid()));		
				}
			}
		//早于建账年的用建账年第1期
		} else if (iYearParam < initYear) {
			iRptYear = initYear + "";
			iStartPeriod = "1";
			iEndPeriod = "1";
			dMonthStartDate = ReportUtil.getPeriodFirstDay(iRptYear, "1", DbSvr.getDbService(params.getAccountid()));
			dEndDate = ReportUtil.getPeriodFirstDay(iRptYear, "1", DbSvr.getDbService(params.getAccountid()));
		//早于当前年的年份直接用输入的期间
		} else if (iYearParam < curYear) {
			iRptYear = iYearParam + "";
			iStartPeriod = iEndPeriodParam + "";
			dMonthStartDate = ReportUtil.getPeriodFirstDay(iRptYear, iStartPeriod, DbSvr.getDbService(params.getAccountid()));		
			iEndPeriod = iEndPeriodParam + "";
			dEndDate = dEndDateParam;
		} else if (iYearParam == curYear) {
			iRptYear = iYearParam + "";
			iEndPeriod = iEndPeriodParam + "";
			dEndDate = dEndDateParam;
			if (iEndPeriodParam <= curMonth) {
				iStartPeriod = iEndPeriodParam + "";
				dMonthStartDate = ReportUtil.getPeriodFirstDay(iRptYear, iStartPeriod, DbSvr.getDbService(params.getAccountid()));		
			} else if (iEndPeriodParam > curMonth) {
				// Example with curMonth 6 and end period 9: iStartPeriod becomes 6 and iEndPeriod
				// stays 9.
				iStartPeriod = curMonth + "";
				dMonthStartDate = ReportUtil.getPeriodFirstDay(iRptYear, iStartPeriod, DbSvr.getDbService(params.getAccountid()));		
			}
		}
		rtnMap.put("iRptYear", iRptYear);
		rtnMap.put("iStartPeriod", iStartPeriod);
		rtnMap.put("iEndPeriod", iEndPeriod);
		rtnMap.put("dMonthStartDate", dMonthStartDate);
		rtnMap.put("dEndDate", dEndDate);
		
		return rtnMap;
	}

}
