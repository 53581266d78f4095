/*
 * Evaluates ACCT report formulas by turning each one into SQL over the general-ledger tables of
 * the default database or of one account set, and returning a number. evaluate is the main entry.
 * It expands an account-code range into one formula per code and sums them. Otherwise it parses
 * the formula with AcctParser and hands the result to a calculator class chosen by the formula
 * type. evaluate1 builds the SQL itself: it resolves periods and dates against the co_sysinit row
 * for 'gl', fills {name} placeholders in template lists taken from the injected type map, runs
 * each statement and adds up the results. The type map and the year, startDate and endDate marker
 * strings are set through the setters and must be in place before either path runs.
 */
package com.meltavan.u3.finance.re.formula.acct;

import com.meltavan.a6.ftc.intax.util.NumberUtil;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.u3.U3C;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.u3.finance.re.ReportParams;
import com.meltavan.u3.finance.re.SqlFormula;
import com.meltavan.u3.finance.re.util.ReportUtil;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Extends SqlFormula. Its fields are only configuration, assigned by the setters at the end; no
 * evaluation method writes them, and each call keeps its working values in a local params map.
 */
public class AcctFormula extends SqlFormula {
	private static final Logger log = Logger.getLogger(AcctFormula.class);

	private List<Map> sqlCaculateParam;

	/**
	 * Keyed by formula type such as QC, JQM or JFS. Each value is another map from a prefix like
	 * NFZHS.QJ.NINCLD to a list of SQL templates. evaluate, evaluate1 and evaluate2Test reject a
	 * type whose entry is missing or empty.
	 */
	private Map type;

	/**
	 * Marker year: when the formula's year equals this string, getIRptYear substitutes the
	 * report's year.
	 */
	private String year;

	/**
	 * Marker period: getIStartPeriod, getOriginalIStartPeriod and getStartDate replace a formula
	 * value equal to it with the start period or start date the user entered in ReportParams.
	 */
	private String startDate;

	/**
	 * Marker period for the end side, used the same way by getIEndPeriod and getEndDate.
	 */
	private String endDate;

	/**
	 * When ReportParams.getBIncludeVoucher() equals this value, the .NINCLD template variant is
	 * chosen; any other value gives .INCLD. It defaults to "0".
	 */
	private String bIncludeVoucher = "0";

	/**
	 * Copies the listed fields into a new ReportParams, so evaluateBasic can move the start period
	 * and start date onto the end values without touching the caller's object. Only the fields set
	 * here are carried over.
	 */
	private ReportParams cloneReportParams(ReportParams reportParams) {
		ReportParams newReportParams = new ReportParams();
		newReportParams.setAccountId(reportParams.getAccountId());
		newReportParams.setBDataConvert(reportParams.getBDataConvert());
		newReportParams.setBDecimalDigit(reportParams.getBDecimalDigit());
		newReportParams.setBIncludeVoucher(reportParams.getBIncludeVoucher());
		newReportParams.setCCurrencyID(reportParams.getCCurrencyID());
		newReportParams.setCInquireMode(reportParams.getCInquireMode());
		newReportParams.setCOperSym(reportParams.getCOperSym());
		newReportParams.setDefinedParam(reportParams.getDefinedParam());
		newReportParams.setDEndDate(reportParams.getDEndDate());
		newReportParams.setDStartDate(reportParams.getDStartDate());
		newReportParams.setIConvertRatio(reportParams.getIConvertRatio());
		newReportParams.setIDecimalDigit(reportParams.getIDecimalDigit());
		newReportParams.setIEndPeriod(reportParams.getIEndPeriod());
		newReportParams.setIRptYear(reportParams.getIRptYear());
		newReportParams.setIStartPeriod(reportParams.getIStartPeriod());
		return newReportParams;
	}

