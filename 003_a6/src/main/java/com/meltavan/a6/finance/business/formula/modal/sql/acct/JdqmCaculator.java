/*
 * Computes an account figure up to the end year, period and date in the account's last parameter
 * map, returning zero when that end falls before the inherited initial period. evaluate builds one
 * parameter map with buildParamMap, or one map per year with buildParamList when the year is past
 * curYear, and hands them to the acctFormula bean. FZHS templates run once per map. Other
 * templates go through execute for each account parameter and each assistant code, and every
 * result is added to one total. buildParamMap fills the public fields and may switch params to
 * inquiry mode "M".
 */
package com.meltavan.a6.finance.business.formula.modal.sql.acct;

import com.meltavan.a6.finance.business.report.modal.ReportParams;
import com.meltavan.a6.finance.business.util.AcctUtil;
import com.meltavan.a6.finance.business.util.FormulaUtil;
import com.meltavan.a6.finance.business.util.NumberUtil;
import com.meltavan.a6.finance.business.util.ReportUtil;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.util.DateUtil;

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
 * 季度期末的查询功能类
 */
public class JdqmCaculator extends JdCaculator {

	/**
	 * Overwritten by each buildParamMap call and copied into its returned map.
	 */
	public String iRptYear;// 会计年,4位
	public String iStartPeriod;// 会计月
	public String dMonthStartDate;// 当月起始日期
	public String iEndPeriod;// 会计月结束期
	public String dEndDate;// 会计日结束期


	public JdqmCaculator(ReportParams params) {
		super(params);
	}

	public static void main(String[] args) {
		System.out.println("2012-12-02".compareTo("2012-9-30"));
	}

