/*
 * Resolves accounting-formula references into SQL condition fragments and query dates, then runs
 * the matching SQL scripts and adds up their numeric results. The constructor copies the report
 * parameters and reads the account set's initial and current year and month. getAcctParamMap uses
 * those values to resolve a formula's year, periods and dates, and it can switch the parameters it
 * is given to period mode ("M"). getAcctSqlId builds a script key from that mode, the insert/init
 * methods put code and assistant-accounting conditions into a parameter map, and execute
 * substitutes that map into each script and sums the results.
 */
package com.meltavan.u3.finance.re;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.u3.U3C;
import com.meltavan.platform.util.Context;
import com.meltavan.u3.finance.re.formula.acct.AccountParam;
import com.meltavan.u3.finance.re.formula.acct.Acct;
import com.meltavan.u3.finance.re.formula.acct.AcctFormula;
import com.meltavan.u3.finance.re.formula.acct.AssistantParam;
import com.meltavan.u3.finance.re.formula.acct.IAcctCaculator;
import com.meltavan.u3.finance.re.formula.acct.ParseException;
import com.meltavan.u3.finance.re.util.ReportUtil;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 核算公式计算器
 */
public abstract class Caculator implements IAcctCaculator {

	private static final Logger log = Logger.getLogger(Caculator.class);

	/**
	 * Private copy built by the constructor. getAcctSqlId, the insert/init methods and execute
	 * read the account id, query mode and voucher flag from it.
	 */
	public ReportParams params;
	public Map type;
	/**
	 * These four values feed the period-1 switch in getAcctParamMap. If the lookup fails they are
	 * zeroed, but the constructor then throws anyway.
	 */
	public int initYear;// 账套初始年度
	public int curYear;// 当前年度

	public int initMonth;// 初始月份
	public int curMonth;// 当前月份

	public Caculator(ReportParams params) {
		try {
			// Works on a fresh object, so setCInquireMode calls made on this.params never change
			// the caller's own ReportParams instance.
			this.params = cloneReportParams(params);
			AcctFormula acctBean = (AcctFormula) Context.getBean("acctFormula");
			this.type = acctBean.getType();
			// Each ReportUtil result must be an integer string; anything else throws
			// NumberFormatException out of the constructor.
			this.initYear = Integer.parseInt(ReportUtil.getInitYear(params
					.getAccountId()));// 初始年度
			this.curYear = Integer.parseInt(ReportUtil.getCurYear(params
					.getAccountId()));// 当前年度
			this.initMonth = Integer.parseInt(ReportUtil.getInitMonth(params
					.getAccountId()));// 初始月份
			this.curMonth = Integer.parseInt(ReportUtil.getCurMonth(params
					.getAccountId()));// 当前月份
		} catch (SQLException e) {
			e.printStackTrace();
			this.initYear = 0;
			this.curYear = 0;
			this.initMonth = 0;
			this.curMonth = 0;
			// Construction fails outright, so no instance ever exists with unresolved years.
			throw new IllegalStateException("Failed to read account year and period", e);
		}

	}

	/**
	 * 克隆参数对象
	 * 
	 * @param param
	 * @return
	 */
	public ReportParams cloneReportParams(ReportParams param) {
		// Builds the copy by calling each setter in turn. A property added to ReportParams is not
		// carried over unless it is also added here.
		ReportParams newParam = new ReportParams();
		newParam.setAccountId(param.getAccountId());
		newParam.setBDataConvert(param.getBDataConvert());
		newParam.setBDecimalDigit(param.getBDecimalDigit());
		newParam.setBIncludeVoucher(param.getBIncludeVoucher());
		newParam.setCCurrencyID(param.getCCurrencyID());
		newParam.setCInquireMode(param.getCInquireMode());
		newParam.setCOperSym(param.getCOperSym());
		newParam.setDefinedParam(param.getDefinedParam());
		newParam.setDEndDate(param.getDEndDate());
		newParam.setDStartDate(param.getDStartDate());
		newParam.setIConvertRatio(param.getIConvertRatio());
		newParam.setIDecimalDigit(param.getIDecimalDigit());
		newParam.setIEndPeriod(param.getIEndPeriod());
		newParam.setIRptYear(param.getIRptYear());
		newParam.setIStartPeriod(param.getIStartPeriod());

		return newParam;
	}