	/**
	 * Fills a params map of placeholder values, picks one template list from the type map and runs
	 * every statement in it, adding the numeric results. The order of steps matters. Periods are
	 * resolved first because the period helpers may rewrite iRptYear in params, and getStartDate,
	 * getMonthStartDate and getEndDate read iStartPeriod and iEndPeriod back from params.
	 */
	private Object evaluateBasic(Acct result, ReportParams reportParams)
			throws Exception {
		// A blank account id becomes null, and each database step then uses
		// DbSvr.getDbService(null) instead of the account set's own database.
		String accountId = StringUtils.isBlank(reportParams.getAccountId()) ? null
				: reportParams.getAccountId();

		// key:map variable:sqlInfo;
		ArrayList accountParam = result.getAccountParam();
		// This local shadows the type field, so the swaps below change only the template set used
		// by this call.
		Map type = (Map) this.type.get(result.getType());
		// 变量名-变量值
		Map params = new HashMap();
		String temp = "";

		String cInquireMode = reportParams.getCInquireMode();

		params.put("cCurrencyId", getCCurrencyId(result.getCCurrencyId(),
				reportParams));
		// 开始年
		String iRptYear = getIRptYear(result.getIRptYear(), reportParams);
		params.put("iRptYear", iRptYear);

		// 开始期间
		if ("JFS".equals(result.getType()) | "DFS".equals(result.getType())
				| "QSJFS".equals(result.getType())
				| "SJFS".equals(result.getType())
				| "SDFS".equals(result.getType())) {

			// For the JFS group the start period goes through getOriginalIStartPeriod, which skips
			// the cap to the ledger's current month that getIStartPeriod applies.
			String iStartPeriodOrig = result.getIStartPeriod();

			String iStartPeriod = getOriginalIStartPeriod(iStartPeriodOrig,
					reportParams, params, iRptYear);
			params.put("iStartPeriod", iStartPeriod);
		} else {

			// For the cumulative group, the ledger's current year, initial year, initial month and
			// current month become extra placeholders. The start period is then derived from the
			// formula's end period.
			if ("JLFS".equals(result.getType()) | "DLFS".equals(result.getType())
					| "NSJFS".equals(result.getType())
					| "SJLFS".equals(result.getType())
					| "SDLFS".equals(result.getType())) {
				// The copy is needed because the caller's reportParams must keep its own start
				// period and start date; getStartDate and the QC check below still read them.
				ReportParams reportParams2 = cloneReportParams(reportParams);
				params.put("iCurYear", getCurYear(reportParams2));
				params.put("iInitYear", getInitYear(reportParams2));
				params.put("iInitMonth", getInitMonth(reportParams2));
				params.put("iCurMonth", getCurMonth(reportParams, iRptYear));
						
				// With the end values placed in the start slots, a negative formula end period
				// counts back from the report's end period: end period 5 and formula value -1 give
				// 4. A value equal to the startDate marker yields the report's end period.
				reportParams2.setIStartPeriod(reportParams.getIEndPeriod());
				reportParams2.setDStartDate(reportParams.getDEndDate());
				params.put("iStartPeriod", getIStartPeriod(result
						.getIEndPeriod(), reportParams2, params, iRptYear));
			} else {
				// 开始期间
				params.put("iStartPeriod", getIStartPeriod(result
						.getIStartPeriod(), reportParams, params, iRptYear));
			}

		}

		// 结束期间
		params.put("iEndPeriod", getIEndPeriod(result.getIEndPeriod(),
				reportParams, params, iRptYear));

		// Set when a QC or SQC start lies before the ledger's initial period; it later forces the
		// .NINCLD variant.
		boolean qcIsLessInitData = false;

		// 累计期初或者期间期初且在年初建账之前
		if ("QC".equals(result.getType())
				| "SQC".equals(result.getType()))
			if (isBeforeInitDate(iRptYear, getOriginalIStartPeriod(result
					.getIStartPeriod(), reportParams, params, iRptYear),
					reportParams)
					&& // 年初
					!getInitMonth(reportParams).equals("1")
					&& // 期初期间
					!((String) params.get("iStartPeriod")).equals("1")) {
				// Reached only if the start is before the initial year and month, the initial
				// month is not 1 and the resolved start period is not 1. Example: initial month 4
				// in the initial year and formula start 2 switch QC to the QM templates and set
				// both periods to 1.
				qcIsLessInitData = true;
				if ("QC".equals(result.getType())) {
					// 切换到期间期末发生额
					type = (Map) this.type.get("QM");
				} else {
					// 切换到累计期末发生额
					type = (Map) this.type.get("SQM");
				}
				// Both periods are pinned to 1, so the swapped template reads period 1 only.
				params.put("iStartPeriod", "1");
				params.put("iEndPeriod", "1");
			}

		// For QM and SQM, an end period before the initial period switches to the QC or SQC
		// templates over the initial month alone. Otherwise only an early start is moved: initial
		// month 4, start 2 and end 6 in the initial year give iStartPeriod 4 and keep end 6.
		if ("QM".equals(result.getType())
				| "SQM".equals(result.getType())) {
			// 在年初建账之前
			if (isBeforeInitDate(iRptYear, getIEndPeriod(
					result.getIEndPeriod(), reportParams, params, iRptYear),
					reportParams)) {
				if ("QM".equals(result.getType())) {
					// 换成期间期初发生额
					type = (Map) this.type.get("QC");
				} else {
					// 换成累计期初发生额
					type = (Map) this.type.get("SQC");
				}
				// Start and end both become the ledger's initial month.
				params.put("iStartPeriod", getInitMonth(reportParams));
				params.put("iEndPeriod", getInitMonth(reportParams));
			} else if (isBeforeInitDate(iRptYear, getOriginalIStartPeriod(result
					.getIStartPeriod(), reportParams, params, iRptYear),
					reportParams)) {
				// 开始期间在建账之前则从建账月开始
				params.put("iStartPeriod", getInitMonth(reportParams));
			}
		}
		// 没辅助项的形式
		String prefix;
		// Only the first account parameter decides whether assistant conditions exist, and get(0)
		// relies on the non-empty list checked in evaluate1. The prefix grows from NFZHS or FZHS
		// by .QJ or .RQ and then by .NINCLD or .INCLD, for example FZHS.RQ.INCLD.
		if (((AccountParam) accountParam.get(0)).getAssiParamList() == null) {
			prefix = "NFZHS";
			// cCode and cFullCode hold SQL fragments that begin with " and", and they are pasted
			// into the templates as they are.
			params.put("cCode", getCodeSql(accountParam));
			params.put("cFullCode", getFullCodeSql(accountParam, accountId));
		} else {
			// 有辅助项的形式
			prefix = "FZHS";
			params.put("cCode", getCodeAssistSql(accountParam, accountId));
			params.put("cFullCode", getFullCodeAssistSql(accountParam,
					accountId));
		}
		// cInquireMode must not be null. "M" selects the .QJ templates and any other value selects
		// .RQ.
		if (cInquireMode.equals("M")) {
			prefix = prefix + ".QJ";
		} else {
			prefix = prefix + ".RQ";
		}
		// 开始年月日
		String dStartDate = getStartDate(iRptYear, result.getIStartPeriod(),
				reportParams, params);
		// getYearStartDate and getMonthStartDate take the year as the text before the first '-',
		// so dStartDate must start with "year-".
		params.put("dStartDate", dStartDate);
		// 求年初
		params.put("dYearStartDate", getYearStartDate(dStartDate, reportParams));

		// 求期初
		params.put("dMonthStartDate", getMonthStartDate(dStartDate,
				reportParams, params));

		// 结束年月日
		params.put("dEndDate", getEndDate(iRptYear, result.getIEndPeriod(),
				reportParams, params));
		// Compares the field with the report's flag, not a fixed value, so the setter decides
		// which variant means "not included".
		if (bIncludeVoucher.equals(reportParams.getBIncludeVoucher())) {
			prefix = prefix + ".NINCLD";
		} else {
			prefix = prefix + ".INCLD";
		}

		// 如果是期初数 并且在初建账以前
		if (qcIsLessInitData && prefix.indexOf(".NINCLD") < 0) {
			// 如果源小于初建账，并且不包含未记账 则计算时包含未记账
			prefix = prefix.replace(".INCLD", ".NINCLD");
		}

		// Every prefix the flags above can produce must be a key in the chosen type map, or
		// desList is null and the loop cannot start.
		ArrayList desList = (ArrayList) type.get(prefix);
		// 正常的语句
		Pattern p = Pattern.compile("\\{\\w*\\}");
		double resultValue = 0.0d;
		// Each template runs as its own query. A null result adds nothing, and an empty list
		// returns 0.0.
		for (Iterator iter = desList.iterator(); iter.hasNext();) {
			String descSql = (String) iter.next();
			Matcher m = p.matcher(descSql);
			StringBuffer sbBuffer = new StringBuffer(temp);
			while (m.find()) {
				// The braces are cut off to get the key. An unknown key becomes an empty string.
				// Values are passed to appendReplacement as replacement text, so a '$' or '\' in
				// them is read by Matcher as a group reference or an escape.
				String name = descSql.substring(m.start() + 1, m.end() - 1);
				m.appendReplacement(sbBuffer, params.get(name) == null ? ""
						: (String) params.get(name));
			}
			m.appendTail(sbBuffer);
			log.debug(sbBuffer.toString());
			// The database service is looked up for every statement: the default service when
			// there is no account id, otherwise that account set's database.
			DbSvr dbSvr = accountId == null ? DbSvr.getDbService(null) : U3C
					.getAccountDbSvr(accountId);
			Number number = dbSvr.getNumberResult(sbBuffer.toString(), null);
			if (number != null) {
				resultValue = resultValue + number.doubleValue();
			}
		}
		return resultValue;
	}