	public Object evaluate(Acct acct) throws Exception {
		String accountId = StringUtils.isBlank(params.getAccountid()) ? null : params.getAccountid();
		ArrayList<AccountParam> accountList =  acct.getAccountParam();
		Map acctType = (Map) type.get(acct.getType());

		List<Map> paramList = getAcctParamList(acct, params);
		Map<String, String> paramMap = paramList.get(paramList.size() - 1);
		int iYearParam = Integer.parseInt(paramMap.get("iRptYear"));
		int iEndPeriodParam = Integer.parseInt(paramMap.get("iEndPeriod"));
		String dEndDateParam = paramMap.get("dEndDate");

		// In mode "D" an end date earlier than the day before the initial period's first day gives
		// zero. The comparison is on strings, so it follows calendar order only when both dates
		// share one zero-padded format.
		if(params.getCinquiremode().equals("D")){
			String periodDate = ReportUtil.getPeriodFirstDay(String.valueOf(initYear), String.valueOf(initMonth),DbSvr.getDbService(accountId));
			String date = DateUtil.date2Str(DateUtil.preDay(DateUtil.str2Date(periodDate)));
			if(dEndDateParam.compareTo(date) < 0){
				return BigDecimal.ZERO;
			}
		}
		
		// With initMonth 4, an end period of 3 in initYear goes on, and buildParamMap then starts
		// it at period 1 in mode "M"; an end period of 2 returns zero.
		if (iYearParam == initYear && iEndPeriodParam < (initMonth-1)) {
			return BigDecimal.ZERO;
		} else if(iYearParam<initYear){
			return BigDecimal.ZERO;
		}

		List<Map> sqlParamList= new ArrayList<Map>();
		Map<String, String> sqlParamMap= new HashMap<String, String>();;
		if (iYearParam > curYear) {
			sqlParamList = buildParamList(iYearParam,iEndPeriodParam,dEndDateParam);
			((AcctFormula) Context.getBean("acctFormula")).setSqlCaculateParam(sqlParamList);
		} else {
			sqlParamMap = buildParamMap(iYearParam,iEndPeriodParam,dEndDateParam);
			List list = new ArrayList();
			list.add(sqlParamMap);
			sqlParamList.add(sqlParamMap);
			((AcctFormula) Context.getBean("acctFormula")).setSqlCaculateParam(list);
		}

		String sqlid = getAcctSqlId(acct);
		// Each map fills the single FZHS SQL string in turn, and null results are skipped. The
		// method returns here, so the per-account loop below runs only for other templates.
		if (sqlid.startsWith("FZHS")) {
			BigDecimal big = BigDecimal.ZERO;
			for (Iterator it = sqlParamList.iterator(); it.hasNext();) {
				sqlParamMap = (Map) it.next();
				initCodeParam(acct, sqlParamMap);
				String sql = (String) acctType.get(sqlid);
				Pattern p = Pattern.compile("\\{\\w*\\}");
				Matcher m = p.matcher(sql);
				StringBuffer sb = new StringBuffer("");
				while (m.find()) {
					String paramName = sql.substring(m.start() + 1, m.end() - 1);
					m.appendReplacement(sb, sqlParamMap.get(paramName) == null ? "" : sqlParamMap.get(paramName));
				}
				m.appendTail(sb);
				Object obj = FormulaUtil.getDbSvr(params.getAccountid()).getNumberResult(sb.toString());
				if (obj == null) {
					continue;
				}
				big = big.add(NumberUtil.toBigDecimal(obj));
			}
			return big;
		}
		
		BigDecimal total = new BigDecimal("0");
		// Each account parameter adds its own sums to total. insertJDCodeParam receives the map,
		// that account parameter and the current assistant code right before every execute,
		// because the same maps are reused across accounts.
		for(AccountParam accountParam : accountList){
			BigDecimal sum = new BigDecimal("0");			
			String assistCode = "";
			// 取第一个科目的辅助核算参数
			List<AssistantParam> assistParamList = accountList.get(0).getAssiParamList();
			// Without assistant parameters the assistant code stays an empty string, and each
			// account gives one sum. That sum covers every yearly map when the year is past
			// curYear.
			if (assistParamList == null || assistParamList.size() == 0) {
				//不是辅助核算
				if (iYearParam > curYear) {
					for (Iterator it = sqlParamList.iterator(); it.hasNext();) {			
						Map m = (Map) it.next();
						insertJDCodeParam(m, accountParam, assistCode);
						sum = sum.add(execute(acctType,sqlid,m));
					}
				} else {
					insertJDCodeParam(sqlParamMap, accountParam, assistCode);
					sum = sum.add(execute(acctType,sqlid,sqlParamMap));
				}
				total = total.add(sum);
			} else {
				// 通过辅助参数获得科目的辅助核算树
				Map<String, List<Map>> assistMap = AcctUtil.getAssistMap(assistParamList, accountId);
				// 获得整个辅助核算参数的sql参数列表，逐项求值后汇总
				List<Map> allAssistList = AcctUtil.getAllAssistList(assistMap);
				// Each SQL string that AcctUtil derives from the assistant tree is passed as the
				// assistant code, and its sum is added to total separately.
				List<String> assistSqlParamList = AcctUtil.getAssistSqlParamList(allAssistList);
				for (String sql : assistSqlParamList) {
					sum = new BigDecimal("0");
					assistCode = sql;
					if (iYearParam > curYear) {
						for (Iterator it = sqlParamList.iterator(); it.hasNext();) {			
							Map m = (Map) it.next();
							insertJDCodeParam(m, accountParam, assistCode);
							sum = sum.add(execute(acctType,sqlid,m));
						}
					} else {
						insertJDCodeParam(sqlParamMap, accountParam, assistCode);
						sum = sum.add(execute(acctType,sqlid,sqlParamMap));
					}
					total = total.add(sum);
				}
			}
		}
		return total; 
	}

	/**
     * 生成季度期末的sql参数列表（报表年度大于当前年度）
     * @param iYearParam
     * @param iEndPeriodParam
     * @param dEndDateParam
     * @return
     */
	public List<Map> buildParamList(int iYearParam, int iEndPeriodParam, String dEndDateParam) {
		// The first map covers curMonth to period 12 of curYear, each year in between covers
		// periods 1 to 12, and the last covers period 1 to iEndPeriodParam of iYearParam, ending
		// at the caller's date. With iYearParam = curYear + 2 and end period 6 there are three
		// maps, the last for periods 1–6.
		List<Map>rtnList=new ArrayList<Map>();
		Map m=new HashMap();
		m.put("iRptYear", curYear+"");
		m.put("iStartPeriod",curMonth+"");
		m.put("dMonthStartDate", ReportUtil.getPeriodFirstDay(curYear + "", curMonth + "",DbSvr.getDbService(params.getAccountid())));
		m.put("iEndPeriod","12");
		m.put("dEndDate", ReportUtil.getPeriodLastDay(curYear + "", "12",DbSvr.getDbService(params.getAccountid())));
		rtnList.add(m);
		for (int i = (curYear + 1); i < iYearParam; i++) {
			m=new HashMap();
			m.put("iRptYear",i+"");
			m.put("iStartPeriod","1");
			m.put("dMonthStartDate", ReportUtil.getPeriodFirstDay(i + "", "1",DbSvr.getDbService(params.getAccountid())));
			m.put("iEndPeriod","12");
			m.put("dEndDate",ReportUtil.getPeriodLastDay(i + "", "12",DbSvr.getDbService(params.getAccountid())));
			rtnList.add(m);
		}
		m=new HashMap();
		m.put("iRptYear",iYearParam+"");
		m.put("iStartPeriod","1");
		m.put("iEndPeriod", iEndPeriodParam+"");
		m.put("dMonthStartDate", ReportUtil.getPeriodFirstDay(iYearParam + "", "1",DbSvr.getDbService(params.getAccountid())));
		m.put("dEndDate",dEndDateParam);
		rtnList.add(m);
		
		return rtnList;
	}