	/**
	 * Resolves one formula's time range into a string map with the keys iRptYear, iStartPeriod,
	 * iEndPeriod, dStartDate, dEndDate and dYearStartDate. iStartYear or iEndYear is added only
	 * when a negative period offset is resolved through getPeriod. It can set the query mode of
	 * the params argument to "M", while the local cInquireMode keeps the mode read on entry, so
	 * branches later in the same call still follow the old mode.
	 */
	public Map<String, String> getAcctParamMap(Acct acct, ReportParams params) {
		Map<String, String> dateMap = new HashMap<String, String>();
		// 查询模式：M为期间，否则为日期
		String cInquireMode = params.getCInquireMode();
		// 报表年度：0为当前报表年度，负数为相对当前报表年度的偏移
		String iRptYear = acct.getIRptYear();
		// A formula year of "0" means the report year, and a negative value is an offset from it:
		// with a report year of 2024 and "-1", rptYear is "2023". Any positive value is used as an
		// absolute year.
		String rptYear;
		if (iRptYear.equals("0")) {
			rptYear = params.getIRptYear();
		} else if (Integer.parseInt(iRptYear) < 0) {
			rptYear = String.valueOf(Integer.parseInt(params.getIRptYear())
					+ Integer.parseInt(iRptYear));
		} else {
			rptYear = iRptYear;
		}
		// 开始期间
		String iStartPeriod = acct.getIStartPeriod();
		String startPeriod;
		String dStartDate = null;
		// A start period of "0" means the period or date given in the report parameters.
		if (iStartPeriod.equals("0")) {// 默认开始期间
			startPeriod = params.getIStartPeriod();
			if (cInquireMode.equals("M")) {
				dStartDate = ReportUtil.getPeriodFirstDay(rptYear,
						startPeriod);
			} else {
				dStartDate = params.getDStartDate();
				// 设置开始日期的年度
				if (!iRptYear.equals("0")) {
					// Replaces only the first four characters, so the date must begin with a
					// four-digit year: "2024-03-01" with "-1" becomes "2023-03-01".
					if (Integer.parseInt(iRptYear) < 0) {
						dStartDate = String
								.valueOf(Integer.parseInt(dStartDate.substring(
										0, 4)) + Integer.parseInt(iRptYear))
								+ dStartDate.substring(4);
					} else {
						dStartDate = iRptYear + dStartDate.substring(4);
					}
				}
				// 开始日期在1期、报表年度为账套初始年度且初始月份不为1时，改为按期间查询并从1期开始
				if (((initYear == curYear && curMonth != 1) | (initYear != curYear))
						&& (ReportUtil.getPeriodFromDate(params.getDStartDate())
						.equals("1")
						&& Integer.parseInt(rptYear) == initYear && initMonth != 1)) {

					// This writes to the params argument, so a caller that passes this.params gets
					// "QJ" instead of "RQ" from getAcctSqlId afterwards.
					params.setCInquireMode("M");
					startPeriod = "1";
				}
			}
		} else {
			// 设置期间
			if (iStartPeriod.indexOf(".") > 0) {
				// 输入的是日期
				startPeriod = this.getPeriodFromInputDate(rptYear,
						iStartPeriod);
			} else {
				// A negative start is an offset back from the parameter start period. With a
				// report year of 2024, a start period of 3 and "-5", getPeriod returns period 10
				// of 2023 and iStartYear becomes "2023", while rptYear stays 2024.
				if (Integer.parseInt(iStartPeriod) < 0) {
					Map<String, String> ypMap = this.getPeriod(Integer
							.parseInt(rptYear), Integer.parseInt(params
							.getIStartPeriod()), Integer
							.parseInt(iStartPeriod));
					startPeriod = ypMap.get("month").toString();
					dateMap.put("iStartYear", ypMap.get("year").toString());
				} else {
					startPeriod = iStartPeriod;
				}
			}
			// This checks the mode read on entry. A switch to "M" made earlier in this call does
			// not change which branch runs here.
			if (cInquireMode.equals("M")) {
				dStartDate = ReportUtil.getPeriodFirstDay(rptYear,
						startPeriod);
			} else {
				// 开始期间为1期且初始月份不为1时，改为按期间查询并从1期开始
				if (((initYear == curYear && curMonth != 1) | (initYear != curYear))
						&& (iStartPeriod.startsWith("1")
								&& Double.parseDouble(iStartPeriod) < 10)
						| iStartPeriod.startsWith("01") && initMonth != 1) {

					params.setCInquireMode("M");
					startPeriod = "1";
				}

				// A month.day start becomes a full date in the report year: "3.5" with 2024 gives
				// "2024-03-05".
				if (iStartPeriod.indexOf(".") > 0) {
					String sdate = iStartPeriod;
					// 格式化输入
					sdate = formatInputDate(sdate);

					dStartDate = rptYear + "-" + sdate;
				} else {
					dStartDate = ReportUtil.getPeriodFirstDay(rptYear,
							startPeriod);
				}

			}
		}
		// 结束期间
		String iEndPeriod = acct.getIEndPeriod();
		String endPeriod;
		String dEndDate = null;
		// The end side mirrors the start side, using the last day of each period, the parameter
		// end values and the iEndYear key.
		if (iEndPeriod.equals("0")) {// 默认结束期间
			endPeriod = params.getIEndPeriod();
			if (cInquireMode.equals("M")) {
				dEndDate = ReportUtil.getPeriodLastDay(rptYear, endPeriod);
			} else {
				dEndDate = params.getDEndDate();
				// 设置结束日期的年度
				if (!iRptYear.equals("0")) {
					if (Integer.parseInt(iRptYear) < 0) {
						dEndDate = String.valueOf(Integer.parseInt(dEndDate
								.substring(0, 4))
								+ Integer.parseInt(iRptYear))
								+ dEndDate.substring(4);
					} else {
						dEndDate = iRptYear + dEndDate.substring(4);
					}
				}
				// 结束日期在1期、报表年度为账套初始年度且初始月份不为1时，改为按期间查询并以1期结束
				if (((initYear == curYear && curMonth != 1) | (initYear != curYear))
						&& (ReportUtil.getPeriodFromDate(params.getDEndDate()).equals("1")
						&& Integer.parseInt(rptYear) == initYear && initMonth != 1)) {

					params.setCInquireMode("M");
					endPeriod = "1";
				}
			}
		} else {
			// 设置期间
			if (iEndPeriod.indexOf(".") > 0) {
				// 输入的是日期
				endPeriod = this.getPeriodFromInputDate(rptYear, iEndPeriod);
			} else {
				// Offsets count back from the parameter end period. For example, "-12" with end
				// period 6 of 2024 gives period 6 of 2023.
				if (Integer.parseInt(iEndPeriod) < 0) {
					Map<String, String> ypMap = this.getPeriod(Integer
							.parseInt(rptYear), Integer.parseInt(params
							.getIEndPeriod()), Integer
							.parseInt(iEndPeriod));
					endPeriod = ypMap.get("month").toString();
					dateMap.put("iEndYear", ypMap.get("year").toString());
				} else {
					endPeriod = iEndPeriod;
				}
			}
			if (cInquireMode.equals("M")) {
				dEndDate = ReportUtil.getPeriodLastDay(rptYear, endPeriod);
			} else {
				// 结束期间为1期且初始月份不为1时，改为按期间查询并以1期结束
				if (((initYear == curYear && curMonth != 1) | (initYear != curYear))
						&& (iEndPeriod.startsWith("1")
								&& Double.parseDouble(iEndPeriod) < 10)
						| iEndPeriod.startsWith("01") && initMonth != 1) {

					params.setCInquireMode("M");
					endPeriod = "1";
				}

				if (iEndPeriod.indexOf(".") > 0) {
					String edate = iEndPeriod;
					// 格式化输入
					edate = formatInputDate(edate);

					dEndDate = rptYear + "-" + edate;
				} else {
					dEndDate = ReportUtil.getPeriodLastDay(rptYear, endPeriod);
				}

			}
		}
		// The start and end dates may come from different branches. One can be period-based while
		// the other is date-based.
		dateMap.put("iRptYear", rptYear);
		dateMap.put("iStartPeriod", startPeriod);
		dateMap.put("iEndPeriod", endPeriod);
		dateMap.put("dStartDate", dStartDate);
		dateMap.put("dEndDate", dEndDate);
		// Start of period 1 in the report year, which the scripts can use for year-to-date
		// figures.
		String dYearStartDate = ReportUtil.getPeriodFirstDay(rptYear, "1");
		dateMap.put("dYearStartDate", dYearStartDate);
		return dateMap;
	}