	/**
	 * Handles JQC, DQC, JQM and DQM. Periods, the template swap, prefix and dates are resolved as
	 * in evaluateBasic, but the templates run once per account parameter, with that account's own
	 * code filters. Each account's total goes through sumJD before it is added.
	 */
	private Object evaluateJD(Acct result, ReportParams reportParams)
			throws Exception {
		String accountId = StringUtils.isBlank(reportParams.getAccountId()) ? null
				: reportParams.getAccountId();
		// key:map variable:sqlInfo;
		ArrayList accountParam = result.getAccountParam();
		Map type = (Map) this.type.get(result.getType());
		//变量名-变量值
		Map params = new HashMap();

		AccountParam ap;
		String temp = "";

		String cInquireMode = reportParams.getCInquireMode();
		params.put("cCurrencyId", getCCurrencyId(result.getCCurrencyId(),
				reportParams));
		// 开始年
		String iRptYear = getIRptYear(result.getIRptYear(), reportParams);
		params.put("iRptYear", iRptYear);
		// 开始期间
		params.put("iStartPeriod", getIStartPeriod(result.getIStartPeriod(),
				reportParams, params, iRptYear));
		// 结束期间
		params.put("iEndPeriod", getIEndPeriod(result.getIEndPeriod(),
				reportParams, params, iRptYear));

		// Same rule as in evaluateBasic: set when the start precedes the initial period, and it
		// later forces .NINCLD.
		boolean qcIsLessInitData = false;

		// 累计期初或者期间期初且在年初建账之前
		if ("JQC".equals(result.getType())
				| "DQC".equals(result.getType()))
			if (isBeforeInitDate(iRptYear, getOriginalIStartPeriod(result
					.getIStartPeriod(), reportParams, params, iRptYear),
					reportParams)
					&& // 年初
					!getInitMonth(reportParams).equals("1")
					&& // 期初期间
					!((String) params.get("iStartPeriod")).equals("1")) {
				// JQC swaps to the JQM templates and DQC to the DQM templates, and both periods
				// are pinned to 1.
				qcIsLessInitData = true;
				if ("JQC".equals(result.getType())) {
					// 切换到期间期末发生额
					type = (Map) this.type.get("JQM");
				} else {
					// 切换到累计期末发生额
					type = (Map) this.type.get("DQM");
				}
				params.put("iStartPeriod", "1");
				params.put("iEndPeriod", "1");
			}

		// Mirrors the QM handling: an end before the initial period switches to the JQC or DQC
		// templates over the initial month; otherwise only an early start is moved up to the
		// initial month.
		if ("JQM".equals(result.getType())
				| "DQM".equals(result.getType())) {
			// 在年初建账之前
			if (isBeforeInitDate(iRptYear, getIEndPeriod(result.getIEndPeriod(), reportParams, params, iRptYear),
					reportParams)) {
				if ("JQM".equals(result.getType())) {
					//换成期间期初发生额
					type = (Map) this.type.get("JQC");
				} else {
					//换成累计期初发生额
					type = (Map) this.type.get("DQC");
				}
				params.put("iStartPeriod", getInitMonth(reportParams));
				params.put("iEndPeriod", getInitMonth(reportParams));
			} else if (isBeforeInitDate(iRptYear,
					getOriginalIStartPeriod(result.getIStartPeriod(), reportParams, params, iRptYear), reportParams)) {
				// 开始期间在建账之前则从建账月开始
				params.put("iStartPeriod", getInitMonth(reportParams));
			}
		}
		// 没辅助项的形式

		String prefix;
		// Stays empty unless the first account has assistant parameters. When built, the same
		// conditions are appended to every account's code filters in the loop below.
		String assistSql = "";
		if (((AccountParam) accountParam.get(0)).getAssiParamList() == null) {
			prefix = "NFZHS";
			params.put("cCode", getCodeSql(accountParam));
			params.put("cFullCode", getFullCodeSql(accountParam, accountId));
		} else {
			// 有辅助项的形式
			prefix = "FZHS";
			params.put("cCode", getCodeAssistSql(accountParam, accountId));
			params.put("cFullCode", getFullCodeAssistSql(accountParam,
					accountId));
			assistSql = getAssistSql(((AccountParam) accountParam.get(0))
					.getCode(), ((AccountParam) accountParam.get(0))
					.getAssiParamList(), accountId);
		}
		if (cInquireMode.equals("M")) {
			prefix = prefix + ".QJ";
		} else {
			prefix = prefix + ".RQ";
		}
		// 开始年月日
		String dStartDate = getStartDate(iRptYear, result.getIStartPeriod(),
				reportParams, params);
		params.put("dStartDate", dStartDate);
		// 求年初
		params.put("dYearStartDate", getYearStartDate(dStartDate, reportParams));

		// 求期初
		params.put("dMonthStartDate", getMonthStartDate(dStartDate,
				reportParams, params));

		// 结束年月日
		params.put("dEndDate", getEndDate(iRptYear, result.getIEndPeriod(),
				reportParams, params));

		if (bIncludeVoucher.equals(reportParams.getBIncludeVoucher())) {
			prefix = prefix + ".NINCLD";
		} else {
			prefix = prefix + ".INCLD";
		}

		// 如果是期初数 并且在初建账以前
		if (qcIsLessInitData && prefix.indexOf(".NINCLD") < 0) {
			// A pre-initial QC figure always uses the .NINCLD templates, whatever the report flag
			// says.
			prefix = prefix.replace(".INCLD", ".NINCLD");
		}

		// 正常的语句

		double resultValue = 0.0d;
		// 求值
		for (Iterator iter = accountParam.iterator(); iter.hasNext();) {
			ap = (AccountParam) iter.next();
			String iBalanceDir = ap.getIBalanceDir();
			params.put("cCode", getCodeSql(ap.getCode(), assistSql));
			params.put("cFullCode", getFullCodeSql(ap, assistSql));

			ArrayList desList = (ArrayList) type.get(prefix);
			Pattern p = Pattern.compile("\\{\\w*\\}");
			double subResultValue = 0.0d;
			for (Iterator iterator = desList.iterator(); iterator.hasNext();) {
				String descSql = (String) iterator.next();
				Matcher m = p.matcher(descSql);
				StringBuffer sbBuffer = new StringBuffer(temp);
				while (m.find()) {
					String name = descSql.substring(m.start() + 1, m.end() - 1);
					m.appendReplacement(sbBuffer, params.get(name) == null ? ""
							: (String) params.get(name));
				}
				m.appendTail(sbBuffer);
				log.debug(sbBuffer.toString());
				DbSvr dbSvr = accountId == null ? DbSvr.getDbService(null)
						: U3C.getAccountDbSvr(accountId);
				Number number = dbSvr.getNumberResult(sbBuffer.toString(),
						null);
				if (number != null) {
					subResultValue = subResultValue + number.doubleValue();
				}
			}
			// Clamping per account before adding means a negative amount in one account cannot
			// cancel a positive amount in another. With direction "1", type JQM and account totals
			// 30 and -10, the result is 30, not 20.
			resultValue = resultValue
					+ sumJD(result.getType(), iBalanceDir, subResultValue);
		}
		return resultValue;
	}

