/*
 * Computes a QM value for an Acct the same way as the QC calculator, but from the last map of
 * getAcctParamList and its iEndPeriod and dEndDate. A year past curYear is split by buildParamList
 * into one map per year, each ending at December except the final year, which ends at the given
 * end, and the execute results are summed. Other years use the single map from buildParamMap.
 * buildParamMap also fills the public fields, which persist between calls, and may set the inquire
 * mode on params.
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

public class QmCaculator extends Caculator{
	/**
	 * Filled by buildParamMap and read back into its map; iStartPeriod here is derived from the
	 * end period, not read from params.
	 */
	public String iRptYear;
	public String iStartPeriod;
	public String iEndPeriod;
	
	public String dMonthStartDate;//月开始日期
	
	public String dEndDate;
	
	public QmCaculator(ReportParams params) {
		super(params);
	}

	@Override
	public Object evaluate(Acct acct) throws Exception {
		List paramList = getAcctParamList(acct, params);
		// The last map is used, so an empty list makes get throw.
		Map acctParam = (Map) paramList.get(paramList.size() - 1);
		int iRptYear = Integer.parseInt((String) acctParam.get("iRptYear"));
		int iEndPeriod = Integer.parseInt((String) acctParam.get("iEndPeriod"));
		String dEndDate = (String) acctParam.get("dEndDate");
		// Called before the year test, so its field writes and any switch of params to mode M
		// happen even when the multi-year path below does not use paramMap.
		Map paramMap = buildParamMap(iRptYear, iEndPeriod, dEndDate);
		
		Map typeSqls = (Map) type.get(acct.getType());
		String sqlid = getAcctSqlId(acct);//得到sqlid
		if (iRptYear > curYear) {
			BigDecimal returnValue = new BigDecimal("0");
			// Example: curYear 2007, curMonth 9, year 2009 and end period 6 give 2007 periods 9 to
			// 12, 2008 periods 1 to 12, and 2009 periods 1 to 6 ending at dEndDate.
			List list=  buildParamList(iRptYear,iEndPeriod,dEndDate); 
			
			AcctFormula acctFormula = (AcctFormula) Context.getBean("acctFormula");
			acctFormula.setSqlCaculateParam(list);
			
			for(Iterator iterator = list.iterator();iterator.hasNext();){
				Map map = (Map) iterator.next();
				insertQcQmCodeParam(acct, map);
				BigDecimal value = execute(typeSqls, sqlid, map);
				returnValue = returnValue.add(value);
			}
			return returnValue;
			
		} else { // 当前年一下的
			List list = new ArrayList();
			list.add(paramMap);
			AcctFormula acctFormula = (AcctFormula) Context.getBean("acctFormula");
			acctFormula.setSqlCaculateParam(list);
			insertQcQmCodeParam(acct, paramMap);
			return execute(typeSqls, sqlid, paramMap);
		}

	}
	
	
	//取从当前年到_iRptYear,_iEndPeriod的期末数参数
	public List<Map> buildParamList(int _iRptYear, int _iEndPeriod, String _dEndDate) {
		List<Map> list = new ArrayList();
		Map map = new HashMap();
		
		map.put("iRptYear", curYear + "");
		map.put("iStartPeriod", curMonth + "");
		map.put("dMonthStartDate", ReportUtil.getPeriodFirstDay(curYear + "", curMonth + ""));
		map.put("iEndPeriod", "12");
		map.put("dEndDate", ReportUtil.getPeriodLastDay(curYear + "", "12"));
		list.add(map);
		for (int i = curYear + 1; i < _iRptYear; i++) {
			Map yearMap = new HashMap();
			yearMap.put("iRptYear", i + "");
			yearMap.put("iStartPeriod", "1");
			yearMap.put("dMonthStartDate", ReportUtil.getPeriodFirstDay(i + "", "1"));
			yearMap.put("iEndPeriod", "12");
			yearMap.put("dEndDate", ReportUtil.getPeriodLastDay(i+"","12"));
			list.add(yearMap);
		}
		Map lastYearMap = new HashMap();
		lastYearMap.put("iRptYear", _iRptYear+"");
		lastYearMap.put("iStartPeriod", "1");
		lastYearMap.put("iEndPeriod",  _iEndPeriod + "");
		lastYearMap.put("dMonthStartDate", ReportUtil.getPeriodFirstDay(_iRptYear +"" , "1"));
		lastYearMap.put("dEndDate", _dEndDate);
		list.add(lastYearMap);
		return list;
	}
	public Map<String, String> buildParamMap(int iRptYear,int iEndPeriod,String dEndDate){
		Map<String, String> map = new HashMap<String, String>();
		if (iRptYear == initYear) {
			this.iRptYear = iRptYear + "";
			this.iEndPeriod = iEndPeriod + "";
			this.dEndDate = dEndDate;
			
			// An end before initMonth starts from period 1 and switches the shared params to mode
			// M. From initMonth up, the start is the end period capped at max, which is curMonth
			// when initYear equals curYear and initMonth otherwise; iEndPeriod keeps the passed
			// value.
			if (iEndPeriod < this.initMonth) { //iEndPeriod=7，initMonth=>10
				this.iStartPeriod = "1";
				dMonthStartDate = ReportUtil.getPeriodFirstDay(this.iRptYear,"1");
				this.params.setCInquireMode("M");

			} else if (iEndPeriod >= this.initMonth) {
				int max = initMonth;

				if (initYear == curYear) {
					max = curMonth;
				}

				if (iEndPeriod <= max) {
					this.iStartPeriod = iEndPeriod + "";
					this.dMonthStartDate = ReportUtil.getPeriodFirstDay(this.iRptYear, this.iStartPeriod);
					
				} else if (iEndPeriod > max) {
					this.iStartPeriod = max + "";
					this.dMonthStartDate = ReportUtil.getPeriodFirstDay(this.iRptYear, this.iStartPeriod);
				}
			}

		} else if (iRptYear < initYear) {
			this.iRptYear = initYear + "";
			this.iStartPeriod = "1";
			// The end period and dEndDate are both replaced by initYear period 1 values, ignoring
			// the arguments.
			this.iEndPeriod = "1";
			dMonthStartDate = ReportUtil.getPeriodFirstDay(this.iRptYear, "1");
			this.dEndDate = ReportUtil.getPeriodFirstDay(this.iRptYear, "1");
			
		} else if (iRptYear < curYear) {
			this.iRptYear = iRptYear + "";
			this.iEndPeriod = iEndPeriod + "";
			// Start equals end, so dMonthStartDate is the first day of the end period.
			this.iStartPeriod = iEndPeriod+"";
			dMonthStartDate = ReportUtil.getPeriodFirstDay(this.iRptYear, this.iStartPeriod);
			this.dEndDate = dEndDate;

		} else if (iRptYear == curYear) {
			this.iRptYear = iRptYear+"";
			this.iEndPeriod = iEndPeriod + "";
			this.dEndDate = dEndDate;
			if (iEndPeriod <= curMonth) {
				this.iStartPeriod = iEndPeriod + "";
				dMonthStartDate = ReportUtil.getPeriodFirstDay(this.iRptYear, this.iStartPeriod);

			} else if (iEndPeriod > curMonth) {
				// Only the start is lowered to curMonth; iEndPeriod and dEndDate keep what was
				// passed.
				this.iStartPeriod = curMonth + "";
				dMonthStartDate = ReportUtil.getPeriodFirstDay(this.iRptYear, this.iStartPeriod);
			}
		}
		map.put("iRptYear", this.iRptYear);
		map.put("iStartPeriod", this.iStartPeriod);
		map.put("iEndPeriod", this.iEndPeriod);
		map.put("dMonthStartDate", dMonthStartDate);
		map.put("dEndDate", this.dEndDate);
		return map;
	}
	
}