	/**
	 * 获取参数列表，将跨年度的数据封装成List, 按年度从开始到结束年度，如果有多个年度需要循环遍历List
	 */
	public List<Map> getAcctParamList(Acct acct, ReportParams params)
			throws ParseException {
		// Returns one map per year covered. Only the maps built by getListByYear contain
		// dYearStartDate for each year, while a single-year result is the full map from
		// getAcctParamMap.
		List<Map> list = new ArrayList<Map>();
		// 获取参数MAP
		Map<String, String> dateMap = this.getAcctParamMap(acct, params);
		String iStartYear = dateMap.get("iStartYear") == null ? dateMap.get(
				"iRptYear").toString() : dateMap.get("iStartYear").toString();// 开始年度
		String iEndYear = dateMap.get("iEndYear") == null ? dateMap.get(
				"iRptYear").toString() : dateMap.get("iEndYear").toString();// 结束年度
		String iStartPeriod = dateMap.get("iStartPeriod").toString();// 开始期间
		String iEndPeriod = dateMap.get("iEndPeriod").toString();// 结束期间
		// Years are compared as strings, which matches numeric order for four-digit years. An end
		// year equal to or before the start year gives a single map.
		if (iStartYear.compareTo(iEndYear) < 0) {
			list = getListByYear(iStartYear, iStartPeriod, iEndYear, iEndPeriod);

		} else {
			list.add(dateMap);
		}

		return list;
	}