	/**
	 * Returns a non-negative amount, or 0, depending on the balance direction and on whether the
	 * type starts with "J". Direction "1" with a J type keeps positive values and with other types
	 * keeps negative values negated. Any other direction reverses this. Examples: direction "1",
	 * DQM, -50 gives 50; direction "2", JQC, -30 gives 30; direction "2", JQC, 0 gives 0.
	 */
	private double sumJD(String type, String balaDir, double value) {
		if ("1".equals(balaDir)) {// 借
			if (type.startsWith("J")) {// 记入的是借记
				if (value > 0)
					return value;
				else
					return 0.0d;
			} else {// 是贷 这个时候要取负数
				if (value < 0)
					return -value;
				else
					return 0.0d;
			}
		} else { // 贷
			if (type.startsWith("J")) {// 记入的是借记,这个时要返回正数
				if (value >= 0)
					return 0.0d;
				else
					return -value;
			} else {// 记入的是贷记 要返回正数
				if (value > 0)
					return value;
				else
					return 0.0d;
			}
		}
	}

	/**
	 * Parses the formula and routes it: JQM, DQC, JQC and DQM go to evaluateJD and every other
	 * type to evaluateBasic. A CodeException from check is rethrown unchanged. Any other parse
	 * failure is replaced by a generic Exception that carries no cause.
	 */
	public Object evaluate1(String formula, ReportParams reportParams)
			throws Exception {
		Object result11 = null;
		Acct result;
		try {
			// 检查币别
			check(formula, reportParams);

			String accountId = StringUtils.isBlank(reportParams.getAccountId()) ? null
					: reportParams.getAccountId();
			result = new AcctParser(formula, accountId).getResult();
		} catch (CodeException ex) {
			ex.printStackTrace();
			throw ex;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new Exception("表达式错误,请检查");
		} catch (Throwable ex) {
			ex.printStackTrace();
			throw new Exception("表达式解析错误,请检查");
		}

		ArrayList accountParam = result.getAccountParam();
		// An empty or missing account list and a type with no template map both end in
		// ParseException before any SQL runs.
		if (accountParam != null && !accountParam.isEmpty()) {
			String resultType = result.getType();
			Map typeSqls = (Map) this.type.get(resultType);
			if (typeSqls == null || typeSqls.isEmpty()) {
				throw new ParseException("不存在" + result.getType() + "取数类型");
			}
			// 判断函数的类型
			if (!"JQM".equals(resultType) && !"DQC".equals(resultType)
					&& !"JQC".equals(resultType) && !"DQM".equals(resultType)) {

				return evaluateBasic(result, reportParams);
			}

			return evaluateJD(result, reportParams);

		} else {
			throw new ParseException("科目代码不存在");
		}

	}

	/**
	 * Strips all whitespace, drops the first five characters and the final character, and splits
	 * the rest on commas. For ACCT("1001","QC","RMB",0,0,0) the third piece is "RMB" with quotes.
	 * After the quotes are stripped it must equal the report currency. An empty quoted value is
	 * accepted. A comma inside an earlier quoted argument shifts the pieces.
	 */
	private void check(String formula, ReportParams reportParams) {
		String text = formula.replaceAll("\\s", "");
		int len = text.length();
		String formulaParam[] = text.substring(5, len - 1).split(",");
		if ("\"\"".equals(formulaParam[2])) {
			// 为空就用当前账套本位币
			return;
		} else if (!formulaParam[2].substring(1, formulaParam[2].length() - 1)
				.equals(reportParams.getCCurrencyID())) {
			throw new CodeException("re.currency");
		} else {
			return;
		}
	}

	/**
	 * Always reports the formula as valid.
	 */
	public boolean validate() {
		return true;
	}

	/**
	 * Returns an empty string for any input.
	 */
	public String compiler(String formula, ReportParams reportParams) {
		return "";
	}

	/**
	 * A blank currency falls back to the report currency. Any other value must equal the report
	 * currency, or an Exception is thrown.
	 */
	private String getCCurrencyId(String cCurrencyId, ReportParams reportParams)
			throws Exception {
		if (StringUtils.isNotBlank(cCurrencyId)
				&& !cCurrencyId.equals(reportParams.getCCurrencyID())) {
			throw new Exception("ACCT目前只支持本位币");
		}
		return reportParams.getCCurrencyID();
	}

	/**
	 * The marker year gives the report year. A negative value is an offset, so -1 gives the year
	 * before the report year. Any other number is returned as written. A null or non-numeric
	 * non-marker value throws.
	 */
	private String getIRptYear(String IRptYear, ReportParams reportParams) {
		if (IRptYear.equals(year)) {
			return reportParams.getIRptYear();
		}
		int y = Integer.parseInt(IRptYear);

		if (y < 0) {
			return String
					.valueOf(Integer.parseInt(reportParams.getIRptYear()) + y);
		}

		return IRptYear;
	}

	/**
	 * 当前年
	 */
	private String getCurYear(ReportParams reportParams) throws SQLException {
		// Reads iYear from the co_sysinit row for 'gl'. That row must exist, because the returned
		// map is used without a null check. getInitYear, getInitMonth and getCurMonth read
		// iInitYear, iInitMonth and iMonth the same way.
		String accountId = StringUtils.isBlank(reportParams.getAccountId()) ? null
				: reportParams.getAccountId();
		DbSvr dbSvr = accountId == null ? DbSvr.getDbService(null) : U3C
				.getAccountDbSvr(accountId);
		Map map = dbSvr.getOneRecorder(
				"select iYear from co_sysinit where csubsyscode='gl'",
				new Object[] {});
		return map.get("iYear").toString();

	}

	private String getInitYear(ReportParams reportParams) throws SQLException {
		String accountId = StringUtils.isBlank(reportParams.getAccountId()) ? null
				: reportParams.getAccountId();
		DbSvr dbSvr = accountId == null ? DbSvr.getDbService(null) : U3C
				.getAccountDbSvr(accountId);
		Map map = dbSvr
				.getOneRecorder(
						"select iInitYear from co_sysinit where csubsyscode='gl'",
						new Object[] {});
		return map.get("iInitYear").toString();
	}

	private String getInitMonth(ReportParams reportParams) throws SQLException {
		String accountId = StringUtils.isBlank(reportParams.getAccountId()) ? null
				: reportParams.getAccountId();
		DbSvr dbSvr = accountId == null ? DbSvr.getDbService(null) : U3C
				.getAccountDbSvr(accountId);
		Map map = dbSvr.getOneRecorder(
				"select iInitMonth from co_sysinit where csubsyscode='gl'",
				new Object[] {});
		return map.get("iInitMonth").toString();
	}

