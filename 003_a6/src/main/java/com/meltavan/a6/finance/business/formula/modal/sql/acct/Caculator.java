/*
 * Turns one formula account into SQL and a number: it resolves the account's year, period and date
 * arguments against the report parameters, builds WHERE fragments for account codes and
 * auxiliary-accounting ranges, fills the {name} placeholders of the SQL templates and sums what
 * each query returns. The constructor copies the report parameters into the shared params field
 * and loads the ledger's initial and current year and month, which checkPeriod and the date-mode
 * branches of getAcctParamMap compare against. getAcctParamMap can switch the ReportParams passed
 * to it into month mode, and the assist-field lookups need initAssistThread to have filled the
 * thread-local cache for the current data source first. Database access goes through DbSvr, picked
 * by the account id in params, falling back to the default service in some methods.
 */
package com.meltavan.a6.finance.business.formula.modal.sql.acct;

import com.meltavan.a6.finance.business.report.modal.ReportParams;
import com.meltavan.a6.finance.business.report.service.AcctInfoThread;
import com.meltavan.a6.finance.business.util.ReportUtil;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.Context;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public abstract class Caculator implements IAcctCaculator{

	/**
	 * Used only by execute, to log each filled-in SQL statement at debug level.
	 */
	private static final Logger log = Logger.getLogger(Caculator.class);
	/**
	 * Static and per thread: data-source id mapped to (assist name to id-field name) as read from
	 * GL_AcctItemType; every instance on the same thread shares it, and nothing shown clears it.
	 */
	private static ThreadLocal<Map<String, Map<String, String>>> assistThread = new ThreadLocal<Map<String, Map<String, String>>>();
	/**
	 * A copy made in the constructor, so setters called on it do not reach the caller's
	 * ReportParams object.
	 */
	public ReportParams params;
	public Map type;
	/**
	 * initYear, curYear, initMonth and curMonth come from the per-account period map; all four are
	 * 0 when the constructor could not read them.
	 */
	public int initYear;
	public int curYear;
	public int initMonth;
	public int curMonth;

	/**
	 * Any failure while loading the period data, from a missing map entry to a value that is not a
	 * number, is swallowed, and the catch resets all four period fields to 0, including any
	 * already parsed.
	 */
	@SuppressWarnings("unchecked")
	public Caculator(ReportParams params){
		try{
			this.params = cloneReportParams(params);
			type  = ((AcctFormula) Context.getBean("acctFormula")).getType();
			String acctid = params.getAccountid();
			// A blank account id is replaced by the default service's data-source id, which is
			// then the key into the period map.
			if(StringUtils.isBlank(acctid)){
				acctid = DbSvr.getDbService(null).getDsId();
			}
			// When AcctInfoThread.checkPeriodMap answers true for this id, the thread's account
			// state is set up from the default and account services before the map is read.
			if(AcctInfoThread.checkPeriodMap(acctid)){
				AcctInfoThread.settAcctThread(DbSvr.getDbService(null));
				AcctInfoThread.setReportUtil(DbSvr.getDbService(acctid));
			}
			// The period map holds one entry per account id, and its values are strings, hence the
			// casts and parseInt; a missing key yields null and a NullPointerException that the
			// catch absorbs.
			this.initYear = Integer.parseInt((String)((Map)((Map)AcctInfoThread.getPeriodMap().get()).get(acctid)).get("iinityear"));
			this.curYear = Integer.parseInt((String)((Map)((Map)AcctInfoThread.getPeriodMap().get()).get(acctid)).get("iyear"));
			this.initMonth = Integer.parseInt((String)((Map)((Map)AcctInfoThread.getPeriodMap().get()).get(acctid)).get("iinitmonth"));
			this.curMonth = Integer.parseInt((String)((Map)((Map)AcctInfoThread.getPeriodMap().get()).get(acctid)).get("imonth"));
		}catch(Exception e){
			initYear = 0;
			curYear = 0;
			initMonth = 0;
			curMonth = 0;
		}
	}

	/**
	 * @方法功能说明：得到一个公式中所有期间参数的数据
	 * @修改记录：
	 * @param acct
	 *            公式中一个账户参数
	 * @param dbSvr
	 *            报表系统环境
	 * @return Map<String, String>
	 * @return 必需包括以下key type <br>
	 *         paramIStartYear 数据起始年度 <br>
	 *         paramIEndYear 数据结束年度 <br>
	 *         paramIStartPeriod 数据起始期间 <br>
	 *         paramIEndPeriod 数据结束期间 <br>
	 *         paramIStartDate 数据起始日期 <br>
	 *         paramIEndDate 数据结束日期 <br>
	 */
	public Map<String, String> getPeriodParam(Acct acct, DbSvr dbSvr) {
		Map<String, String> resultMap = new HashMap<String, String>();
		String paramIStartYear = "";
		String paramIEndYear = "";
		String paramIStartPeriod = "";
		String paramIEndPeriod = "";
		String paramIStartDate = "";
		String paramIEndDate = "";
		Map<String, String> formulaMap;
		// This local type is the inquire mode ("M" for period mode, anything else for date mode)
		// and hides the type field inside this method.
		String type = params.getCinquiremode();
		// Account period strings follow one convention: "0" takes the report's period, a negative
		// number is an offset back from the report period, a positive number is used as given, and
		// in date mode a month.day value names a date.
		String acctStartPeriod = acct.getIStartPeriod();
		String acctEndPeriod = acct.getIEndPeriod();
		String acctIYear = acct.getIRptYear();

		String reportIStartPeriod = params.getIstartperiod();
		String reportIEndPeriod = params.getIendperiod();
		// Account year "0" resolves to the report year here. A negative
		// value is an offset, so report year 2024 with -1 gives 2023. As in getAcctParamMap, a
		// positive account year is used as given.
		String reportIYear = params.getIrptyear();

		// 单账户年度
		if (acctIYear.equals("0")) {
			acctIYear = reportIYear;
		} else if (Integer.parseInt(acctIYear) < 0) {
			acctIYear = String.valueOf(Integer.parseInt(reportIYear)
					+ Integer.parseInt(acctIYear));
		} else {
			acctIYear = acct.getIRptYear();
		}

		// Both ends begin in the account year; a negative start or end offset can move just that
		// end into an earlier year.
		paramIStartYear = acctIYear;
		paramIEndYear = acctIYear;

		// 按期间取期初值
		if ("M".equals(type)) {
			// 开始期间
			if (acctStartPeriod.equals("0")) {
				paramIStartPeriod = reportIStartPeriod;
			} else {
				// 若账户期间参数是负数，按报表期间向前偏移换算成正常的期间。
				if (Integer.parseInt(acctStartPeriod) < 0) {
					// Worked case: account year 2024, report start period 2, account period -3
					// gives getPeriod(2024, 2, -3), which is year 2023, month 11.
					formulaMap = this.getPeriod(Integer.parseInt(acctIYear),
							Integer.parseInt(reportIStartPeriod), Integer
									.parseInt(acctStartPeriod));
					paramIStartYear = formulaMap.get("year");
					paramIStartPeriod = formulaMap.get("month");
				} else {
					paramIStartPeriod = acctStartPeriod;
				}
			}

			// 结束期间
			if (acctEndPeriod.equals("0")) {
				paramIEndPeriod = reportIEndPeriod;
			} else {
				if (Integer.parseInt(acctEndPeriod) < 0) {
					formulaMap = this.getPeriod(Integer.parseInt(acctIYear),
							Integer.parseInt(reportIEndPeriod), Integer
									.parseInt(acctEndPeriod));
					paramIEndYear = formulaMap.get("year");
					paramIEndPeriod = formulaMap.get("month");
				} else {
					paramIEndPeriod = acctEndPeriod;
				}
			}

			// In period mode the dates come only from the resolved periods: first day of the start
			// period, last day of the end period, as ReportUtil computes them for this dbSvr.
			paramIStartDate = ReportUtil.getPeriodFirstDay(paramIStartYear,
					paramIStartPeriod, dbSvr);
			paramIEndDate = ReportUtil.getPeriodLastDay(paramIEndYear,
					paramIEndPeriod, dbSvr);
		} else {// 按日期取期初值
			// In date mode, a value containing "." after its first character is read as month.day,
			// such as "12.1". Other values must parse as integers. Only 1 to 12 are handled, so 13
			// or more leaves the period and date as empty strings.
			String reportDStartDate = params.getDstartdate();
			String reportDEndDate = params.getDenddate();

			// "0" copies both the report period and the report date, so the report's exact start
			// date is kept rather than the period's first day.
			if (acctStartPeriod.equals("0")) {
				paramIStartPeriod = reportIStartPeriod;
				paramIStartDate = reportDStartDate;
			} else {
				// 通过[.]的格式，判断为输入具体日期
				if (acctStartPeriod.indexOf(".") > 0) {
					paramIStartDate = this.getPeriodFromInputDate(acctIYear,
							acctStartPeriod);
					paramIStartPeriod = ReportUtil.getPeriodFromDate(
							paramIStartDate, dbSvr);
				} else if (Integer.parseInt(acctStartPeriod) < 0) {
					formulaMap = this.getPeriod(Integer.parseInt(acctIYear),
							Integer.parseInt(reportIStartPeriod), Integer
									.parseInt(acctStartPeriod));
					paramIStartYear = formulaMap.get("year");
					paramIStartPeriod = formulaMap.get("month");
					// A negative offset in date mode widens the date to the whole resolved period,
					// starting on its first day.
					paramIStartDate = ReportUtil.getPeriodFirstDay(formulaMap
							.get("year"), formulaMap.get("month"), dbSvr);
				}
				// 期间为1到12时直接取该期间的日期
				else if(Integer.parseInt(acctStartPeriod) > 0 && Integer.parseInt(acctStartPeriod) <= 12){
					paramIStartPeriod = acctStartPeriod;
					paramIStartDate = ReportUtil.getPeriodFirstDay(acctIYear,acctStartPeriod,dbSvr);
				}
			}

			// The end side mirrors the start side, but a resolved period yields the last day of
			// that period.
			if (acctEndPeriod.equals("0")) {
				paramIEndPeriod = reportIEndPeriod;
				paramIEndDate = reportDEndDate;
			} else {
				if (acctEndPeriod.indexOf(".") > 0) {
					paramIEndDate = this.getPeriodFromInputDate(acctIYear,
							acctEndPeriod);
					paramIEndPeriod = ReportUtil.getPeriodFromDate(
							paramIEndDate, dbSvr);
				} else if (Integer.parseInt(acctEndPeriod) < 0) {
					formulaMap = this.getPeriod(Integer.parseInt(acctIYear),
							Integer.parseInt(reportIEndPeriod), Integer
									.parseInt(acctEndPeriod));
					paramIEndYear = formulaMap.get("year");
					paramIEndPeriod = formulaMap.get("month");
					paramIEndDate = ReportUtil.getPeriodLastDay(formulaMap
							.get("year"), formulaMap.get("month"), dbSvr);
				}
				// 期间为1到12时直接取该期间的日期
				else if(Integer.parseInt(acctEndPeriod) > 0 && Integer.parseInt(acctEndPeriod) <= 12){
					paramIEndPeriod = acctEndPeriod;
					paramIEndDate = ReportUtil.getPeriodLastDay(acctIYear,acctEndPeriod,dbSvr);
				}
			}
		}

		// The keys match those listed in the method's Javadoc; values a branch never set stay as
		// empty strings.
		resultMap.put("type", type);
		resultMap.put("paramIStartYear", paramIStartYear);
		resultMap.put("paramIEndYear", paramIEndYear);
		resultMap.put("paramIStartPeriod", paramIStartPeriod);
		resultMap.put("paramIEndPeriod", paramIEndPeriod);
		resultMap.put("paramIStartDate", paramIStartDate);
		resultMap.put("paramIEndDate", paramIEndDate);

		return resultMap;
	}

	/**
	 * @方法功能说明：判断是否跨初始日期
	 * @修改记录：
	 * @param paramList
	 * @return boolean
	 */
	public boolean checkPeriod(List<Map> paramList) {
		// The first map gives the query start and the last map the query end; a null or empty list
		// means the range does not cross the initial date.
		boolean flag = false;
		if (paramList == null || paramList.size() == 0) {
			return false;
		}
		Map<String, String> paramMapS = paramList.get(0);
		// Year comes from iStartYear when present, otherwise iRptYear; maps from getListByYear
		// carry only iRptYear, and a missing period key makes parseInt throw.
		String iYearS = paramMapS.get("iStartYear") == null ? paramMapS.get(
				"iRptYear").toString() : paramMapS.get("iStartYear")
				.toString();
		int iYearParamS = Integer.parseInt(iYearS);
		int iStartPeriodParam = Integer.parseInt(paramMapS.get("iStartPeriod"));

		Map<String, String> paramMapE = paramList
				.get(paramList.size() - 1);
		String iYearE = paramMapE.get("iStartYear") == null ? paramMapE.get(
				"iRptYear").toString() : paramMapE.get("iStartYear")
				.toString();
		int iYearParamE = Integer.parseInt(iYearE);
		int iEndPeriodParamE = Integer.parseInt(paramMapE.get("iEndPeriod"));
		
		// Worked cases with initYear 2024 and initMonth 4 (so initMonth - 1 = 3), all within 2024:
		// periods 2 to 2 give true (start below 3 and not 1); 3 to 3 give true (the 2.2.3 case); 1
		// to 5 give false. A start year before 2024 with an end year of 2025 gives false. With
		// initYear 0 from a failed constructor, any positive start year falls to case 3 and gives
		// false.
		if (iYearParamS < this.initYear) { //1.查询开始年度小于初始化年度
			if (iYearParamE < this.initYear) {//1.1.查询结束年度小于初始化年度
				flag = true;
			} else if (iYearParamE == this.initYear) {//1.2.查询结束年度等于初始化年度
				if (iEndPeriodParamE < this.initMonth - 1) {
					flag = true;
				}
			} else {//1.3.查询结束年度大于初始化年度
				flag = false;
			}
		} else if (iYearParamS == this.initYear) {//2.查询开始年度等于初始化年度
			if (iYearParamE < this.initYear) {//2.1.查询结束年度小于初始化年度
				flag = true;
			} else if (iYearParamE == this.initYear) {//2.2.查询结束年度等于初始化年度
				if (iStartPeriodParam < this.initMonth - 1 && iStartPeriodParam != 1) {//2.2.1.查询开始期间小于初始化期间且不为1
					flag = true;
				} else if (iEndPeriodParamE < this.initMonth - 1) {//2.2.2.查询结束期间小于初始化期间
					flag = true;
				} else if (iStartPeriodParam == iEndPeriodParamE && iEndPeriodParamE == this.initMonth - 1) {//2.2.3.期间参数并且等于初始化期间
					flag = true;
				}
			} else {//2.3.查询结束年度大于初始化年度
				flag = false;
			}
		} else {//3.查询开始年度大于初始化年度
			flag = false;
		}
		return flag;
	}

	/**
	 * 复制报表参数
	 * @param params
	 */
	public ReportParams cloneReportParams(ReportParams params){
		// Only the fields set below reach the new object; any other ReportParams field keeps
		// whatever the no-argument constructor gives it.
		ReportParams param = new ReportParams();
		param.setAccountid(params.getAccountid());
		param.setBdataconvert(params.getBdataconvert());
		param.setBdecimaldigit(params.getBdecimaldigit());
		param.setBincludevoucher(params.getBincludevoucher());
		param.setCcurrencyid(params.getCcurrencyid());
		param.setCinquiremode(params.getCinquiremode());
		param.setCopersym(params.getCopersym());
		param.setDefinedParam(params.getDefinedParam());
		param.setDenddate(params.getDenddate());
		param.setDstartdate(params.getDstartdate());
		param.setIconvertratio(params.getIconvertratio());
		param.setIdecimaldigit(params.getIdecimaldigit());
		param.setIendperiod(params.getIendperiod());
		param.setIrptyear(params.getIrptyear());
		param.setIstartperiod(params.getIstartperiod());
		return param;
	}
	/**
	 * @方法功能说明：生成账户相关的Sql参数
	 * @修改记录：修改账务表为凭证表和辅助项条件
	 * @param acct
	 * @param params
	 * @return Map
	 */
	public Map<String, String> getAcctParamMap(Acct acct,
			ReportParams params) {
		// The service is chosen by the params argument, which may be a different object from
		// this.params.
		DbSvr db = DbSvr.getDbService(params.getAccountid());
		Map<String, String> rtnMap = new HashMap<String, String>();

		// cMode is read once, so a switch to "M" made below does not change which branches this
		// call takes; it only affects later readers of the same params object.
		String cMode = params.getCinquiremode(); // 查询模式 M-月份 D-日期

		// 处理账户中的iRptYear

		String rtnYear;
		String inputYear = acct.getIRptYear();

		// As in getPeriodParam, a positive account year is used literally here.
		if (inputYear.equals("0")) {
			rtnYear = params.getIrptyear();
		} else if (Integer.parseInt(inputYear) < 0) {
			rtnYear = String.valueOf(Integer.parseInt(params.getIrptyear())
					+ Integer.parseInt(inputYear));
		} else {
			rtnYear = inputYear;
		}

		// 输入参数，年度，开始期间，结束期间都有可能不同
		// 开始期间的表达有：凭证月份、会计月份、具体日期
		// 如果输入期间，只能归属到凭证月份的条件
		String rtnStartPeriod, rtnStartDate;
		//取账户期间参数
		String inputStartPeriod = acct.getIStartPeriod();

		// 处理账户中的iStartPeriod
		if (inputStartPeriod.equals("0")) { // ST
			// 期间取输入值，日期取期间起日
			rtnStartPeriod = params.getIstartperiod();
			if (cMode.equals("M")) {
				rtnStartDate = ReportUtil
						.getPeriodFirstDay(rtnYear, rtnStartPeriod, db);
			} else { //如果是日期查询模式，日期参数取值
				// In date mode the account year shifts the report date by rewriting its first four
				// characters: "2024-03-15" with year -1 becomes "2023-03-15", and with year 2022
				// becomes "2022-03-15".
				rtnStartDate = params.getDstartdate();
				// 账户年度不为0时，按账户年度调整起始日期
				if (!inputYear.equals("0")) {
					if (Integer.parseInt(inputYear) < 0) {
						rtnStartDate = String.valueOf(Integer
								.parseInt(rtnStartDate.substring(0, 4))
								+ Integer.parseInt(inputYear))
								+ rtnStartDate.substring(4);
					} else {
						rtnStartDate = inputYear + rtnStartDate.substring(4);
					}
				}
				// 需要判断参数期间是否包含初始化期间,包含则改变本次查询为期间查询而不取期初
				if ((this.initYear == this.curYear && this.curMonth != 1) || (this.initYear != this.curYear)) {
					String startDate = params.getDstartdate();
					String period = ReportUtil.getPeriodFromDate(startDate, db);
					// The period is looked up from the unshifted report start date; when it is
					// period 1 of the initial year and initialisation was not in month 1, params
					// switches to month mode with start period 1, while rtnStartDate keeps the
					// date already computed.
					if (period.equals("1") && Integer.parseInt(rtnYear) == this.initYear && this.initMonth != 1) {
						params.setCinquiremode("M");
						rtnStartPeriod = "1";
					}
				}
			}
		} else { //账户期间参数有值，拆分期间
			// 根据输入的日期，需要判断是否进行期间的转换
			if (inputStartPeriod.indexOf(".") > 0) { //处理输入具体日期
				rtnStartPeriod = getPeriodFromInputDate(rtnYear,
						inputStartPeriod);
			} else if (Integer.parseInt(inputStartPeriod) < 0) {
				// A negative offset also records iStartYear, which may be earlier than rtnYear;
				// later code and getAcctParamList prefer it over iRptYear.
				Map map = getPeriod(Integer.parseInt(rtnYear), Integer
						.parseInt(params.getIstartperiod()), Integer
						.parseInt(inputStartPeriod));
				rtnStartPeriod = map.get("month").toString();
				rtnMap.put("iStartYear", map.get("year").toString());
			} else {
				rtnStartPeriod = inputStartPeriod;
			}
			if (cMode.equals("M")) {
				String iStartYear = rtnMap.get("iStartYear") == null ? rtnYear
						: rtnMap.get("iStartYear");
				rtnStartDate = ReportUtil.getPeriodFirstDay(iStartYear,
						rtnStartPeriod, db);
			} else { //日期查询模式，日期改变
				// 需要判断参数期间是否包含初始化期间,包含则改变本次查询为期间查询而不取期初
				if (((this.initYear == this.curYear && this.curMonth != 1) || (this.initYear != this.curYear))
						&& ((inputStartPeriod.startsWith("1") && Double.parseDouble(inputStartPeriod) < 10) || inputStartPeriod.startsWith("01"))
						&& this.initMonth != 1) {
					params.setCinquiremode("M");
					rtnStartPeriod = "1";
				}
				if (inputStartPeriod.indexOf(".") > 0) { //具体日期处理
					// A month.day input becomes the date itself: year 2024 and "3.5" give
					// "2024-03-05".
					rtnStartDate = rtnYear + "-"
							+ formatInputDate(inputStartPeriod);
				} else {
					String iStartYear = rtnMap.get("iStartYear") == null ? rtnYear
							: rtnMap.get("iStartYear");
					rtnStartDate = ReportUtil.getPeriodFirstDay(iStartYear,
							rtnStartPeriod, db);
				}
			}
		}

		String rtnEndPeriod, rtnEndDate;
		//**取账户结束期间参数
		String inputEndPeriod = acct.getIEndPeriod();
		// The end side mirrors the start side, with last days instead of first days and the report
		// end date in date mode.
		if (inputEndPeriod.equals("0")) { // END
			rtnEndPeriod = params.getIendperiod();
			if (cMode.equals("M")) {
				rtnEndDate = ReportUtil
						.getPeriodLastDay(rtnYear, rtnEndPeriod, db);
			} else {
				rtnEndDate = params.getDenddate();
				// 年不为0
				if (!inputYear.equals("0")) {
					if (Integer.parseInt(inputYear) < 0) {
						rtnEndDate = String.valueOf(Integer.parseInt(rtnEndDate.substring(0, 4))
								+ Integer.parseInt(inputYear))
								+ rtnEndDate.substring(4);
					} else {
						rtnEndDate = inputYear + rtnEndDate.substring(4);
					}
				}
				// 需要判断参数期间是否包含初始化期间
				if ((this.initYear == this.curYear && this.curMonth != 1) || (this.initYear != this.curYear)) {
					String endDate = params.getDenddate();
					String period = ReportUtil.getPeriodFromDate(endDate, db);
					if (period.equals("1") && Integer.parseInt(rtnYear) == this.initYear && this.initMonth != 1) {
						params.setCinquiremode("M");
						rtnEndPeriod = "1";
					}
				}
			}
		} else {
			if (inputEndPeriod.indexOf(".") > 0) { //具体日期改变
				rtnEndPeriod = this
						.getPeriodFromInputDate(rtnYear, inputEndPeriod);
			} else if (Integer.parseInt(inputEndPeriod) < 0) {
				// A negative end offset records iEndYear in the result map.
				Map map = getPeriod(Integer.parseInt(rtnYear), Integer
						.parseInt(params.getIendperiod()), Integer
						.parseInt(inputEndPeriod));
				rtnEndPeriod = map.get("month").toString();
				rtnMap.put("iEndYear", map.get("year").toString());
			} else {
				rtnEndPeriod = inputEndPeriod;
			}

			if (cMode.equals("M")) {
				String iEndYear = rtnMap.get("iEndYear") == null ? rtnYear
						: rtnMap.get("iEndYear");
				rtnEndDate = ReportUtil.getPeriodLastDay(iEndYear,
						rtnEndPeriod, db);
			} else {
				// 需要判断参数期间是否包含初始化期间
				if (((this.initYear == this.curYear && this.curMonth != 1) || (this.initYear != this.curYear))
						&& ((inputEndPeriod.startsWith("1") && Double.parseDouble(inputEndPeriod) < 10) || inputEndPeriod
								.startsWith("01")) && this.initMonth != 1) {
					params.setCinquiremode("M");
					rtnEndPeriod = "1";
				}
				if (inputEndPeriod.indexOf(".") > 0) {
					rtnEndDate = rtnYear + "-"
							+ formatInputDate(inputEndPeriod);
				} else {
					String iEndYear = rtnMap.get("iEndYear") == null ? rtnYear
							: rtnMap.get("iEndYear");
					rtnEndDate = ReportUtil.getPeriodLastDay(iEndYear,
							rtnEndPeriod, db);
				}
			}
		}

		// iStartYear and iEndYear appear in the result only when a negative offset was resolved;
		// dYearStartDate is the first day of period 1 of rtnYear.
		rtnMap.put("iRptYear", rtnYear);
		rtnMap.put("iStartPeriod", rtnStartPeriod);
		rtnMap.put("iEndPeriod", rtnEndPeriod);
		rtnMap.put("dStartDate", rtnStartDate);
		rtnMap.put("dEndDate", rtnEndDate);
		rtnMap.put("dYearStartDate", ReportUtil
				.getPeriodFirstDay(rtnYear, "1", db));

		return rtnMap;
	}

	/**
	 * @throws ParseException
	 * @方法功能说明： 如果起始年度是不同年，需要生成多条记录,按年度分割参数记录
	 * @参数：@param acct
	 * @参数：@param params
	 * @参数：@return
	 * @return：List<Map>
	 */
	public List<Map> getAcctParamList(Acct acct, ReportParams params)
			throws ParseException {
		List<Map> list = new ArrayList();
		// This may switch params to month mode as a side effect.
		Map map = getAcctParamMap(acct, params);
		String iRptYear = map.get("iRptYear").toString();
		// Without an offset both years fall back to iRptYear, so the single-year branch is taken.
		String iStartYear = map.get("iStartYear")==null?iRptYear:map.get("iStartYear").toString();
		String iEndYear = map.get("iEndYear")==null?iRptYear:map.get("iEndYear").toString();
		String iStartPeriod = map.get("iStartPeriod").toString();
		String iEndPeriod = map.get("iEndPeriod").toString();
		// Years are compared as strings, which matches numeric order for four-digit years.
		// Example: start 2023 period 11, end 2024 period 2 goes to getListByYear and yields two
		// maps.
		if (iStartYear.compareTo(iEndYear) < 0) {
			list = getListByYear(iStartYear, iStartPeriod, iEndYear, iEndPeriod);
		} else {
			// In the single-map case, a start offset that moved the start year (for example into
			// the previous year while the end stayed put) makes that year the map's iRptYear.
			if (!iRptYear.equals(iStartYear)) {
				map.put("iRptYear", iStartYear);
			}
			list.add(map);
		}
		return list;
	}

	/**
	 * @方法功能说明：按跨度年度拆分成多个记录
	 * @参数：@param iStartYear
	 * @参数：@param iStartPeriod
	 * @参数：@param iEndYear
	 * @参数：@param iEndPeriod
	 * @参数：@return
	 * @return：List<Map>
	 */
	public List<Map> getListByYear(String iStartYear, String iStartPeriod,
			String iEndYear, String iEndPeriod) {
		// Expects start year below end year, as getAcctParamList guarantees; with equal years it
		// would still emit two maps for the same year. Each year is assumed to run from period 1
		// to 12.
		DbSvr db = DbSvr.getDbService(params.getAccountid());
		List<Map> list = new ArrayList();
		int start = Integer.valueOf(iStartYear);
		int end = Integer.valueOf(iEndYear);
		// Worked split: 2022 period 5 to 2024 period 3 gives 2022 periods 5–12, 2023 periods 1–12,
		// 2024 periods 1–3. Each map carries its own dates and year start date, but none carries
		// iStartYear or iEndYear.
		Map map = new HashMap();
		
		map.put("iRptYear", String.valueOf(start));
		map.put("iStartPeriod", iStartPeriod);
		map.put("iEndPeriod", "12");
		map.put("dStartDate", ReportUtil
				.getPeriodFirstDay(iStartYear, iStartPeriod, db));
		map.put("dEndDate", ReportUtil
				.getPeriodLastDay(iStartYear, "12", db));
		map.put("dYearStartDate",ReportUtil
				.getPeriodFirstDay(iStartYear, "1", db));
		list.add(map);

		for (int i = start + 1; i < end; i++) {
			map = new HashMap();
			map.put("iRptYear", String.valueOf(i));
			map.put("iStartPeriod", "1");
			map.put("iEndPeriod", "12");
			map.put("dStartDate", ReportUtil.getPeriodFirstDay(String.valueOf(i),
					"1", db));
			map
					.put("dEndDate", ReportUtil.getPeriodLastDay(String.valueOf(i),
							"12", db));
			map.put("dYearStartDate",ReportUtil.getPeriodFirstDay(String.valueOf(i),
					"1", db));
			list.add(map);
		}

		map = new HashMap();
		map.put("iRptYear", iEndYear);
		map.put("iStartPeriod", "1");
		map.put("iEndPeriod", iEndPeriod);
		map
				.put("dStartDate", ReportUtil.getPeriodFirstDay(iEndYear,
						"1", db));
		map.put("dEndDate", ReportUtil.getPeriodLastDay(iEndYear, iEndPeriod,
				db));
		map.put("dYearStartDate",ReportUtil.getPeriodFirstDay(iEndYear,
				"1", db));
		list.add(map);
		return list;
	}

	/**
	 * @方法功能说明：根据会计科目参数从报表公式引擎中取对应的SQL标识ID
	 * @修改记录：
	 * @param acct
	 * @return String
	 */
	public String getAcctSqlId(Acct acct) {
		// The id is three parts joined by dots. Example: no assist items, mode "D",
		// bincludevoucher "1" gives "NFZHS.RQ.INCLD". Only the first account decides the assist
		// part, and an empty account list makes get(0) throw.
		String sqlid = "";
		ArrayList<AccountParam> accountList = acct.getAccountParam();
		String cMode = params.getCinquiremode(); // 查询模式 M-月份 D-日期

		if ((accountList.get(0)).getAssiParamList() == null
				|| (accountList.get(0)).getAssiParamList().size() == 0) {
			sqlid = "NFZHS";
		} else {
			sqlid = "FZHS";
		}

		// Reads this.params, so a mode switch made by getAcctParamMap on a different ReportParams
		// object does not change the id.
		if (cMode.equals("M")) {
			sqlid = sqlid + ".QJ";
		} else {
			sqlid = sqlid + ".RQ";
		}
		
		if ("0".equals(params.getBincludevoucher())) {
			sqlid = sqlid + ".NINCLD";
		} else {
			sqlid = sqlid + ".INCLD";
		}
		
		return sqlid;
	}

	/**
	 * @方法功能说明：取一个账户的参数 <br>
	 * 有辅助项的为科目辅助混合公式
	 * @修改记录：
	 * @param acct
	 *            账户
	 * @param sqlParamMap
	 *            装有SQL参数的map
	 * @throws Exception
	 *             void
	 */
	public void insertQcQmCodeParam(Acct acct, Map sqlParamMap)
			throws Exception {
		// A null assist list takes the plain branch, while an empty list takes the assist branch,
		// where getAssistSql returns "" for it; cFullCode is built the same way in both branches.
		ArrayList<AccountParam> accountList = acct.getAccountParam();
		String accountId = StringUtils.isBlank(params.getAccountid()) ? null
				: params.getAccountid();
		if ((accountList.get(0)).getAssiParamList() == null) {
			sqlParamMap.put("cCode", this.getCodeSql(accountList));
			sqlParamMap.put("cFullCode", this.getQcQmFullCodeSql(accountList, accountId));
		} else {
			sqlParamMap.put("cCode", getCodeAssistSql(accountList, accountId));
			sqlParamMap.put("cFullCode", this.getQcQmFullCodeSql(accountList, accountId));
		}
	}
	
	/**
	 * 科目期初期末公式cFullCode处理方式
	 */
	public String getQcQmFullCodeSql(List<AccountParam> accountList, String accountId) throws Exception{
		if (accountList == null || accountList.isEmpty()) {
			return "";
		}
		StringBuffer codeBuf = new StringBuffer("");
		// Each OR group requires the full-code prefix and a matching a2.cCode together. The
		// opening group uses the first account, and the loop adds one group for every account,
		// including the first again.
		codeBuf.append(" and ((a.cFullCode like '").append(escapeLiteral(accountList.get(0).getCFullCode())).append("%' ")
			   .append(" and a2.cCode = '").append(escapeLiteral(accountList.get(0).getCode())).append("') ");
		for (AccountParam accountParam : accountList) {
			codeBuf.append(" or (a.cFullCode like '").append(escapeLiteral(accountParam.getCFullCode())).append("%' ")
			.append(" and a2.cCode = '").append(escapeLiteral(accountParam.getCode())).append("') ");
		}
		codeBuf.append(")");
		// Assist conditions come only from the first account and follow the closing parenthesis,
		// so they apply to all the OR groups.
		codeBuf.append(getAssistSql(accountList.get(0).getCode(), accountList.get(0).getAssiParamList(), accountId));
		return codeBuf.toString();
	}
	
	/**
	 * @方法功能说明：取一个账户的参数 <br>
	 * 注：有辅助项的不支持带*号的科目代码,例如：102*
	 * @参数：@param acct 账户
	 * 		@param sqlParamMap 装有SQL参数的map
	 * void
	 */
	public void initCodeParam1(Acct acct, Map sqlParamMap) throws Exception {
		// The default service stands in when none exists for the account id, and the assist cache
		// is filled for it before any SQL is built.
		DbSvr dbSvr = DbSvr.getDbService(params.getAccountid());
		if (dbSvr == null) {
			dbSvr = DbSvr.getDbService(null);
		}
		initAssistThread(dbSvr);
		sqlParamMap.put("cCode", this.getCodeSql(acct.getAccountParam()));
		sqlParamMap.put("cFullCode", this.getFullCodeSql(acct.getAccountParam(),
				StringUtils.isBlank(params.getAccountid()) ? null : params.getAccountid()));
	}
	
	/**
	 * @方法功能说明：取一个账户的参数 <br>
	 * 注：直接生成在凭证表的cAcctCode,cfullcode和Assist_%(辅助名称)这样的参数
	 * @参数：@param acct 账户
	 * 		@param sqlParamMap 装有SQL参数的map
	 * void
	 */
	public void initCodeParam(Acct acct, Map sqlParamMap) throws Exception {
		// Builds four keys: assistCode (range conditions), groupCode (a comma-led list of the
		// assist code fields), and cAcctCode and cfullcode for the voucher table, the last one
		// with that lower-case key.
		DbSvr dbSvr = DbSvr.getDbService(params.getAccountid());
		if (dbSvr == null) {
			dbSvr = DbSvr.getDbService(null);
		}
		initAssistThread(dbSvr);
		String name = null, start = null, end = null;
		String field;
		StringBuffer assistBuf = new StringBuffer("");
		StringBuffer groupCode = new StringBuffer("");
		// Reads the first account's assist list only; a null list throws here.
		for(AssistantParam param : acct.getAccountParam().get(0).getAssiParamList()){
			name = param.getName();
			start = param.getStart();
			end = param.getEnd();
			
			// The assist name must exist in the cache for this data source, otherwise a
			// ParseException names the missing assist item.
			field = assistThread.get().get(dbSvr.getDsId()).get(name);
			if(field == null || "".equals(field)){
				throw new ParseException("不存在" + name + "辅助核算");
			}
			// Replacing "GUID" with "Code" compares the code column instead of the id column, for
			// example "cDeptGUID" becomes "cDeptCode".
			field = field.replaceAll("GUID", "Code");
			// Every assist field is added to groupCode, even one with no range below, for example
			// ",cDeptCode,cPersonCode".
			groupCode.append("," + field);
			// Range rules: both ends empty means no condition; equal ends give "="; an empty end
			// gives ">= start"; anything else gives BETWEEN, including an empty start with a set
			// end. A null start throws.
			if(start.equals("") && end.equals("")){
				continue;
			}
			else if(start.equals(end)){
				assistBuf.append(" and ").append(field).append(" ='")
				.append(escapeLiteral(start)).append("' ");
			}else if (end.equals("")) {
				assistBuf.append(" and ").append(field).append(" >='")
						.append(escapeLiteral(start)).append("' ");
			} else {
				assistBuf.append(" and ").append(field).append(" between '")
						.append(escapeLiteral(start)).append("' and '").append(escapeLiteral(end)).append(
								"' ");
			}
		}
		
		sqlParamMap.put("assistCode", assistBuf == null ? "" : assistBuf.toString());
		sqlParamMap.put("cAcctCode", this.getcAcctCodeParam(acct.getAccountParam()));
		sqlParamMap.put("cfullcode", this.getFullcAcctCodeParam(acct.getAccountParam()));
		sqlParamMap.put("groupCode", groupCode == null?"":groupCode.toString());
	}
	
	/**
	 * 取科目的where条件（只适用凭证表）
	 */
	public String getcAcctCodeParam(List<AccountParam> accountList)
	throws Exception {
		if (accountList == null || accountList.isEmpty()) {
			return "";
		}
		StringBuffer codeBuf = new StringBuffer("");
		// The result begins with a bare quoted literal rather than a whole condition: codes 1001
		// and 1002 give "'1001' or ab.cAcctCode ='1002' ".
		for (int i = 0; i < accountList.size(); i++) {
			AccountParam ap = accountList.get(i);
			String cCode = ap.getCode();
			if (i == 0) {
				codeBuf.append("'").append(escapeLiteral(cCode)).append("'");
			} else {
				codeBuf.append(" or ")
				.append("ab.cAcctCode ='")
				.append(escapeLiteral(cCode)).append("' ");
			}
		}
		return codeBuf.toString();
	}
	
	
	/**
	 * 取科目的全码where条件（只适用凭证表）
	 */
	public String getFullcAcctCodeParam(List<AccountParam> accountList)
	throws Exception {
		if (accountList == null || accountList.isEmpty()) {
			return "";
		}
		AccountParam ap = accountList.get(0);
		// Likewise it begins with a bare LIKE pattern: "'1001%'  or a.cFullCode like '1002%'  ".
		StringBuffer codeBuf = new StringBuffer("'");
		codeBuf.append(escapeLiteral(ap.getCFullCode())).append("%' ");
		for(int i = 1 ; i < accountList.size() ; i++){
			ap = accountList.get(i);
			codeBuf.append(" or a.cFullCode like '")
			.append(escapeLiteral(ap.getCFullCode()))
			.append("%'  ");
		}
		return codeBuf.toString();
	}
	
	/**
	 * @方法功能说明：取一个账户的参数
	 * @修改记录：
	 * @param acct
	 *            账户
	 * @param sqlParamMap
	 *            装有SQL参数的map
	 * @throws Exception
	 *             void
	 */
	public void insertCodeParam(Acct acct, Map sqlParamMap) throws Exception {
		// A null assist list uses the plain code and full-code builders; any non-null list, even
		// an empty one, uses the assist builders.
		ArrayList<AccountParam> accountList = acct.getAccountParam();
		String accountId = StringUtils.isBlank(params.getAccountid()) ? null
				: params.getAccountid();
		if ((accountList.get(0)).getAssiParamList() == null) {
			sqlParamMap.put("cCode", this.getCodeSql(accountList));
			sqlParamMap.put("cFullCode", this.getFullCodeSql(accountList, accountId));
		} else {
			sqlParamMap.put("cCode", getCodeAssistSql(accountList, accountId));
			sqlParamMap.put("cFullCode", this.getFullCodeAssistSql(accountList, accountId));
		}
	}

	/**
	 * @方法功能说明：执行公式类型，并动态计算模板中的变量
	 * @修改记录：
	 * @param acctType
	 * @param sqlid
	 * @param sqlParam
	 * @return BigDecimal
	 */
	public BigDecimal execute(Map acctType, String sqlid, Map sqlParam) {
		// acctType maps the sqlid to its list of templates; a missing sqlid gives null here and
		// the loop throws. With an empty list the sum stays 0.
		ArrayList<String> sqlList = (ArrayList<String>) acctType.get(sqlid);
		// The pattern also matches "{}", which resolves to the empty name and, unless a value is
		// stored under "", to "". Values must be Strings or the cast fails.
		Pattern p = Pattern.compile("\\{\\w*\\}");
		BigDecimal sum = new BigDecimal("0");
		for (String sql : sqlList) {
			Matcher m = p.matcher(sql);
			StringBuffer sb = new StringBuffer("");
			while (m.find()) {
				// Each {name} placeholder is replaced by its value, or by "" when the value is
				// absent. The values are quoted for appendReplacement, so "$" and "\" are taken
				// literally.
				String paramName = sql.substring(m.start() + 1, m.end() - 1);
				m.appendReplacement(sb, sqlParam.get(paramName) == null ? ""
						: Matcher.quoteReplacement((String) sqlParam.get(paramName)));
			}
			m.appendTail(sb);
			log.debug(sb.toString());
			// The service is looked up for each template; if the lookup throws, the default
			// service runs the query instead.
			DbSvr  dbSvr;
			try {
				dbSvr = DbSvr.getDbService(
						this.params.getAccountid());
			} catch (Exception e) {
				e.printStackTrace();
				dbSvr = DbSvr.getDbService(null);
			}
			BigDecimal result = (BigDecimal) dbSvr.getNumberResult(sb
					.toString(), null);
			// A null result, such as a query that returns no value, adds nothing to the sum.
			if (result != null) {
				sum = sum.add(result);
			}
		}
		return sum;
	}

	/**
	 * @方法功能说明：取系统定义的数据的数据库
	 * @修改记录：
	 * @return DbSvr
	 */
	public DbSvr getDbSvr() {
		// Same fallback as in execute: an exception from the account lookup yields the default
		// service.
		DbSvr dbSvr;
		try {
			dbSvr = DbSvr.getDbService(this.params.getAccountid());
		} catch (Exception e) {
			e.printStackTrace();
			dbSvr = DbSvr.getDbService(null);
		}
		return dbSvr;
	}

	/**
	 * @方法功能说明：取科目的用于SQL中的where条件
	 * @修改记录：
	 * @param accountList
	 *            公式中的科目
	 * @return String
	 */
	public String getCodeSql(List<AccountParam> accountList) {
		if (accountList == null || accountList.isEmpty()) {
			return "";
		}
		// Codes 1001 and 1002 give " and (a.cCode='1001'  or a.cCode='1002' )"; every code is
		// quote-escaped first.
		StringBuffer codeBuf = new StringBuffer("");
		AccountParam ap = accountList.get(0);
		String cCode = ap.getCode();
		codeBuf.append(" and (a.cCode='").append(escapeLiteral(cCode)).append("' ");
		for (int index = 1; index < accountList.size(); index++) {
			ap = accountList.get(index);
			cCode = ap.getCode();
			codeBuf.append(" or a.cCode='").append(escapeLiteral(cCode)).append("' ");
		}
		codeBuf.append(")");
		return codeBuf.toString();
	}
	/**
	 * 科目cCode="1001" and ... 和科目的关联表达式
	 */
	public String getCodeSql(String cCode, String assistSql) {
		// assistSql is appended as given, so it must already be a ready-made condition string.
		StringBuffer codeBuf = new StringBuffer("");
		codeBuf.append(" and a.cCode='").append(escapeLiteral(cCode)).append("' ");
		codeBuf.append(assistSql);
		return codeBuf.toString();
	}
	
	/**
	 * @方法功能说明：取科目的用于SQL中的where条件
	 * @修改记录：
	 * @param accountList
	 *            公式中的科目
	 * @return String
	 */
	public String getFullCodeSql(List<AccountParam> accountList, String accountId) throws Exception {
		if (accountList == null || accountList.isEmpty()) {
			return "";
		}
		StringBuffer codeBuf = new StringBuffer("");
		// Like getQcQmFullCodeSql, the loop starts at the first account, so its prefix appears in
		// two OR terms without changing what matches.
		codeBuf.append(" and (a.cFullCode like '").append(escapeLiteral(accountList.get(0).getCFullCode())).append("%' ");
		for (AccountParam accountParam : accountList) {
			codeBuf.append(" or a.cFullCode like '").append(escapeLiteral(accountParam.getCFullCode())).append("%' ");
		}
		codeBuf.append(")");
		codeBuf.append(getAssistSql(accountList.get(0).getCode(), accountList.get(0).getAssiParamList(), accountId));
		return codeBuf.toString();
	}
	/**
	 * 科目cfullcode like xxx% 和科目的关联表达式
	 * @param ap
	 * @param assistCode
	 * @return
	 * @throws ParseException String
	 */
	public String getFullCodeSql(AccountParam ap, String assistCode) throws ParseException {
		StringBuffer codeBuf = new StringBuffer("");
		// The prefix is closed in its own parentheses before assistCode is appended as given.
		codeBuf.append(" and (a.cFullCode like '").append(escapeLiteral(ap.getCFullCode())).append("%') ");
		codeBuf.append(assistCode);
		return codeBuf.toString();
	}
	
	/**
	 * @方法功能说明：取科目的用于SQL中的where条件
	 * @参数：@param accountList
	 * @参数：@return
	 * @参数：@throws Exception
	 * @return：String
	 */
	public String getFullCodeAssistSql(List<AccountParam> accountList, String accountId) throws Exception {
		if (accountList == null || accountList.isEmpty()) {
			return "";
		}
		AccountParam ap = accountList.get(0);
		StringBuffer codeBuf = new StringBuffer("");
		codeBuf.append(" and (a.cFullCode like '").append(escapeLiteral(ap.getCFullCode())).append("%' ");
		// Unlike getFullCodeSql, the loop starts at the second account, so each prefix appears
		// once.
		for(int i = 1 ; i < accountList.size() ; i++){
			ap = accountList.get(i);
			codeBuf.append(" or a.cFullCode like '")
			.append(escapeLiteral(ap.getCFullCode()))
			.append("%'  ");
		}
		codeBuf.append(")");
		codeBuf.append(getAssistSql(accountList.get(0).getCode(), accountList.get(0).getAssiParamList(), accountId));
		return codeBuf.toString();
	}

	/**
	 * @方法功能说明：取科目的用于SQL中的where条件
	 * @修改记录：
	 * @param accountList
	 * @return String
	 */
	public String getCodeAssistSql(List<AccountParam> accountList, String accountId) throws Exception {
		if (accountList == null || accountList.isEmpty()) {
			return "";
		}
		StringBuffer codeBuf = new StringBuffer("");
		StringBuffer assistBuf = new StringBuffer("");
		
		// The closing parenthesis goes on the last code, or on the first when the list has one
		// entry. Codes 1001 and 1002 give "and (a.cCode='1001'  or a.cCode='1002') ". Assist
		// conditions come from the first account only and go after the parenthesis.
		for (int i = 0; i < accountList.size(); i++) {
			AccountParam ap = accountList.get(i);
			String cCode = ap.getCode();
			if (i == 0) {
				codeBuf.append("and (a.cCode='").append(escapeLiteral(cCode)).append("' ");
				assistBuf.append(getAssistSql(cCode, ap.getAssiParamList(), accountId));
				if(i == accountList.size() -1){
					codeBuf.append(")");
				}
			} else if (i == accountList.size() - 1) {
				codeBuf.append(" or a.cCode='").append(escapeLiteral(cCode)).append("') ");
			} else {
				codeBuf.append(" or a.cCode='").append(escapeLiteral(cCode)).append("' ");
			}
		}
		codeBuf.append(assistBuf.toString());
		return codeBuf.toString();
	}

	/**
	 * @方法功能说明：取辅助核算条件的SQL
	 * @修改记录：
	 * @param cCode
	 * @param assistList
	 * @return String
	 * @throws Exception 
	 */
	public String getAssistSql(String cCode, List<AssistantParam> assistList, String accountId) throws Exception {
		// Null or empty assist lists add no condition and touch neither the database nor the
		// cache.
		if (assistList == null || assistList.isEmpty()){
			return "";
		}
		// The cache key is the data-source id of the service for this.params' account id, not the
		// accountId argument.
		DbSvr dbSvr = DbSvr.getDbService(params.getAccountid());
		initAssistThread(dbSvr);
		StringBuffer assistBuf = new StringBuffer("");
		String name, start, end;
		String field;
		for(AssistantParam param : assistList){
			name = param.getName();
			start = param.getStart();
			end = param.getEnd();
			
			field = assistThread.get().get(dbSvr.getDsId()).get(name);
			if(field == null || "".equals(field)){
				// Same rules as initCodeParam, but the error message also names the account code.
				throw new ParseException(cCode + "不存在" + name + "辅助核算");
			}
			field = field.replaceAll("GUID", "Code");
			if(start.equals("") && end.equals("")){
				continue;
			}
			else if(start.equals(end)){
				assistBuf.append(" and ").append(field).append(" ='")
				.append(escapeLiteral(start)).append("' ");
			}else if (end.equals("")) {
				assistBuf.append(" and ").append(field).append(" >='")
						.append(escapeLiteral(start)).append("' ");
			} else {
				assistBuf.append(" and ").append(field).append(" between '")
						.append(escapeLiteral(start)).append("' and '").append(escapeLiteral(end)).append(
								"' ");
			}
		}
		return assistBuf.toString();
	}
	
	/**
	 *辅助核算参数先从线程里取，没有时取数据库且转换称map
	 */
	@SuppressWarnings("unchecked")
	private void initAssistThread(DbSvr dbSvr){
		// Fills the cache for one data source on the current thread; later calls for the same
		// source reuse it.
		if (dbSvr == null) {
			dbSvr = DbSvr.getDbService(null);
		}
		String acctId = dbSvr.getDsId();
		Map<String, Map<String, String>> threadMap = assistThread.get();
		// A missing or empty outer map is replaced with a new one, which is set on the thread once
		// an entry is added below.
		if (threadMap == null || threadMap.size() == 0) {
			threadMap = new HashMap<String, Map<String,String>>();
		}
		Map<String, String> assistMap = threadMap.get(acctId);
		// Queries only when this source has no cached entries, so a GL_AcctItemType with no rows
		// is queried again on every call.
		if(assistMap == null || assistMap.size() == 0){
			assistMap =  new HashMap<String, String>();
			String sql = "select cIDFieldName,cName from GL_AcctItemType";
			List<Map> list = dbSvr.getListResult(sql, new Object[]{});
			for(Map map : list){
				// Result columns are read by lower-case key; MapUtils.getString yields null when a
				// key is absent.
				assistMap.put(MapUtils.getString(map, "cname"), MapUtils.getString(map, "cidfieldname"));
			}
			threadMap.put(acctId, assistMap);
			assistThread.set(threadMap);
		}
	}
	/**
	 * @修改记录： 根据输入的日期，通过分析日期，换算报表对应的期间的处理
	 * @param year
	 *            报表年度
	 * @param inputDate
	 *            账户中的输入
	 * @return 对应的账户的期间
	 */
	public String getPeriodFromInputDate(String year, String inputDate) {
		// ("2024", "3.5") gives "2024-03-05", and ReportUtil returns the period containing that
		// date for the account's service.
		String date = year + "-" + formatInputDate(inputDate);
		return ReportUtil.getPeriodFromDate(date, DbSvr.getDbService(params
				.getAccountid()));
	}

	/**
	 * @修改记录： 格式化输入的日期
	 * @param inputDate
	 *            输入12.1的格式
	 * @return
	 */
	public String formatInputDate(String inputDate) {
		// Single digits are zero-padded: "12.1" gives "12-01", "3.5" gives "03-05", and "3"
		// without a dot gives "03". No range is checked.
		int index = inputDate.indexOf(".");
		if (index > 0) {
			String month = inputDate.substring(0, index);
			String day = inputDate.substring(index + 1);
			if (month.length() == 1) {
				month = "0" + month;
			}
			if (day.length() == 1) {
				day = "0" + day;
			}
			return month + "-" + day;
		} else {
			String month = inputDate;
			if (month.length() == 1) {
				month = "0" + month;
			}
			return month;
		}
	}

	/**
	 * @修改记录： 换算负期间的数据
	 * @param year
	 *            报表年度
	 * @param month
	 *            报表期间
	 * @param param
	 *            减去的数据,如-3
	 * @return 换算后的年度期间
	 */
	public Map<String, String> getPeriod(int year, int month, int param) {
		// Only |param| is used, so the shift always goes backwards. Example: year 2024, month 2,
		// param -14 gives remain 2 and yearStep 1; 2 - 2 = 0, so the result is year 2022, month
		// 12. With month 5 and param -3 the result is year 2024, month 2.
		Map<String, String> rtnMap = new HashMap<String, String>();
		int remain = Math.abs(param) % 12;
		int yearStep = Math.abs(param) / 12;
		if (month - remain <= 0) {
			rtnMap.put("year", String.valueOf(year - yearStep - 1));
			rtnMap.put("month", ("" + (12 + month - remain)));
		} else {
			rtnMap.put("year", String.valueOf(year - yearStep));
			rtnMap.put("month", ("" + (month - remain)));
		}
		return rtnMap;
	}

	/**
	 * 将值作为SQL字符串常量内容输出（单引号加倍）
	 */
	private static String escapeLiteral(String value) {
		// Doubles each single quote so the value can sit inside a '...' literal, for example "O'B"
		// becomes "O''B"; null is returned as null.
		return value == null ? null : value.replace("'", "''");
	}

	public static ThreadLocal<Map<String, Map<String, String>>> getAssistThread() {
		return assistThread;
	}

	/**
	 * Replaces the static holder for every thread and instance, so caches held in the old holder
	 * are no longer used.
	 */
	public static void setAssistThread(ThreadLocal<Map<String, Map<String, String>>> assistThread) {
		Caculator.assistThread = assistThread;
	}
}