	/**
	 * 获取按年度分隔的参数map数据
	 * 
	 * @param iStartYear
	 *            开始年度
	 * @param iStartPeriod
	 *            开始期间
	 * @param iEndYear
	 *            结束年度
	 * @param iEndPeriod
	 *            结束期间
	 * @return
	 */
	public List<Map> getListByYear(String iStartYear, String iStartPeriod,
			String iEndYear, String iEndPeriod) {
		// Splits a range that crosses years into whole-year chunks. For example, 2021 period 10 to
		// 2023 period 3 yields 2021 periods 10–12, 2022 periods 1–12 and 2023 periods 1–3.
		List<Map> list = new ArrayList<Map>();
		int startYear = Integer.valueOf(iStartYear);
		int endYear = Integer.valueOf(iEndYear);

		// 开始年度从开始期间到12月份
		Map map = new HashMap<String, String>();
		map.put("iRptYear", String.valueOf(startYear));
		map.put("iStartPeriod", iStartPeriod);
		map.put("iEndPeriod", "12");
		String dStartDate = ReportUtil.getPeriodFirstDay(iStartYear,
				iStartPeriod);// 开始年度、期间的开始日期
		String dEndDate = ReportUtil.getPeriodLastDay(iStartYear, "12");// 开始年度12月的结束日期
		String dYearStartDate = ReportUtil.getPeriodFirstDay(iStartYear, "1"); // 开始年度的1月份开始日期
		map.put("dStartDate", dStartDate);
		map.put("dEndDate", dEndDate);
		map.put("dYearStartDate", dYearStartDate);

		list.add(map);

		// This loop runs only when at least one full year lies between the start and end years.
		for (int i = startYear + 1; i < endYear; i++) {
			// 开始年度的下一年到结束年度的上一年，取12个月
			Map yearMap = new HashMap<String, String>();
			yearMap.put("iRptYear", String.valueOf(i));
			yearMap.put("iStartPeriod", "1");
			yearMap.put("iEndPeriod", "12");
			dStartDate = ReportUtil.getPeriodFirstDay(String.valueOf(i), "1");// 当年1月的开始日期
			dEndDate = ReportUtil.getPeriodLastDay(String.valueOf(i), "12");// 当年12月的结束日期
			dYearStartDate = ReportUtil.getPeriodFirstDay(String.valueOf(i), "1"); // 当年1月份开始日期
			yearMap.put("dStartDate", dStartDate);
			yearMap.put("dEndDate", dEndDate);
			yearMap.put("dYearStartDate", dYearStartDate);
			list.add(yearMap);

		}

		// 结束年度从1月份到结束期间
		Map yearMap = new HashMap<String, String>();
		yearMap.put("iRptYear", iEndYear);
		yearMap.put("iStartPeriod", "1");
		yearMap.put("iEndPeriod", iEndPeriod);
		dStartDate = ReportUtil.getPeriodFirstDay(iEndYear, "1");// 结束年度1月的开始日期
		dEndDate = ReportUtil.getPeriodLastDay(iEndYear, iEndPeriod);// 结束年度、期间的结束日期
		dYearStartDate = ReportUtil.getPeriodFirstDay(String.valueOf(iEndYear),
				"1"); // 结束年度的1月份开始日期
		yearMap.put("dStartDate", dStartDate);
		yearMap.put("dEndDate", dEndDate);
		yearMap.put("dYearStartDate", dYearStartDate);
		list.add(yearMap);

		return list;
	}

	/**
	 * 取科目取数SQL语句的标识
	 * 
	 * @param acct
	 * @return
	 */
	public String getAcctSqlId(Acct acct) {
		// Builds a key from three parts, for example "NFZHS.QJ.INCLD" for no assistant items,
		// period mode and included vouchers. execute looks up the scripts to run by such a key.
		String reportSqlId = "";

		ArrayList list = acct.getAccountParam();
		String cInquireMode = params.getCInquireMode();// 查询模式
		// 科目
		String cAcct = "";
		// 判断是否有辅助参数
		if (((AccountParam) list.get(0)).getAssiParamList() == null) {// 无辅助参数
			cAcct = "NFZHS";
		} else {
			cAcct = "FZHS";
		}
		String cModeSql = "";
		// Reads the current mode of this.params, which getAcctParamMap may already have switched
		// to "M".
		if (cInquireMode.equals("M")) {// 期间
			cModeSql = cAcct + ".QJ";
		} else { // 日期
			cModeSql = cAcct + ".RQ";
		}

		String cIncldSql = "";
		// 判断是否包含未记账凭证
		String bIncludeVoucher = params.getBIncludeVoucher();
		// Only "0" selects NINCLD. Null or any other value selects INCLD.
		if ("0".equals(bIncludeVoucher)){
		    cIncldSql = cModeSql + ".NINCLD";	
		}else{
			cIncldSql = cModeSql + ".INCLD";
		}

		reportSqlId = cIncldSql;

		return reportSqlId;

	}
	