	private String getCurMonth(ReportParams reportParams, String iRptYear)
			throws SQLException {
		String accountId = StringUtils.isBlank(reportParams.getAccountId()) ? null
				: reportParams.getAccountId();
		DbSvr dbSvr = accountId == null ? DbSvr.getDbService(null) : U3C
				.getAccountDbSvr(accountId);

		return dbSvr
				.getOneRecorder(
						"select iYear,iMonth from co_sysinit where csubsyscode='gl'",
						new Object[] {}).get("iMonth").toString();

	}

	/**
	 * True when the year is earlier than the initial year, or is the initial year with a month
	 * before the initial month. Example: initial month 4 in the initial year gives true for month
	 * 2 and false for month 4. Years are compared as strings, which matches numeric order only for
	 * equal digit counts.
	 */
	private boolean isBeforeInitDate(String year, String month,
			ReportParams reportParams) throws SQLException {
		String accountId = StringUtils.isBlank(reportParams.getAccountId()) ? null
				: reportParams.getAccountId();
		DbSvr dbSvr = accountId == null ? DbSvr.getDbService(null) : U3C
				.getAccountDbSvr(accountId);

		Map sysInit = dbSvr
				.getOneRecorder(
						"select iInitYear,iInitMonth from co_sysinit where csubsyscode='gl'",
						new Object[] {});
		int iInitMonth = Integer.parseInt(sysInit.get("iInitMonth") + "");
		// 如果在年初建账之前
		if (year.compareTo(sysInit.get("iInitYear").toString()) <= 0) {
			if (year.compareTo(sysInit.get("iInitYear").toString()) < 0
					|| Integer.parseInt(month) < iInitMonth) { // 如果在初建账以前
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * 取开始期间
	 */

	private String getIStartPeriod(String dateValue,
			ReportParams reportParams, Map<String, String> params, String iRptYear)
			throws SQLException {
		// Resolves a formula start period against the ledger. A "month.day" value returns its
		// month part. A value above the ledger's current month in the ledger's current year is cut
		// to that month. The startDate marker gives the user's start period. A negative value
		// counts back from the user's start period. Because parseInt runs on dateValue before the
		// marker test, the marker must parse as an integer here.
		String accountId = StringUtils.isBlank(reportParams.getAccountId()) ? null
				: reportParams.getAccountId();
		DbSvr dbSvr = accountId == null ? DbSvr.getDbService(null) : U3C
				.getAccountDbSvr(accountId);

		Map map = dbSvr
				.getOneRecorder(
						"select iInitYear,iInitMonth,iYear,iMonth from co_sysinit where csubsyscode='gl'",
						new Object[] {});
		int iCurrMonth = Integer.parseInt(map.get("iMonth") + "");
		String iCurrYear = map.get("iYear") + "";
		int point = dateValue.indexOf(".");
		if (point != -1) {
			return dateValue.substring(0, point);
		}

		// Example: ledger current month 6 in the report year; a formula value of 9 becomes 6.
		if (Integer.parseInt(dateValue) > iCurrMonth && iRptYear.equals(iCurrYear)) {
			dateValue = iCurrMonth + "";
		}

		if (dateValue.equals(startDate)) {// 如果等于启用期间则使用用户填写的日期
			// A user start below the current month is kept. Otherwise the current month is used
			// when the year in params is the ledger's year; for any other year the user's value is
			// kept.
			if (Integer.parseInt(reportParams.getIStartPeriod()) < iCurrMonth) {
				return reportParams.getIStartPeriod();
			} else {
				if (params.get("iRptYear").equals(iCurrYear)) {
					return iCurrMonth + "";
				} else {
					return reportParams.getIStartPeriod();
				}
			}
		}
		int v = Integer.parseInt(dateValue);
		// User start 8 and value -3 give 5. User start 3 and value -5 reach -2, so getPeriod
		// returns month 10 of the previous year, and that year is written into params as iRptYear.
		if (v < 0) {
			int iPeriod = Integer.parseInt(reportParams.getIStartPeriod())
					+ (v);
			if (iPeriod <= 0) {

				Map<String, String> period = getPeriod(Integer
						.parseInt(iRptYear), Integer.parseInt(reportParams
						.getIStartPeriod()), v);
				params.put("iRptYear", period.get("year"));
				return period.get("month");
			} else {
				return String.valueOf(iPeriod);
			}

		} else {
			return dateValue;
		}
	}

	/**
	 * Same resolution as getIStartPeriod without the database read or the current-month cut. The
	 * marker is tested first here, so a non-numeric marker is allowed. It may still rewrite
	 * iRptYear in params when a negative offset crosses into an earlier year.
	 */
	private String getOriginalIStartPeriod(String dateValue,
			ReportParams reportParams, Map<String, String> params, String iRptYear) {

		if (dateValue.equals(startDate)) {// 如果等于启用期间则使用用户填写的日期
			return reportParams.getIStartPeriod();
		}
		int point = dateValue.indexOf(".");
		if (point != -1) {
			return dateValue.substring(0, point);
		}
		int v = Integer.parseInt(dateValue);
		if (v < 0) {
			int iPeriod = Integer.parseInt(reportParams.getIStartPeriod())
					+ (v);
			if (iPeriod <= 0) {
				Map<String, String> period = getPeriod(Integer
						.parseInt(iRptYear), Integer.parseInt(reportParams
						.getIStartPeriod()), v);
				params.put("iRptYear", period.get("year"));
				return period.get("month");
			} else {
				return String.valueOf(iPeriod);
			}
		} else {
			return dateValue;
		}
	}

	/**
	 * 
	 * @param year
	 * @param month
	 * @param amount
	 * @return 得到年和月

	 */
	public Map<String, String> getPeriod(int year, int month, int amount) {
		// Steps back |amount| months from year and month; the sign of amount is ignored. Month 3
		// and amount -5 give month 10 one year back. Month 5 and amount -14 give month 3 one year
		// back. Month 3 and amount -3 give month 12 one year back.
		Map<String, String> map = new HashMap<String, String>();
		int monthsBack = Math.abs(amount) % 12;
		int yearsBack = Math.abs(amount) / 12;
		if (month - monthsBack <= 0) {
			map.put("year", String.valueOf(year - yearsBack - 1));
			map.put("month", (12 + month - monthsBack) + "");
		} else {
			map.put("year", String.valueOf(year - yearsBack));
			map.put("month", (month - monthsBack) + "");
		}
		return map;
	}

	/**
	 * 取结束期间
	 */
	private String getIEndPeriod(String dateValue, ReportParams reportParams,
			Map<String, String> params, String iRptYear) {

		// End-side counterpart of getOriginalIStartPeriod. It uses the endDate marker and the
		// user's end period as the base for negative offsets, and there is no current-month cut.
		if (dateValue.equals(endDate)) {// 如果等于启用期间则使用用户填写的日期
			return reportParams.getIEndPeriod();
		}
		int point = dateValue.indexOf(".");
		if (point != -1) {
			return dateValue.substring(0, point);
		}
		int v = Integer.parseInt(dateValue);
		if (v < 0) {
			int iPeriod = Integer.parseInt(reportParams.getIEndPeriod())
					+ (v);
			if (iPeriod <= 0) {
				Map<String, String> period = getPeriod(Integer
						.parseInt(iRptYear), Integer.parseInt(reportParams
						.getIEndPeriod()), v);
				params.put("iRptYear", period.get("year"));
				return period.get("month");
			} else {
				return String.valueOf(iPeriod);
			}
		} else {
			return dateValue;
		}
	}

	/**
	 * 取开始日期
	 */
	private String getStartDate(String year, String date,
			ReportParams reportParams, Map<String, String> params) {
		// The startDate marker gives the user's dStartDate. If the given year is earlier than the
		// report year, the text from the first '-' is kept and prefixed with that year, so
		// "-MM-DD" moves to the earlier year. A "m.d" value becomes year-m-d.
		if (date.equals(startDate)) {// 如果等于启用期间则使用用户填写的日期
			if (year.compareTo(reportParams.getIRptYear()) < 0) {
				return year + reportParams.getDStartDate().substring(reportParams.getDStartDate().indexOf('-'));
			}
			return reportParams.getDStartDate();
		}
		String month;
		int point = date.indexOf(".");
		if (point != -1) {
			month = date.substring(0, point);
			return year + "-" + month + "-" + date.substring(point + 1);

		}
		// Otherwise the later of the formula period and the resolved iStartPeriod is used: formula
		// 2 with iStartPeriod 4 gives period 4, and formula 5 gives 5. Both must be integers.
		if (Integer.parseInt(date) > Integer
				.parseInt(params.get("iStartPeriod"))) {
			return ReportUtil.getPeriodFirstDay(year, date);
		}
		return ReportUtil.getPeriodFirstDay(year, params.get("iStartPeriod"));
	}

	/**
	 * Keeps only the year before the first '-' and asks ReportUtil for the first day of period
	 * "01" in that year.
	 */
	private String getYearStartDate(String date, ReportParams reportParam) {
		String year = date.substring(0, date.indexOf("-"));
		return ReportUtil.getPeriodFirstDay(year, "01");
	}

	/**
	 * The month comes from the resolved iStartPeriod, not from the date passed in. A report flag
	 * of exactly "1" selects ReportUtil.getIncludePeriodFirstDay; any other value uses
	 * getPeriodFirstDay.
	 */
	private String getMonthStartDate(String date, ReportParams reportParams,
			Map<String, String> params) {
		String year = date.substring(0, date.indexOf("-"));
		String month = params.get("iStartPeriod");
		if ("1".equals(reportParams.getBIncludeVoucher())) {
			return ReportUtil.getIncludePeriodFirstDay(year, month);
		}
		return ReportUtil.getPeriodFirstDay(year, month);
	}

	/**
	 * 取结束日期
	 */
	private String getEndDate(String year, String date,
			ReportParams reportParams, Map<String, String> params) {
		// Mirrors getStartDate with the endDate marker and dEndDate. Without a marker or "m.d"
		// form it returns the last day of the resolved iEndPeriod in params, and the formula value
		// itself is not used.
		if (date.equals(endDate)) {// 如果等于启用期间则使用用户填写的日期
			if (year.compareTo(reportParams.getIRptYear()) < 0) {
				return year + reportParams.getDEndDate().substring(reportParams.getDEndDate().indexOf('-') );
			}
			return reportParams.getDEndDate();
		}
		String month;
		int point = date.indexOf(".");
		if (point != -1) {
			month = date.substring(0, point);
			return year + "-" + month + "-" + date.substring(point + 1);
		}
		return ReportUtil.getPeriodLastDay(year, params.get("iEndPeriod"));
	}

	/**
	 * Builds " and (a.cCode='c1'  or a.cCode='c2' )" from the codes in list order. A null or empty
	 * list gives an empty fragment, so the template gets no code filter.
	 */
	private String getCodeSql(List<AccountParam> params) {
		if (params == null || params.isEmpty()) {
			return "";
		} else {
			StringBuffer cCodeSql = new StringBuffer("");
			String code = params.get(0).getCode();
			cCodeSql.append(" and (a.cCode='").append(escapeLiteral(code)).append("' ");
			for (int i = 1; i < params.size(); i++) {
				String nextCode = params.get(i).getCode();
				cCodeSql.append(" or a.cCode='").append(escapeLiteral(nextCode)).append("' ");
			}
			cCodeSql.append(")");
			return cCodeSql.toString();
		}
	}

	/**
	 * Equality on one code, followed by the given assistant conditions, which may be empty.
	 */
	private String getCodeSql(String code, String assistSql) {
		StringBuffer cCodeSql = new StringBuffer("");
		cCodeSql.append(" and a.cCode='").append(escapeLiteral(code)).append("' ");
		cCodeSql.append(assistSql);
		return cCodeSql.toString();
	}

	/**
	 * Doubles each single quote, so a code such as a'b is written as a''b inside the quoted
	 * literal. A null value stays null, and StringBuffer.append then writes the text "null".
	 */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * ORs a prefix LIKE test on each account's full code, then appends the assistant conditions of
	 * the first account only. Those conditions are empty when its assistant list is null.
	 */
	private String getFullCodeSql(List<AccountParam> params, String accountId)
			throws Exception {
		if (params == null || params.isEmpty()) {
			return "";
		} else {
			StringBuffer cCodeSql = new StringBuffer("");

			cCodeSql.append(" and (a.cFullCode like '").append(
					escapeLiteral(params.get(0).getCFullCode())).append("%' ");

			for (AccountParam param : params) {
				cCodeSql.append(" or a.cFullCode like '").append(
						escapeLiteral(param.getCFullCode())).append("%' ");
			}
			cCodeSql.append(")");
			cCodeSql.append(getAssistSql(params.get(0).getCode(), params
					.get(0).getAssiParamList(), accountId));
			return cCodeSql.toString();
		}
	}

	/**
	 * Single-account prefix LIKE on the full code, with the caller's assistant conditions appended
	 * unchanged.
	 */
	private String getFullCodeSql(AccountParam param, String assistSql)
			throws ParseException {
		StringBuffer cCodeSql = new StringBuffer("");
		cCodeSql.append(" and (a.cFullCode like '").append(
				escapeLiteral(param.getCFullCode())).append("%') ");
		cCodeSql.append(assistSql);
		return cCodeSql.toString();
	}

	/**
	 * Only the first account parameter contributes, through its full-code prefix and its assistant
	 * conditions; later entries are ignored.
	 */
	private String getFullCodeAssistSql(List<AccountParam> params,
			String accountId) throws Exception {
		if (params == null || params.isEmpty()) {
			return "";
		} else {
			AccountParam param = params.get(0);
			StringBuffer cCodeSql = new StringBuffer("");
			cCodeSql.append(" and (a.cFullCode like '").append(
					escapeLiteral(param.getCFullCode())).append("%' ");
			cCodeSql.append(")");
			cCodeSql.append(getAssistSql(param.getCode(), param
					.getAssiParamList(), accountId));
			return cCodeSql.toString();
		}
	}

	/**
	 * Only the first account's code is matched, followed by that account's assistant conditions.
	 */
	private String getCodeAssistSql(List<AccountParam> params, String accountId)
			throws Exception {
		if (params == null || params.isEmpty()) {
			return "";
		} else {
			StringBuffer cCodeSql = new StringBuffer("");
			StringBuffer assistSql = new StringBuffer("");

			AccountParam ap = params.get(0);
			String code = ap.getCode();
			assistSql.append(getAssistSql(code, ap.getAssiParamList(),
					accountId));

			cCodeSql.append(" and (a.cCode='").append(escapeLiteral(code)).append("' ");
			cCodeSql.append(")");
			cCodeSql.append(assistSql.toString());
			return cCodeSql.toString();
		}
	}

	/**
	 * For each assistant parameter, looks up the ID column name in GL_AcctItemType by its name,
	 * using a bound parameter, and turns the start and end values into a condition on that column.
	 * The lookup runs before the empty-range test, so an unknown assistant name fails with
	 * ParseException even when no range is given. Start and end values must not be null.
	 */
	private String getAssistSql(String code, List<AssistantParam> assiParams,
			String accountId) throws Exception {
		if (assiParams != null && !assiParams.isEmpty()) {
			DbSvr dbSvr = accountId == null ? DbSvr.getDbService(null) : U3C
					.getAccountDbSvr(accountId);
			StringBuffer assistSql = new StringBuffer("");
			for (AssistantParam assistantParam : assiParams) {
				String iTypeName = assistantParam.getName();
				String beginValue = assistantParam.getStart();
				String endValue = assistantParam.getEnd();
				String fieldIdName = dbSvr.getStringResult(
						"select cIDFieldName from GL_AcctItemType where cName=?",
						new Object[] { iTypeName });
				if (fieldIdName == null || "".equals(fieldIdName)) {
					throw new ParseException(code + "不存在" + iTypeName + "辅助核算");
				}
				// Every occurrence of GUID in the column name becomes Code, so the condition
				// compares code values rather than GUIDs.
				fieldIdName = fieldIdName.replaceAll("GUID", "Code");

				// 如果开始和结束都为空就不处理
				if (beginValue.equals("") && endValue.equals("")) {
					continue;
				}
				// 等于
				if (beginValue.equals(endValue)) {
					assistSql.append(" and ").append(fieldIdName).append(
							" ='").append(escapeLiteral(beginValue)).append("' ");
					continue;
				}
				// 是否结束为空
				if (endValue.equals("")) {
					assistSql.append(" and ").append(fieldIdName).append(
							" >='").append(escapeLiteral(beginValue)).append("' ");
					continue;
				}

				// 不是结束为空，也不是beginValue=endValue
				assistSql.append(" and ").append(fieldIdName).append(
						" between '").append(escapeLiteral(beginValue)).append("' and '")
						.append(escapeLiteral(endValue)).append("' ");
			}
			return assistSql.toString();
		} else {
			return "";
		}
	}

	/**
	 * Main entry. If the first argument has the form "start:end" followed by at least one
	 * "|...@..." segment, the range is expanded. Otherwise the formula is parsed and passed to the
	 * calculator for its type. Range results come back as a BigDecimal total, and the calculators'
	 * results are returned as they are.
	 */
	public Object evaluate(String formula, ReportParams reportParams)
			throws Exception {
		Object result11 = null;
		BigDecimal rtv = BigDecimal.ZERO;
		String args[] = (formula.substring(5)).split(",");
		String propertyStr = args[0];
		Pattern patternAccount = Pattern
				.compile("^(\\d+:\\d+)(\\|.+@[\\d-]+:{0,1}\\d*)+$");
		// Drops the surrounding quotes of the first argument before matching. The anchored pattern
		// demands digits, a colon and digits at the start.
		Matcher matcherAccount = patternAccount.matcher(propertyStr.substring(
				1, propertyStr.length() - 1));

		if (matcherAccount.find()) {
			propertyStr = matcherAccount.group(1);
			if (propertyStr == null) {
				throw new Exception("请按照科目起:科目止的格式录入科目");
			}
			String[] codes = propertyStr.split(":");
			if (codes.length < 2) {
				throw new Exception("请按照科目起:科目止的格式录入科目");
			}

			if (StringUtils.isBlank(codes[0]) || StringUtils.isBlank(codes[1])) {
				throw new Exception("起止科目必须录入");
			}
			// Both codes must have the same length. GL_Account then supplies every code between
			// them, inclusive, at the level of the start code, and an empty result throws.
			if (codes[0].length() != codes[1].length()) {
				throw new Exception("科目必须是同一个级次的");
			}
			List acctCodeList = null;
			DbSvr dbSvr = null;
			// Only a null account id, not a blank one, selects the default database here. A
			// failure to open the account set's database is reported as ParseException.
			if (reportParams.getAccountId() == null) {
				dbSvr = DbSvr.getDbService(null);
			} else {
				try {
					dbSvr = U3C.getAccountDbSvr(reportParams.getAccountId());
				} catch (Exception ex) {
					throw new ParseException(reportParams.getAccountId() + "账套不存在");
				}
			}
			acctCodeList = dbSvr
					.getListResult(
							"select cCode from GL_Account where cCode>=?"
									+ " and cCode<=?"
									+ " and iLevel=( select iLevel from GL_Account where cCode=?)",
							new Object[] { codes[0], codes[1], codes[0] });
			if (acctCodeList.size() == 0) {
				throw new Exception("两科目之间没科目");
			}

			// String.replace swaps every occurrence of "start:end" in the formula for one code. A
			// code without a colon no longer matches the range pattern, so each recursive call
			// takes the parsing path.
			for (int i = 0; i < acctCodeList.size(); i++) {
				String subFormula = formula.replace(propertyStr,
						((Map) acctCodeList.get(i)).get("cCode").toString());
				rtv = rtv.add(NumberUtil.toBigDecimal(this.evaluate(subFormula,
						reportParams)));
			}
			return rtv;
		}

		Acct acct;
		try {
			check(formula, reportParams);
			String accountId = StringUtils.isBlank(reportParams.getAccountId()) ? null
					: reportParams.getAccountId();
			AcctParser parser = new AcctParser(formula, accountId);
			acct = parser.getResult();
		} catch (CodeException ex) {
			ex.printStackTrace();
			throw ex;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new Exception("表达式错误,请检查");
		} catch (Throwable ex) {
			ex.printStackTrace();
			throw new Exception("表达式解析错误,请检查");
		}

		ArrayList accountParam = acct.getAccountParam();
		if (accountParam != null && !accountParam.isEmpty()) {
			String type = acct.getType();
			Map typeSqls = (Map) this.type.get(type);
			if (typeSqls == null || typeSqls.isEmpty()) {
				throw new ParseException("不存在" + acct.getType() + "取数类型");
			} else {
				// QC and SQC go to QcCaculator, JQC and DQC to JdqcCaculator, QM and SQM to
				// QmCaculator, and JQM and DQM to JdqmCaculator. The five FS types go to
				// FsCaculator and the five LFS types to LfsCaculator. A type present in the type
				// map but not listed here returns null.
				return "QC".equals(type) | "SQC".equals(type) ? new QcCaculator(
						reportParams).evaluate(acct)
						: ("JQC".equals(type) | "DQC".equals(type) ? new JdqcCaculator(
								reportParams).evaluate(acct)
								: ("QM".equals(type) | "SQM".equals(type) ? new QmCaculator(
										reportParams).evaluate(acct)
										: ("JQM".equals(type)
												| "DQM".equals(type) ? new JdqmCaculator(
												reportParams)
												.evaluate(acct)
												: ("JFS"
														.equals(acct
																.getType())
														| "DFS".equals(acct
																.getType())
														| "QSJFS"
																.equals(acct
																		.getType())
														| "SJFS"
																.equals(acct
																		.getType())
														| "SDFS"
																.equals(acct
																		.getType()) ? new FsCaculator(
														reportParams)
														.evaluate(acct)
														: ("JLFS"
																.equals(acct
																		.getType())
																| "DLFS"
																		.equals(acct
																				.getType())
																| "NSJFS"
																		.equals(acct
																				.getType())
																| "SJLFS"
																		.equals(acct
																				.getType())
																| "SDLFS"
																		.equals(acct
																				.getType()) ? new LfsCaculator(
																reportParams)
																.evaluate(acct)
																: null)))));
			}
		} else {
			throw new ParseException("科目代码不存在");
		}
	}

	/**
	 * Same parse-and-dispatch as the second half of evaluate, but without range expansion and
	 * without the currency check.
	 */
	public Object evaluate2Test(String formula, ReportParams reportParams)
			throws Exception {
		Object result11 = null;

		Acct acct;
		try {
			String accountId = StringUtils.isBlank(reportParams.getAccountId()) ? null
					: reportParams.getAccountId();

			AcctParser parser = new AcctParser(formula, accountId);
			acct = parser.getResult();
		} catch (CodeException ex) {
			ex.printStackTrace();
			throw ex;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new Exception("表达式错误,请检查");
		} catch (Throwable ex) {
			ex.printStackTrace();
			throw new Exception("表达式解析错误,请检查");
		}

		ArrayList accountParam = acct.getAccountParam();
		if (accountParam != null && !accountParam.isEmpty()) {
			String type = acct.getType();
			Map typeSqls = (Map) this.type.get(type);
			if (typeSqls == null || typeSqls.isEmpty()) {
				throw new ParseException("不存在" + acct.getType() + "取数类型");
			} else {
				return "QC".equals(type) | "SQC".equals(type) ? new QcCaculator(
						reportParams).evaluate(acct)
						: ("JQC".equals(type) | "DQC".equals(type) ? new JdqcCaculator(
								reportParams).evaluate(acct)
								: ("QM".equals(type) | "SQM".equals(type) ? new QmCaculator(
										reportParams).evaluate(acct)
										: ("JQM".equals(type)
												| "DQM".equals(type) ? new JdqmCaculator(
												reportParams)
												.evaluate(acct)
												: ("JFS"
														.equals(acct
																.getType())
														| "DFS".equals(acct
																.getType())
														| "QSJFS"
																.equals(acct
																		.getType())
														| "SJFS"
																.equals(acct
																		.getType())
														| "SDFS"
																.equals(acct
																		.getType()) ? new FsCaculator(
														reportParams)
														.evaluate(acct)
														: ("JLFS"
																.equals(acct
																		.getType())
																| "DLFS"
																		.equals(acct
																				.getType())
																| "NSJFS"
																		.equals(acct
																				.getType())
																| "SJLFS"
																		.equals(acct
																				.getType())
																| "SDLFS"
																		.equals(acct
																				.getType()) ? new LfsCaculator(
																reportParams)
																.evaluate(acct)
																: null)))));
			}
		} else {
			throw new ParseException("科目代码不存在");
		}
	}

	/**
	 * Manual run: it prints one GL_Account code through the bean "dbsvr", then evaluates a QC
	 * formula with a hand-built ReportParams through the bean "acctFormula". Both beans must be
	 * registered in Context.
	 */
	public static void main(String args[]) {
		String cFullCode;
		DbSvr dbSvr = (DbSvr) Context.getBean("dbsvr");
		cFullCode = dbSvr
				.exeEsoForString(new SqlInfo(
						"select cCode from GL_Account where cCode='1001'")
						.getEso(new HashMap()));
		System.out.println(cFullCode);

		// 绑定变量
		DataMsgBus params = new DataMsgBus();
		params.send("iRptYear", "2007");
		params.send("iStartPeriod", "9");
		params.send("iEndPeriod", "9");
		params.send("dStartDate", "2007-1-1");
		params.send("dEndDate", "2007-1-31");
		params.send("cCurrencyId", "");
		params.send("bIncludeVoucher", "0");
		params.send("cInquireMode", "M");
		params.send("bDataConvert", "0");
		params.send("cOperSym", "0");
		params.send("iConvertRatio", "0");
		params.send("bDecimalDigit", "0");
		params.send("iDecimalDigit", "2");

		// ReportParams leaves the account id and currency unset, so the default database is used.
		AcctFormula f = (AcctFormula) Context.getBean("acctFormula");
		ReportParams reportParams = new ReportParams();
		reportParams.setBIncludeVoucher("0");
		reportParams.setIRptYear("2007");
		reportParams.setIStartPeriod("9");
		reportParams.setIEndPeriod("9");
		reportParams.setCInquireMode("M");
		try {
			Object b = f.evaluate2Test("ACCT(\"1001\",\"QC\",\"RMB\",0,0,0)",
					reportParams);
			System.out.println(b.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public Map getType() {
		return type;
	}

	/**
	 * Must be set before any evaluate call, because every path looks up the formula type in this
	 * map.
	 */
	public void setType(Map type) {
		this.type = type;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getBIncludeVoucher() {
		return bIncludeVoucher;
	}

	/**
	 * Changing this value switches which report flag selects the .NINCLD templates in evaluate1.
	 */
	public void setBIncludeVoucher(String includeVoucher) {
		bIncludeVoucher = includeVoucher;
	}

	public List<Map> getSqlCaculateParam() {
		return sqlCaculateParam;
	}

	public void setSqlCaculateParam(List<Map> sqlCaculateParam) {
		this.sqlCaculateParam = sqlCaculateParam;
	}

}
