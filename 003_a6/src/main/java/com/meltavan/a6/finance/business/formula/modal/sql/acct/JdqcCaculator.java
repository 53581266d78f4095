/*
 * Computes an account figure for a report from the start year, period and date in the account's
 * first parameter map, returning zero when that point lies before the inherited
 * initYear/initMonth. evaluate builds either one parameter map with buildParamMap (years up to
 * curYear) or one map per year with buildParamList (later years). It hands them to the acctFormula
 * bean, fills the {name} placeholders of the SQL template chosen by getAcctSqlId, and sums the
 * numbers the database returns. buildParamMap also leaves its results in the public fields.
 */
package com.meltavan.a6.finance.business.formula.modal.sql.acct;

import com.meltavan.a6.finance.business.report.modal.ReportParams;
import com.meltavan.a6.finance.business.util.NumberUtil;
import com.meltavan.a6.finance.business.util.ReportUtil;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.Context;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * 季度期初的查询功能类
 * 
 * 
 */
public class JdqcCaculator extends JdCaculator {

	/**
	 * Written by buildParamMap on each call and copied into its returned map; a case that assigns
	 * nothing leaves the earlier value, or null, in place.
	 */
	public String iRptYear;// 会计年,4位
	public String iStartPeriod;// 会计月
	public String dMonthStartDate;// 当月起始日期
	public String dStartDate;// 会计日开始期
	
	public JdqcCaculator(ReportParams params) {
		super(params);
	}

	public Object evaluate(Acct acct) throws Exception {
		String accountId = StringUtils.isBlank(params.getAccountid()) ? null : params.getAccountid();
		acct.getAccountParam();
		Map acctType = (Map) type.get(acct.getType());
		String sqlid = getAcctSqlId(acct);

		List<Map> paramList = getAcctParamList(acct, params);
		Map<String, String> paramMap = paramList.get(0);
		int iYearParam = Integer.parseInt(paramMap.get("iRptYear"));
		int iStartPeriodParam = Integer.parseInt(paramMap.get("iStartPeriod"));
		String dStartDateParam = paramMap.get("dStartDate");
		
		// With initMonth 4, a start period of 2 in initYear returns zero, while period 1 goes on
		// and buildParamMap keeps it as period 1; any year before initYear also returns zero.
		if(initYear == iYearParam && iStartPeriodParam!=1){
			if(initMonth>iStartPeriodParam){
				return BigDecimal.ZERO;
			}
		} else if(iYearParam<initYear){
			return BigDecimal.ZERO;
		}
		List<Map> sqlParamList= new ArrayList<Map>();
		Map<String, String> sqlParamMap= new HashMap<String, String>();;
		// The single map is put into two separate lists: one is handed to the bean and the other
		// is iterated below.
		if (iYearParam > curYear) {
			sqlParamList = buildParamList(iYearParam,dStartDateParam);
			((AcctFormula) Context.getBean("acctFormula")).setSqlCaculateParam(sqlParamList);
		} else {
			sqlParamMap = buildParamMap(iYearParam,iStartPeriodParam,dStartDateParam);
			List list = new ArrayList();
			list.add(sqlParamMap);
			sqlParamList.add(sqlParamMap);
			((AcctFormula) Context.getBean("acctFormula")).setSqlCaculateParam(list);
		}
		BigDecimal big = BigDecimal.ZERO;
		// FZHS templates are stored as one SQL string and run once per parameter map. Other
		// templates are stored as a list whose first entry is run once, with the first map only.
		if (sqlid.startsWith("FZHS")) {
			for (Iterator it = sqlParamList.iterator(); it.hasNext();) {
				sqlParamMap = (Map) it.next();
				initCodeParam(acct, sqlParamMap);
				String sql = (String) acctType.get(sqlid);
				// Each {name} token is replaced by the map value under the same key, or by an
				// empty string when that key has no value.
				Pattern p = Pattern.compile("\\{\\w*\\}");
				Matcher m = p.matcher(sql);
				StringBuffer sb = new StringBuffer("");
				while (m.find()) {
					String paramName = sql.substring(m.start() + 1, m.end() - 1);
					m.appendReplacement(sb, sqlParamMap.get(paramName) == null ? "" : sqlParamMap.get(paramName));
				}
				m.appendTail(sb);
				DbSvr dbSvr = DbSvr.getDbService(accountId);
				// Falls back to the default database service when none is returned for the account
				// id.
				if (dbSvr == null) {
					dbSvr = DbSvr.getDbService(null);
				}
				Object obj = dbSvr.getNumberResult(sb.toString());

				// A null result from one map adds nothing and the loop moves on to the next year.
				if (obj == null) {
					continue;
				}
				big = big.add(NumberUtil.toBigDecimal(obj));
			}
			return big;
		} else {
			sqlParamMap = sqlParamList.get(0);
			initCodeParam1(acct, sqlParamMap);
			List sqlList = (List) acctType.get(sqlid);
			String sql = (String) sqlList.get(0);
			Pattern p = Pattern.compile("\\{\\w*\\}");
			Matcher m = p.matcher(sql);
			StringBuffer sb = new StringBuffer("");
			while (m.find()) {
				String paramName = sql.substring(m.start() + 1, m.end() - 1);
				m.appendReplacement(sb, sqlParamMap.get(paramName) == null ? "" : sqlParamMap.get(paramName));
			}
			m.appendTail(sb);
			DbSvr dbSvr = DbSvr.getDbService(accountId);
			if (dbSvr == null) {
				dbSvr = DbSvr.getDbService(null);
			}
			Object obj = dbSvr.getNumberResult(sb.toString());
			big = big.add(NumberUtil.toBigDecimal(obj));
		}
		return big;
	}