	/**
	 * Fills cCode and cFullCode for the QcQm scripts. In both branches cFullCode comes from
	 * getQcQmFullCodeSql, which also requires a2.cCode to equal each account code.
	 */
	public void insertQcQmCodeParam(Acct acct, Map reportParamsMap)
			throws Exception {
		ArrayList list = acct.getAccountParam();
		String iSysCode = params.getAccountId();
		// A blank account id becomes null, so getAssistSql falls back to the default database
		// service.
		if (StringUtils.isBlank(params.getAccountId()))
			iSysCode = null;

		if (((AccountParam) list.get(0)).getAssiParamList() == null) {// 无辅助参数

			reportParamsMap.put("cCode", this.getCodeSql(list));
			reportParamsMap
					.put("cFullCode", this.getQcQmFullCodeSql(list, iSysCode));

		} else {
			// 有辅助参数时只取首个科目
			reportParamsMap.put("cCode", this.getCodeAssistSql(list, iSysCode));
			reportParamsMap
					.put("cFullCode", this.getQcQmFullCodeSql(list, iSysCode));

		}

	}

	/**
	 * Produces text like " and ((a.cFullCode like '1001%' and a2.cCode = '1001') or (...))",
	 * followed by assistant conditions for the first entry only. The aliases a and a2 must exist
	 * in the scripts this text is substituted into.
	 */
	public String getQcQmFullCodeSql(List<AccountParam> list, String iSysCode)
			throws Exception {
		String cfullCodeSql = "";
		if (list != null && !list.isEmpty()) {
			// 构造全编码语句
			StringBuffer fullCodeSql = new StringBuffer("");
			fullCodeSql.append(" and ((");
			fullCodeSql.append("a.cFullCode like '").append(
					escapeSql(list.get(0).getCFullCode())).append("%'").append(" ");// 全编码
			fullCodeSql.append(" and a2.cCode").append(" = ").append("'").append(escapeSql(list.get(0).getCode())).append("') ");// 同时编码
			for (AccountParam ap : list) {
				fullCodeSql.append(" or (a.cFullCode like '").append(
						escapeSql(ap.getCFullCode())).append("%'").append(" ");// 全编码
				fullCodeSql.append(" and a2.cCode").append(" = ").append("'")
						.append(escapeSql(ap.getCode())).append("') ");// 同时编码
			}
			fullCodeSql.append(")");
			// 处理辅助参数
			fullCodeSql.append(this.getAssistSql(list.get(0).getCode(), list.get(0).getAssiParamList(),
					iSysCode));
			cfullCodeSql = fullCodeSql.toString();
		}
		return cfullCodeSql;
	}


	/**
	 * 获取科目所对应的辅助代码
	 * 
	 * @param acct
	 * @param reportParamsMap
	 */
	public void initCodeParam(Acct acct, Map reportParamsMap) throws Exception {

		// 设置数据库服务

		DbSvr dbSvr;
		if (params.getAccountId() == null) {
			dbSvr = DbSvr.getDbService(null);
		} else {
			dbSvr = U3C.getAccountDbSvr(params.getAccountId());
		}
		// Falls back to the default service when the account lookup returns null.
		if (dbSvr == null) {
			dbSvr = DbSvr.getDbService(null);
		}
		StringBuffer assistSql = new StringBuffer("");
		StringBuffer groupBySql = new StringBuffer("");
		for (AssistantParam ap : acct.getAccountParam().get(0).getAssiParamList()) {
			String aName = ap.getName();
			String aStart = ap.getStart();
			String aEnd = ap.getEnd();
			String cIDName = dbSvr
					.getStringResult(
							"select cIDFieldName from GL_AcctItemType where cName=?",
							new Object[] { aName });
			// A name with no cIDFieldName in GL_AcctItemType stops processing with ParseException,
			// and the map is left without these keys.
			if (cIDName == null || "".equals(cIDName)) {
				throw new ParseException("不存在" + aName + "辅助核算");
			} else {
				// The column used for filtering and grouping is the ID field name with "GUID"
				// replaced by "Code".
				String code = cIDName.replaceAll("GUID", "Code");
				// Added before the blank-range check, so each assistant item is grouped even when
				// it has no filter.
				groupBySql.append("," + code);
				if (aStart.equals("") && aEnd.equals(""))
					continue;
				if (aStart.equals(aEnd)) {
					assistSql.append(" and ").append(code).append(" ='")
							.append(escapeSql(aStart)).append("' ");
				} else {
					if (aEnd.equals("")) {
						assistSql.append(" and ").append(code).append(" >='")
								.append(escapeSql(aStart)).append("' ");
					} else {
						assistSql.append(" and ").append(code).append(
								" between '").append(escapeSql(aStart)).append("' and '")
								.append(escapeSql(aEnd)).append("' ");
					}

				}
			}
		}
		reportParamsMap.put("assistCode", assistSql == null ? "" : assistSql
				.toString());
		// Quoted literal, for example 'O''Neil' after escaping. cfullcode below adds % for a
		// prefix LIKE match.
		reportParamsMap.put("cAcctCode", "'"
				+ escapeSql(acct.getAccountParam().get(0).getCode())
				+ "'");
		reportParamsMap.put("cfullcode", "'"
				+ escapeSql(acct.getAccountParam().get(0).getCFullCode())
				+ "%'");
		reportParamsMap.put("groupCode", groupBySql == null ? "" : groupBySql
				.toString());
		
	}
	
