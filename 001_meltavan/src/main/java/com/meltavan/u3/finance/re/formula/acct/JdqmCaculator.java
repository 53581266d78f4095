/*
 * Computes an account amount for a period ending at the reported year and end period, following
 * the same flow as JdqcCaculator. It reads the last map from getAcctParamList, and its maps carry
 * iEndPeriod and dEndDate. buildParamMap or buildParamList produces the maps, which are registered
 * on the acctFormula bean. An FZHS SQL id runs one substituted query; any other id is summed per
 * account entry and per assistant fragment through sumJD. buildParamMap stores its results in the
 * public fields and can also change the shared ReportParams.
 */
package com.meltavan.u3.finance.re.formula.acct;

import com.meltavan.a6.ftc.tr.formula.FormulaUtil;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.Context;
import com.meltavan.u3.finance.re.ReportParams;
import com.meltavan.u3.finance.re.util.AcctUtil;
import com.meltavan.u3.finance.re.util.ReportUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class JdqmCaculator extends JdCaculator {
	public String iRptYear;

	public String iStartPeriod;

	public String iEndPeriod;

	public String dMonthStartDate;

	public String dEndDate;

	public JdqmCaculator(ReportParams params) {
		super(params);
	}

	@Override
	public Object evaluate(Acct acct) throws Exception {
		String iAccountId = StringUtils.isBlank(params.getAccountId()) ? null : params.getAccountId();

		ArrayList<AccountParam> acctList = acct.getAccountParam();

		Map<String, String> typeSqls = (Map) type.get(acct.getType());
		List<Map<String, String>> acctParamList = (List) this.getAcctParamList(acct, params);
		// The last map is read, so an empty list throws IndexOutOfBoundsException, and a missing
		// or non-numeric iRptYear or iEndPeriod makes parseInt throw.
		Map<String, String> acctParam = acctParamList.get(acctParamList.size() - 1);
		int acctYear = Integer.parseInt(acctParam.get("iRptYear"));
		int acctEndPeriod = Integer.parseInt(acctParam.get("iEndPeriod"));
		String acctEndDate = acctParam.get("dEndDate");

		List<Map<String, String>> yearParamList = new ArrayList<Map<String, String>>();
		Map<String, String> param = new HashMap<String, String>();
		// a year after the current one is split into one parameter set per year
		if (acctYear > curYear) {
			// yearParamList is used by the later loops only under this same test; in that case
			// param stays an empty map for the FZHS branch.
			yearParamList = this.buildParamList(acctYear, acctEndPeriod, acctEndDate);
			AcctFormula acctFormula = (AcctFormula) Context.getBean("acctFormula");
			acctFormula.setSqlCaculateParam((List) yearParamList);
		} else {
			param = this.buildParamMap(acctYear, acctEndPeriod, acctEndDate);
			List<Map<String, String>> paramList = new ArrayList<Map<String, String>>();
			paramList.add(param);
			AcctFormula acctFormula = (AcctFormula) Context.getBean("acctFormula");
			acctFormula.setSqlCaculateParam((List) paramList);
		}

		String sqlId = getAcctSqlId(acct);

		if(sqlId.startsWith("FZHS")){
			initCodeParam(acct, param);

			String formulaString = typeSqls.get(sqlId);

			// replace each {name} placeholder in the SQL with its parameter value
			Pattern pattern = Pattern.compile("\\{\\w*\\}");
			Matcher m = pattern.matcher(formulaString);
			StringBuffer sb = new StringBuffer("");
			while (m.find()) {
				String text = formulaString.substring(m.start() + 1, m.end() - 1);
				// For example, {dEndDate} becomes param.get("dEndDate"), and a key with no value
				// becomes an empty string.
				m.appendReplacement(sb, null == param.get(text) ? "" : param.get(text));
			}
			m.appendTail(sb);
			// FormulaUtil chooses the database from the account id; a null result is returned as
			// zero.
			DbSvr dbSer = FormulaUtil.getDbSvr(params.getAccountId());
			Number value = dbSer.getNumberResult(sb.toString(), null);
			if (null == value)
				return new BigDecimal("0");
			return value;
		}
		
		String iBalanceDir = null;
		BigDecimal totalResult = new BigDecimal("0");
		int i;
		for (i = 0; i < acctList.size(); i++) {
			BigDecimal resultValue = new BigDecimal("0");
			iBalanceDir = acctList.get(i).getIBalanceDir();
			String assistParam = "";
			List<AssistantParam> assistParamList = acctList.get(i).getAssiParamList();
			if (null != assistParamList) {
				Map<String, List<Map>> assistInfoList = AcctUtil.getAssistMap(assistParamList, iAccountId);
				List<Map> assistMap = AcctUtil.getAllAssistList(assistInfoList);
				List<String> assistSqlList = AcctUtil.getAssistSqlParamList(assistMap);
				for (String s : assistSqlList) {
					BigDecimal tempResult = new BigDecimal("0");
					assistParam = s;
					if (acctYear > curYear) {
						for (Map<String, String> paramsMap : yearParamList) {
							this.insertJDCodeParam(paramsMap, acctList.get(i), assistParam);
							tempResult = tempResult.add(this.execute(typeSqls, sqlId, paramsMap));
						}
					} else {
						this.insertJDCodeParam(param, acctList.get(i), assistParam);
						tempResult = tempResult.add(this.execute(typeSqls, sqlId, param));
					}
					totalResult = totalResult.add(this.sumJD(acct.getType(), iBalanceDir, tempResult));
				}
			} else {
				if (acctYear > curYear) {
					// Past curYear, the amounts of all year maps are added first, and sumJD is
					// then applied once to their total.
					for (Map<String, String> paramsMap : yearParamList) {
						this.insertJDCodeParam(paramsMap, acctList.get(i), assistParam);
						resultValue = resultValue.add(this.execute(typeSqls, sqlId, paramsMap));
					}
				} else {
					this.insertJDCodeParam(param, acctList.get(i), assistParam);
					resultValue = resultValue.add(this.execute(typeSqls, sqlId, param));
				}
				totalResult = totalResult.add(this.sumJD(acct.getType(), iBalanceDir, resultValue));
			}
		}
		return totalResult;
	}

	/**
	 * Example with curYear Y, curMonth 5, iRptYear Y+2 and iEndPeriod 3. The maps cover year Y
	 * from period 5 to 12, year Y+1 from period 1 to 12, and year Y+2 from period 1 to 3, ending
	 * at dEndDate. With iRptYear Y+1 the loop is skipped.
	 */
	public List<Map<String, String>> buildParamList(int iRptYear, int iEndPeriod, String dEndDate) {
		List<Map<String, String>> paramList = new ArrayList<Map<String, String>>();
		Map<String, String> monthParam = new HashMap<String, String>();
		monthParam.put("iRptYear", curYear + "");
		monthParam.put("iStartPeriod", curMonth + "");
		monthParam.put("dMonthStartDate", ReportUtil.getPeriodFirstDay(curYear + "", curMonth + ""));
		monthParam.put("iEndPeriod", 12 + "");
		monthParam.put("dEndDate", ReportUtil.getPeriodLastDay(curYear + "", "12"));
		paramList.add(monthParam);

		for (int i = curYear + 1; i < iRptYear; i++) {
			monthParam = new HashMap<String, String>();
			monthParam.put("iRptYear", i + "");
			monthParam.put("iStartPeriod", "1");
			monthParam.put("dMonthStartDate", ReportUtil.getPeriodFirstDay(i + "", "1"));
			monthParam.put("iEndPeriod", 12 + "");
			monthParam.put("dEndDate", ReportUtil.getPeriodLastDay(i + "", "12"));
			paramList.add(monthParam);
		}
		monthParam = new HashMap<String, String>();
		monthParam.put("iRptYear", iRptYear + "");
		monthParam.put("iStartPeriod", 1 + "");
		monthParam.put("dMonthStartDate", ReportUtil.getPeriodFirstDay(iRptYear + "", "1"));
		monthParam.put("iEndPeriod", iEndPeriod + "");
		monthParam.put("dEndDate", dEndDate);
		paramList.add(monthParam);
		return paramList;
	}


	/**
	 * iStartPeriod becomes the end period, capped at curMonth or at the initYear limit, so the
	 * range covers a single period. iEndPeriod keeps the requested value except before initYear. A
	 * year past curYear matches no branch and leaves the fields as they were.
	 */
	public Map<String, String> buildParamMap(int iRptYear, int iEndPeriod, String dEndDate) {
		Map<String, String> param = new HashMap<String, String>();
		if(iRptYear == this.initYear){
			this.iRptYear = iRptYear + "";
			this.iEndPeriod = iEndPeriod + "";
			this.dEndDate = dEndDate;
			if (iEndPeriod < this.initMonth) {
				this.iStartPeriod = "1";
				this.dMonthStartDate = ReportUtil.getPeriodFirstDay(this.iRptYear, "1");
				// This call changes the ReportParams object held by this calculator, so anything
				// else holding the same object sees inquire mode "M".
				this.params.setCInquireMode("M");
			} else if (iEndPeriod >= this.initMonth) {
				// With initMonth 4, initYear equal to curYear and curMonth 7, end period 9 gives
				// start 7. When the years differ, end period 6 gives start 4.
				int tempCurrentMonth = this.initMonth;
				if (this.initYear == this.curYear) {
					tempCurrentMonth = this.curMonth;
				}
				if (iEndPeriod <= tempCurrentMonth) {
					this.iStartPeriod = iEndPeriod + "";
					this.dMonthStartDate = ReportUtil.getPeriodFirstDay(this.iRptYear, this.iStartPeriod);
				}
				else if (iEndPeriod > tempCurrentMonth) {
					this.iStartPeriod = tempCurrentMonth + "";
					this.dMonthStartDate = ReportUtil.getPeriodFirstDay(this.iRptYear, this.iStartPeriod);
				}
			}
		}
		else if (iRptYear < this.initYear) {
			this.iRptYear = this.initYear + "";
			this.iStartPeriod = "1";
			this.iEndPeriod = "1";
			this.dMonthStartDate = ReportUtil.getPeriodFirstDay(this.iRptYear, "1");
			// Before initYear, dEndDate is the first day of period 1, not its last day.
			this.dEndDate = ReportUtil.getPeriodFirstDay(this.iRptYear, "1");
			
		}else if (iRptYear < this.curYear) {
			this.iRptYear = iRptYear + "";
			this.iStartPeriod = iEndPeriod + "";
			this.dMonthStartDate = ReportUtil.getPeriodFirstDay(this.iRptYear, this.iStartPeriod);
			this.iEndPeriod = iEndPeriod+"";
			this.dEndDate = dEndDate;
			
		}else if(iRptYear == this.curYear){
			this.iRptYear = iRptYear + "";
			this.iEndPeriod = iEndPeriod+"";
			this.dEndDate = dEndDate;
			if (iEndPeriod <= this.curMonth) {
				this.iStartPeriod = iEndPeriod + "";
				this.dMonthStartDate = ReportUtil.getPeriodFirstDay(this.iRptYear, this.iStartPeriod);
			}
			else if (iEndPeriod > this.curMonth) {
				// With curMonth 5 and end period 8, the start is 5 and the end stays 8.
				this.iStartPeriod = this.curMonth + "";
				this.dMonthStartDate = ReportUtil.getPeriodFirstDay(this.iRptYear, this.iStartPeriod);
			}
		}
		
		param.put("iRptYear", this.iRptYear);
		param.put("iStartPeriod", iStartPeriod);
		param.put("dMonthStartDate", dMonthStartDate);
		param.put("iEndPeriod", this.iEndPeriod);
		param.put("dEndDate", this.dEndDate);
		return param;
	}
}