	/**
	 * Produces one map per year from curYear to iYearParam. The first starts at curMonth of
	 * curYear, each year in between starts at period 1, and the last starts at period 1 of
	 * iYearParam with the caller's start date. With iYearParam = curYear + 2 the list has three
	 * maps.
	 */
	public List<Map> buildParamList(int iYearParam,String dStartDateParam) {
		List<Map>rtnList=new ArrayList<Map>();
		Map m=new HashMap();
		m.put("iRptYear", curYear+"");
		m.put("iStartPeriod",curMonth+"");
		m.put("dMonthStartDate", ReportUtil.getPeriodFirstDay(curYear + "", curMonth + "",DbSvr.getDbService(params.getAccountid())));
		m.put("dStartDate",ReportUtil.getPeriodFirstDay(curYear + 1 + "", "1",DbSvr.getDbService(params.getAccountid())));
		rtnList.add(m);
		for (int i = (curYear + 1); i < iYearParam; i++) {
			m=new HashMap();
			m.put("iRptYear",i+"");
			m.put("iStartPeriod","1");
			m.put("dMonthStartDate", ReportUtil.getPeriodFirstDay(i + "", "1",DbSvr.getDbService(params.getAccountid())));
			m.put("dStartDate",ReportUtil.getPeriodLastDay(i + 1 + "", "1",DbSvr.getDbService(params.getAccountid())));
			rtnList.add(m);
		}
		m=new HashMap();
		m.put("iRptYear", iYearParam+"");
		m.put("iStartPeriod","1");
		m.put("dMonthStartDate", ReportUtil.getPeriodFirstDay(iYearParam + "", "1",DbSvr.getDbService(params.getAccountid())));
		m.put("dStartDate",dStartDateParam);
		rtnList.add(m);
		
		return rtnList;
	}

	/**
     * 构造季度科目期初的sql参数
     * @param iYearParam
     * @param iStartPeriodParam
     * @param dStartDateParam
     * @return
     */
	public Map<String, String> buildParamMap(int iYearParam,int iStartPeriodParam,String dStartDateParam) {
		Map<String, String> rtnMap = new HashMap<String, String>();
		if (iYearParam == initYear) {
			iRptYear = iYearParam + "";
			// A period before initMonth is raised to initMonth, except period 1, which stays 1;
			// with initMonth 4, period 2 becomes "4".
			if (iStartPeriodParam < initMonth) {
				if (iStartPeriodParam == 1) {
					iStartPeriod = "1";					
				} else {
					iStartPeriod = initMonth + "";
				}
				dMonthStartDate = ReportUtil.getPeriodFirstDay(iRptYear, iStartPeriod,DbSvr.getDbService(params.getAccountid()));
				dStartDate=dStartDateParam;
			} else if (iStartPeriodParam >= initMonth) {
				// When initYear is also curYear the period is capped at curMonth: with curMonth 7,
				// period 9 becomes "7" and period 5 stays "5". Otherwise compareMonth equals the
				// request, so the request is kept.
				int compareMonth=iStartPeriodParam;
				if(initYear==curYear){
					compareMonth=curMonth;
				}
				if (iStartPeriodParam <= compareMonth) {
					iStartPeriod = iStartPeriodParam + "";
					dMonthStartDate = ReportUtil.getPeriodFirstDay(iRptYear, iStartPeriod,DbSvr.getDbService(params.getAccountid()));
					dStartDate=dStartDateParam;
				} else if (iStartPeriodParam > compareMonth) {
					iStartPeriod = compareMonth + "";
					dMonthStartDate = ReportUtil.getPeriodFirstDay(iRptYear, iStartPeriod,DbSvr.getDbService(params.getAccountid()));
					dStartDate=dStartDateParam;
				}
			}
		} else if (iYearParam < initYear) {
			iRptYear = initYear + "";
			iStartPeriod = "1";
			dMonthStartDate = ReportUtil.getPeriodFirstDay(iRptYear, "1",DbSvr.getDbService(params.getAccountid()));
			dStartDate = ReportUtil.getPeriodFirstDay(iRptYear, "1",DbSvr.getDbService(params.getAccountid()));
		} else if (iYearParam < curYear) {
			iRptYear = iYearParam + "";
			iStartPeriod = iStartPeriodParam + "";
			dMonthStartDate = ReportUtil.getPeriodFirstDay(iRptYear, iStartPeriod,DbSvr.getDbService(params.getAccountid()));
			dStartDate=dStartDateParam;
		} else if (iYearParam == curYear) {
			iRptYear = iYearParam + "";
			if (iStartPeriodParam <= curMonth) {
				iStartPeriod = iStartPeriodParam + "";
				dMonthStartDate = ReportUtil.getPeriodFirstDay(iRptYear, iStartPeriod,DbSvr.getDbService(params.getAccountid()));
				dStartDate=dStartDateParam;
			} else if (iStartPeriodParam > curMonth) {
				iStartPeriod = curMonth + "";
				dMonthStartDate = ReportUtil.getPeriodFirstDay(iRptYear, iStartPeriod,DbSvr.getDbService(params.getAccountid()));
				dStartDate=dStartDateParam;
			}
		}
		rtnMap.put("iRptYear", iRptYear);
		rtnMap.put("iStartPeriod", iStartPeriod);
		rtnMap.put("dMonthStartDate", dMonthStartDate);
		rtnMap.put("dStartDate", dStartDate);
		return rtnMap;
	}
}