	/**
	 * Same map keys as insertQcQmCodeParam. Without assistant items cFullCode matches any listed
	 * full code; with them cFullCode uses only the first account plus its assistant conditions.
	 */
	public void insertCodeParam(Acct acct, Map reportParamsMap) throws Exception {
		ArrayList list = acct.getAccountParam();
		String iSysCode = params.getAccountId();
		if (StringUtils.isBlank(params.getAccountId()))
			iSysCode = null;

		if (((AccountParam) list.get(0)).getAssiParamList() == null) {// 无辅助参数

			reportParamsMap.put("cCode", this.getCodeSql(list));
			reportParamsMap.put("cFullCode", this.getFullCodeSql(list, iSysCode));
			
		} else {
			// 有辅助参数时只取首个科目
			reportParamsMap.put("cCode", this.getCodeAssistSql(list, iSysCode));
			reportParamsMap.put("cFullCode", this.getFullCodeAssistSql(list,
					iSysCode));
		}

	}

	/**
	 * 执行公式类型对应的SQL脚本，替换其中的{参数}后累加各脚本的取数结果
	 * 
	 * @param scriptMap
	 * @param formulaType
	 * @param paramMap
	 * @return
	 */
	public BigDecimal execute(Map scriptMap, String formulaType, Map paramMap) {
		// Runs every script stored under formulaType, in list order, and returns their sum. An
		// empty list returns 0.
		ArrayList scripts = (ArrayList) scriptMap.get(formulaType);
		// 设置数据库服务
		DbSvr dbSvr;
		// 带括号的内容
		String braTemplate = "\\{\\w*\\}";
		// Matches placeholders such as {cCode}. Each one is replaced by the paramMap value under
		// the name inside the braces, or by an empty string when that value is missing.
		Pattern pb = Pattern.compile(braTemplate);
		Matcher mb;
		BigDecimal rtnVal = new BigDecimal("0");
		for (String script : (ArrayList<String>) scripts) {

			mb = pb.matcher(script);
			StringBuffer sql = new StringBuffer("");
			while (mb.find()) {

				String name = script.substring(mb.start() + 1, mb.end() - 1);

				mb.appendReplacement(sql, paramMap.get(name) == null ? ""
						: (String) paramMap.get(name));

			}
			mb.appendTail(sql);
			log.debug(sql.toString());

			// Looked up for each script. Any failure falls back to the default database service.
			try {
				if (params.getAccountId() == null) {
					dbSvr = DbSvr.getDbService(null);
				} else {
					dbSvr = U3C.getAccountDbSvr(params.getAccountId());
				}
			} catch (Exception e) {
				e.printStackTrace();
				dbSvr = DbSvr.getDbService(null);
			}

			BigDecimal amount = (BigDecimal) dbSvr.getNumberResult(sql.toString(),
					null);
			// A null result from a script adds nothing, so it counts as 0.
			if (amount != null)
				rtnVal = rtnVal.add(amount);
		}
		return rtnVal;
	}

	/**
	 * 科目范围表达式的处理（没有辅助核算范围的科目或科目组） 举例：188,a
	 * 
	 * @param list
	 * @return
	 */
	public String getCodeSql(List<AccountParam> list) {
		// For codes 188 and a, gives " and (a.cCode='188' or a.cCode='a' )". An empty or null list
		// gives an empty string.
		String cCodeSql = "";
		if (list != null && !list.isEmpty()) {
			// 直接编码语句
			StringBuffer codeSql = new StringBuffer("");
			String startCode = list.get(0).getCode();
			codeSql.append(" and (a.cCode=").append("'").append(escapeSql(startCode))
					.append("' ");
			for (int i = 1; i < list.size(); i++) {
				String code = list.get(i).getCode();
				codeSql.append(" or a.cCode=").append("'").append(escapeSql(code))
						.append("' ");
			}
			codeSql.append(")");
			cCodeSql = codeSql.toString();
		}
		return cCodeSql;
	}