	/**
     * 构造季度科目期末的sql参数
     * @param iYearParam
     * @param iEndPeriodParam
     * @param dEndDateParam
     * @return
     */
	public Map<String, String> buildParamMap(int iYearParam,int iEndPeriodParam,String dEndDateParam){
		Map<String, String> rtnMap = new HashMap<String, String>();
		if (iYearParam == initYear) {
			iRptYear=iYearParam+"";
			iEndPeriod=iEndPeriodParam+"";
			dEndDate=dEndDateParam;
			// An end period before initMonth keeps its end but starts at period 1. It also sets
			// params to inquiry mode "M", and that change stays on the shared params object.
			if (iEndPeriodParam < initMonth) {
				iStartPeriod = "1";
				dMonthStartDate = ReportUtil.getPeriodFirstDay(iRptYear, "1",DbSvr.getDbService(params.getAccountid()));
				params.setCinquiremode("M");
			} else if (iEndPeriodParam >= initMonth) {
				// When initYear is also curYear the start is capped at curMonth: with curMonth 7,
				// end period 9 gives start "7", end "9", and end period 5 gives start and end "5".
				int compareMonth=iEndPeriodParam;
				if(initYear==curYear){
					compareMonth=curMonth;
				}
				if (iEndPeriodParam <= compareMonth) {
					iStartPeriod = iEndPeriodParam + "";
					dMonthStartDate = ReportUtil.getPeriodFirstDay(iRptYear, iStartPeriod,DbSvr.getDbService(params.getAccountid()));
				} else if (iEndPeriodParam > compareMonth) {
					iStartPeriod = compareMonth + "";
					dMonthStartDate = ReportUtil.getPeriodFirstDay(iRptYear, iStartPeriod,DbSvr.getDbService(params.getAccountid()));
				}
			}
		} else if (iYearParam < initYear) {
			iRptYear = initYear + "";
			iStartPeriod = "1";
			iEndPeriod = "1";
			dMonthStartDate = ReportUtil.getPeriodFirstDay(iRptYear, "1",DbSvr.getDbService(params.getAccountid()));
			dEndDate = ReportUtil.getPeriodFirstDay(iRptYear, "1",DbSvr.getDbService(params.getAccountid()));
		} else if (iYearParam < curYear) {
			iRptYear=iYearParam+"";
			iStartPeriod = iEndPeriodParam + "";
			dMonthStartDate = ReportUtil.getPeriodFirstDay(iRptYear, iStartPeriod,DbSvr.getDbService(params.getAccountid()));
			iEndPeriod = iEndPeriodParam + "";
			dEndDate=dEndDateParam;
		} else if (iYearParam == curYear) {
			iRptYear = iYearParam + "";
			iEndPeriod=iEndPeriodParam+"";
			dEndDate=dEndDateParam;
			if (iEndPeriodParam <= curMonth) {
				iStartPeriod = iEndPeriodParam + "";
				dMonthStartDate = ReportUtil.getPeriodFirstDay(iRptYear, iStartPeriod,DbSvr.getDbService(params.getAccountid()));
			} else if (iEndPeriodParam > curMonth) {
				iStartPeriod = curMonth + "";
				dMonthStartDate = ReportUtil.getPeriodFirstDay(iRptYear, iStartPeriod,DbSvr.getDbService(params.getAccountid()));
			}
		}
		rtnMap.put("iRptYear", iRptYear);
		rtnMap.put("iStartPeriod", iStartPeriod);
		rtnMap.put("iEndPeriod", iEndPeriod);
		rtnMap.put("dMonthStartDate",dMonthStartDate);
		rtnMap.put("dEndDate", dEndDate);
		return rtnMap;
	}
}