	/**
	 * 按单个科目编码构造条件，并拼接附加条件
	 * 
	 * @param code
	 * @param groupCode
	 * @return
	 */
	public String getCodeSql(String code, String groupCode) {
		// 直接编码语句
		StringBuffer codeSql = new StringBuffer("");

		// groupCode is appended as is, so any extra condition passed in must already be valid SQL
		// text starting with its own connector.
		codeSql.append(" and a.cCode=").append("'").append(escapeSql(code)).append("' ");
		codeSql.append(groupCode);
		return codeSql.toString();
	}

	/**
	 * 科目范围表达式的处理（没有辅助核算范围的科目或科目组） 举例：188,a要查询全编码
	 * 
	 * @param list
	 * @param iSysCode
	 * @return
	 * @throws Exception
	 */
	public String getFullCodeSql(List<AccountParam> list, String iSysCode)
			throws Exception {
		String cfullCodeSql = "";
		if (list != null && !list.isEmpty()) {
			// 构造全编码语句
			StringBuffer fullCodeSql = new StringBuffer("");
			// Each entry matches as a prefix of cFullCode, so sub-accounts under each listed code
			// are included too.
			fullCodeSql.append(" and (");
			fullCodeSql.append("a.cFullCode like '").append(
					escapeSql(list.get(0).getCFullCode())).append("%'").append(" ");// 全编码

			for (AccountParam ap : list) {
				fullCodeSql.append(" or a.cFullCode like '").append(
						escapeSql(ap.getCFullCode())).append("%'").append(" ");// 全编码

			}
			fullCodeSql.append(")");
			// 处理辅助参数
			fullCodeSql.append(this.getAssistSql(list.get(0).getCode(), list.get(0).getAssiParamList(),
					iSysCode));
			cfullCodeSql = fullCodeSql.toString();
		}
		return cfullCodeSql;
	}
	/**
	 * 按单个科目的全编码构造where条件，并拼接附加条件
	 * @param ap
	 * @param extraSql
	 * @return
	 * @throws ParseException
	 */
	public String getFullCodeSql(AccountParam ap, String extraSql)
			throws ParseException {
		String cfullCodeSql = "";
		//构造全编码语句
		StringBuffer fullCodeSql = new StringBuffer("");
		// extraSql is appended without escaping and must already be a complete SQL fragment.
		fullCodeSql.append(" and (a.cFullCode like '").append(
				escapeSql(ap.getCFullCode())).append("%'").append(") ");// 全编码
		fullCodeSql.append(extraSql);
		cfullCodeSql = fullCodeSql.toString();
		return cfullCodeSql;
	}
	/**
	 * 带辅助核算的科目范围，按首个科目的全编码返回where语句
	 * @param list
	 * @param iSysCode
	 * @return
	 * @throws Exception
	 */
	public String getFullCodeAssistSql(List<AccountParam> list, String iSysCode)
			throws Exception {
		String cfullCodeSql = "";
		// Only the first entry is used. Any later accounts in the list are ignored.
		if (list != null && !list.isEmpty()) {
			//全编码只取首科目
			AccountParam beg = list.get(0);
			//构造全编码语句
			StringBuffer fullCodeSql = new StringBuffer("");
			fullCodeSql.append(" and (");
			fullCodeSql.append("a.cFullCode like '").append(
					escapeSql(beg.getCFullCode())).append("%'").append(" ");// 全编码
			fullCodeSql.append(")");
			// 处理辅助参数
			fullCodeSql.append(this.getAssistSql(beg.getCode(), beg.getAssiParamList(),
					iSysCode));
			cfullCodeSql = fullCodeSql.toString();
		}
		return cfullCodeSql;
	}	

	/**
	 * 带辅助核算的科目范围，按首个科目的编码返回where语句（无科目全编码）
	 * @param list
	 * @param iSysCode
	 * @return
	 * @throws Exception
	 */
	public String getCodeAssistSql(List<AccountParam> list, String iSysCode)
			throws Exception {
		String cCodeSql = "";
		if (list != null && !list.isEmpty()) {
			//直接编码语句
			StringBuffer codeSql = new StringBuffer("");
			//辅助核算语句
			StringBuffer assiSql = new StringBuffer("");
			AccountParam beg = list.get(0);
			String startCode = beg.getCode();
			// The assistant lookup runs first, so an unknown assistant name throws before any code
			// text is built.
			assiSql.append(this.getAssistSql(startCode, beg.getAssiParamList(), 
					iSysCode));
			codeSql.append(" and (a.cCode=").append("'").append(escapeSql(startCode))
					.append("' ");
			codeSql.append(")");
			codeSql.append(assiSql.toString());
			cCodeSql = codeSql.toString();
		}
		return cCodeSql;
	}

	
	/**
	 * 获取辅助核算语句
	 * @param cCode
	 * @param assiList
	 * @param iSysCode
	 * @return
	 * @throws Exception
	 */
	public String getAssistSql(String cCode, List<AssistantParam> assiList,String iSysCode)
	throws Exception{
		// 获取分割的辅助参数
		if(assiList==null||assiList!=null&&assiList.isEmpty())return "";
		//辅助核算语句
		StringBuffer assiSql = new StringBuffer("");
		// 设置数据库服务
		DbSvr dbSvr;
		if (iSysCode == null) {
			dbSvr = DbSvr.getDbService(null);
		} else {
			dbSvr = U3C.getAccountDbSvr(iSysCode);
		}
		for (AssistantParam ap : assiList) {
			String aName = ap.getName();
			String aStart = ap.getStart();
			String aEnd = ap.getEnd();

			String cIDName = dbSvr
					.getStringResult(
							"select cIDFieldName from GL_AcctItemType where cName=?",
							new Object[] { aName });
			if (cIDName == null || "".equals(cIDName)) {
				// The message names the account code so the failing formula can be found.
				throw new ParseException(cCode + "不存在" + aName + "辅助核算");
			} else {
				String code = cIDName.replaceAll("GUID", "Code");

				// Both bounds blank means no filter. Equal bounds give "=", a blank end gives
				// ">=", and otherwise "between". A blank start with a set end becomes between ''
				// and the end.
				if (aStart.equals("") && aEnd.equals(""))
					continue;
				if (aStart.equals(aEnd)) {
					assiSql.append(" and ").append(code).append(" ='").append(
							escapeSql(aStart)).append("' ");
				} else {
					if (aEnd.equals("")) {
						assiSql.append(" and ").append(code).append(" >='")
								.append(escapeSql(aStart)).append("' ");
					} else {
						assiSql.append(" and ").append(code).append(
								" between '").append(escapeSql(aStart)).append("' and '")
								.append(escapeSql(aEnd)).append("' ");
					}

				}
			}
		}

		return assiSql.toString();
	}

	/**
	 * 由用户输入的日期（月份和日之间用.分隔）取得所在期间
	 * 
	 * @param iRptYear
	 * @param iPeriod
	 * @return
	 */
	public String getPeriodFromInputDate(String iRptYear, String iPeriod) {
		// "3.5" in 2024 becomes "2024-03-05", and ReportUtil maps that date to its period.
		String dStartDate = iRptYear + "-" + this.formatInputDate(iPeriod);
		return ReportUtil.getPeriodFromDate(dStartDate);
	}

	/**
	 * 用户输入的月份格式化
	 * 
	 * @param value
	 * @return
	 */
	public String formatInputDate(String value) {
		// Pads both parts to two digits: "3.5" gives "03-05", while input without a dot is only
		// padded, so "7" gives "07" and "12" stays "12".
		String date = "";
		int dotIndex = value.indexOf(".");
		if (dotIndex > 0) {
			String month = value.substring(0, dotIndex);
			String day = value.substring(dotIndex + 1);
			if (month.length() == 1) {
				month = "0" + month;
			}
			if (day.length() == 1) {
				day = "0" + day;
			}
			date = month + "-" + day;
		} else {
			date = value;
			if (date.length() == 1) {
				date = "0" + date;
			}
		}

		return date;
	}

	/**
	 * 根据当前的年度期间和偏移量算取得偏移后的年度期间
	 * 
	 * @param curIRptYear
	 * @param curPeriod
	 * @param offset
	 * @return
	 */
	public Map<String, String> getPeriod(int curIRptYear, int curPeriod,
			int offset) {
		Map<String, String> map = new HashMap<String, String>();

		// The sign is dropped, so any offset counts backward. For example, period 3 with -5 gives
		// period 10 of the previous year, and period 3 with -15 gives period 12 two years back.
		offset = Math.abs(offset);
		int offsetyear = offset / 12; // 偏移年度数
		int offsetperiod = offset % 12; // 偏移月份数
		// A difference of zero or less borrows a year. Period 3 with -12 gives offsetyear 1 and
		// offsetperiod 0, which means period 3 of the previous year.
		if (curPeriod - offsetperiod <= 0) {
			map.put("year", String.valueOf(curIRptYear - offsetyear - 1));
			map.put("month", "" + (12 + curPeriod - offsetperiod));
		} else {
			map.put("year", String.valueOf(curIRptYear - offsetyear));
			map.put("month", "" + (curPeriod - offsetperiod));
		}

		return map;
	}

	/**
	 * 转义SQL字符串常量中的单引号
	 * 
	 * @param value
	 * @return
	 */
	private static String escapeSql(String value) {
		// Doubles each single quote, so O'Neil becomes O''Neil. A null stays null, and
		// StringBuffer.append writes it as the text "null".
		return value == null ? null : value.replace("'", "''");
	}

	public static void main(String[] args) {
		String a = "a-b";
		String sa[] = a.split("-");
		System.out.println(sa[0]);

	}
}
