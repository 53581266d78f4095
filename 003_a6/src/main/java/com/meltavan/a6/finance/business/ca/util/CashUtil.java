/*
 * Answers the cash and bank module's questions from the ledger tables. These cover the module's
 * current period and period dates, account and bank-account flags, and the start dates of accounts
 * in the module. They also cover currencies, exchange rates, and conversion between foreign and
 * native amounts. Many lookups build on one another: getExchRate finds a date's period through
 * getPeriodByDate, and getAMT and getAMT_F can fetch a rate through getExchRate. The two init
 * methods read the current period's begin date through getCurDateMap. The private helpers dateText
 * and toInt normalise values read back from queries.
 */
package com.meltavan.a6.finance.business.ca.util;

import com.meltavan.aos.preference.common.Prefer;
import com.meltavan.aos.system.SessionHelper;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.util.NoCaseMap;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 现金银行公共方法
 * <p>
 * Every lookup comes in two forms: one that takes the DbSvr to run on as first argument, and one
 * that runs on the default service. Dates are text, yyyy-MM-dd (a longer text is cut to its first
 * ten characters).
 * <ul>
 * <li>The cash and bank system's current period is the CA row of CO_SysInit (iYear, iMonth); its
 * dates are those of the leaf period in GL_Period; a period is closed when CO_SysClosing holds a CA
 * row for it.</li>
 * <li>Accounts are GL_Account rows (iCash, iBank, iStatus=1 enabled, cCurGUID blank = native
 * currency); bank accounts are CM_BankLine rows (cAcctGUID the ledger account, cHeadGUID the bank
 * in CM_Bank, iStatus=1 enabled, iCloseFlag=2 closed).</li>
 * <li>An account is initialised for cash and bank when CA_InitBankBookPara holds its row: iFlag=0
 * for a cash account, iFlag=1 with cBankAcctGUID for each bank account; dStartDate is its start
 * date and iBalanceDir its balance direction.</li>
 * <li>Rates are GL_ExchangRate rows of the currency: a fixed-rate currency (GL_Currency.iFix=1)
 * takes the rate of the latest period up to the date, another currency the rate of the latest
 * dCurDate up to the date. cOperator "*" means native = foreign * rate, "/" native = foreign /
 * rate. Rates are rounded to GL_Currency.iPrecision, amounts to the preference
 * GL_Param_CurrDecLen (2 when unset).</li>
 * </ul>
 */
public class CashUtil {

	/**
	 * Subsystem code that selects the module's rows in CO_SysInit and CO_SysClosing;
	 * getLoginDate(String) takes its code from the caller instead.
	 */
	private static final String SYS = "CA";

	private static DbSvr db() {
		// Looks up the default service anew on each call rather than caching it.
		return DbSvr.getDbService(null);
	}

	// ------------------------------------------------------------------ 期间

	/** 当前年度 */
	public static String getCurYear(DbSvr db) {
		// isBlank is also true for null, so a missing or empty year raises CodeException with key
		// noCurYear rather than returning nothing.
		String curYear = db.getStringResult("select iYear from CO_SysInit where cSubSysCode=?", new Object[] { SYS });
		if (StringUtils.isBlank(curYear))
			throw new CodeException("finance_ca_common.noCurYear", new String[0]);
		return curYear;
	}

	public static String getCurYear() {
		return getCurYear(db());
	}

	/** 当前期间，不补零，如 "3" */
	public static String getCurPeriod(DbSvr db) {
		// Returned as stored, like the year; a blank month raises CodeException with key
		// noCurPeriod.
		String curPeriod = db.getStringResult("select iMonth from CO_SysInit where cSubSysCode=?", new Object[] { SYS });
		if (StringUtils.isBlank(curPeriod))
			throw new CodeException("finance_ca_common.noCurPeriod", new String[0]);
		return curPeriod;
	}

	public static String getCurPeriod() {
		return getCurPeriod(db());
	}

	/** 期间的开始日期和结束日期 {dBeginDate, dEndDate}，空 Map 表示没有此期间 */
	public static Map getDateMap(DbSvr db, Object year, Object period) {
		// Only leaf periods count; toInt lets year and period arrive as numbers or text, so "3"
		// and 3 both query month 3.
		Map row = db.getOneRecorder("select dBeginDate, dEndDate from GL_Period where iLeaf=1 and iYear=? and iMonth=?",
				new Object[] { toInt(year), toInt(period) });
		Map dateMap = new NoCaseMap();
		if (row != null) {
			// Dates come back as yyyy-MM-dd text so that callers such as dateInPeriod can compare
			// them as strings.
			dateMap.put("dBeginDate", dateText(row.get("dBeginDate")));
			dateMap.put("dEndDate", dateText(row.get("dEndDate")));
		}
		return dateMap;
	}

	public static Map getDateMap(String year, String period) {
		return getDateMap(db(), year, period);
	}

	/** 当前期间的开始日期和结束日期 */
	public static Map getCurDateMap(DbSvr db) {
		return getDateMap(db, getCurYear(db), getCurPeriod(db));
	}

	public static Map getCurDateMap() {
		return getCurDateMap(db());
	}

	/** 日期是否在指定期间内 */
	public static boolean dateInPeriod(DbSvr db, String date, Object year, Object period) {
		if (StringUtils.isBlank(date))
			return false;
		Map dateMap = getDateMap(db, year, period);
		if (dateMap.isEmpty())
			return false;
		String d = dateText(date);
		// Zero-padded yyyy-MM-dd text sorts like the dates it names, so string comparison works;
		// both ends of the period are inclusive.
		return d.compareTo((String) dateMap.get("dBeginDate")) >= 0 && d.compareTo((String) dateMap.get("dEndDate")) <= 0;
	}

	public static boolean dateInPeriod(String date, String year, String period) {
		return dateInPeriod(db(), date, year, period);
	}

	/** 日期所在的期间 {iyear, imonth}，空 Map 表示没有期间包含此日期 */
	public static Map getPeriodByDate(DbSvr db, String date) {
		Map period = new NoCaseMap();
		if (StringUtils.isBlank(date))
			return period;
		// java.sql.Date.valueOf throws IllegalArgumentException on text that is not yyyy-mm-dd, so
		// only a well-formed date reaches the query.
		java.sql.Date d = java.sql.Date.valueOf(dateText(date));
		// If leaf periods overlap, ordering by year and month lists the earliest one first.
		Map row = db.getOneRecorder("select iYear, iMonth from GL_Period where iLeaf=1 and dBeginDate<=? and dEndDate>=? order by iYear, iMonth",
				new Object[] { d, d });
		if (row != null) {
			period.put("iyear", Integer.valueOf(toInt(row.get("iYear"))));
			period.put("imonth", Integer.valueOf(toInt(row.get("iMonth"))));
		}
		return period;
	}

	public static Map getPeriodByDate(String date) {
		return getPeriodByDate(db(), date);
	}

	/** 上一期间 {preYear, prePeriod} */
	public static Map getPrePeriodMap(DbSvr db, String year, String period) {
		// Year and period fold into one key, year*100+period, so the latest leaf key below it is
		// the previous period even across a year end. For example, year Y period 1 gives Y*100+1
		// and finds the last leaf period of year Y-1 when year Y has none earlier. The folding
		// assumes period numbers below 100.
		Map row = db.getOneRecorder("select top 1 iYear, iMonth from GL_Period where iLeaf=1 and iYear*100+iMonth<? order by iYear desc, iMonth desc",
				new Object[] { Integer.valueOf(toInt(year) * 100 + toInt(period)) });
		if (row == null)
			throw new CodeException("finance_ca_common.noPrePeriod", new String[] { year, period });
		Map map = new NoCaseMap();
		map.put("preYear", String.valueOf(toInt(row.get("iYear"))));
		map.put("prePeriod", String.valueOf(toInt(row.get("iMonth"))));
		return map;
	}

	public static Map getPrePeriodMap(String year, String period) {
		return getPrePeriodMap(db(), year, period);
	}

	/** 下一期间 {nextYear, nextPeriod}；没有下一期间时抛出异常 */
	public static Map getNextPeriodMap(DbSvr db, String year, String period) {
		// Uses the same folding as getPrePeriodMap, searching upward; the year and period come
		// back as text.
		Map row = db.getOneRecorder("select top 1 iYear, iMonth from GL_Period where iLeaf=1 and iYear*100+iMonth>? order by iYear, iMonth",
				new Object[] { Integer.valueOf(toInt(year) * 100 + toInt(period)) });
		if (row == null)
			throw new CodeException("finance_ca_common.noNextPeriod", new String[] { year, period });
		Map map = new NoCaseMap();
		map.put("nextYear", String.valueOf(toInt(row.get("iYear"))));
		map.put("nextPeriod", String.valueOf(toInt(row.get("iMonth"))));
		return map;
	}

	public static Map getNextPeriodMap(String year, String period) {
		return getNextPeriodMap(db(), year, period);
	}

	/** 登录日期 */
	public static String getLoginDate() {
		return dateText(SessionHelper.getLoginDate());
	}

	/** 系统的登录日期：登录日期在该系统当前期间内时取登录日期，否则取当前期间的开始日期 */
	public static String getLoginDate(String sys) {
		DbSvr db = db();
		String loginDate = getLoginDate();
		// With no CO_SysInit row for sys, or with a login date inside that system's current
		// period, the login date itself is returned.
		Map cur = db.getOneRecorder("select iYear, iMonth from CO_SysInit where cSubSysCode=?", new Object[] { sys });
		if (cur == null || dateInPeriod(db, loginDate, cur.get("iYear"), cur.get("iMonth")))
			return loginDate;
		// Otherwise the current period's begin date is returned; if that period has no leaf row
		// the login date is kept.
		Object begin = getDateMap(db, cur.get("iYear"), cur.get("iMonth")).get("dBeginDate");
		return begin == null ? loginDate : begin.toString();
	}

	/** 日期所在期间是否已结账 */
	public static boolean isSysClosing(DbSvr db, String date) {
		Map period = getPeriodByDate(db, date);
		// A blank date, or one that no leaf period covers, counts as not closed.
		if (period.isEmpty())
			return false;
		return db.isHasResult("select 1 from CO_SysClosing where iYear=? and iMonth=? and cSubSysCode=?",
				new Object[] { period.get("iyear"), period.get("imonth"), SYS });
	}

	public static boolean isSysClosing(String date) {
		return isSysClosing(db(), date);
	}

	// ------------------------------------------------------------------ 科目

	/** 科目的币种，科目未指定币种时为本位币；科目不存在时为 null */
	public static String getCurrency(DbSvr db, String acct) {
		Map row = db.getOneRecorder("select cCurGUID from GL_Account where cGUID=?", new Object[] { acct });
		if (row == null)
			return null;
		// ObjectUtils.toString turns a null column into an empty string, which then selects the
		// native currency.
		String cur = ObjectUtils.toString(row.get("cCurGUID"));
		return StringUtils.isBlank(cur) ? getNativeCurrencyGUID(db) : cur;
	}

	public static String getCurrency(String acct) {
		return getCurrency(db(), acct);
	}

	public static String getAcctName(DbSvr db, String acct) {
		return db.getStringResult("select cName from GL_Account where cGUID=?", new Object[] { acct });
	}

	public static String getAcctName(String acct) {
		return getAcctName(db(), acct);
	}

	public static String getAcctCode(DbSvr db, String acct) {
		return db.getStringResult("select cCode from GL_Account where cGUID=?", new Object[] { acct });
	}

	public static String getAcctCode(String acct) {
		return getAcctCode(db(), acct);
	}

	private static boolean isAccountFlag(DbSvr db, String acct, String column) {
		String flag = db.getStringResult("select " + column + " from GL_Account where cGUID=?", new Object[] { acct });
		// The value is parsed as a number, so 1, 1.0 and " 1 " all count as set. A null result
		// gives false, and non-numeric text throws NumberFormatException. The column name is
		// pasted into the SQL, and the callers below pass only fixed names.
		return flag != null && new BigDecimal(flag.trim()).compareTo(BigDecimal.ONE) == 0;
	}

	/** 科目是否启用 */
	public static boolean isAccountValid(DbSvr db, String acct) {
		return isAccountFlag(db, acct, "iStatus");
	}

	public static boolean isAccountValid(String acct) {
		return isAccountValid(db(), acct);
	}

	/** 是否现金科目 */
	public static boolean isCashAccount(DbSvr db, String acct) {
		return isAccountFlag(db, acct, "iCash");
	}

	public static boolean isCashAccount(String acct) {
		return isCashAccount(db(), acct);
	}

	/** 是否银行科目 */
	public static boolean isBankAccount(DbSvr db, String acct) {
		return isAccountFlag(db, acct, "iBank");
	}

	public static boolean isBankAccount(String acct) {
		return isBankAccount(db(), acct);
	}

	/** 科目是否启用日记账 */
	public static boolean judgeJournal(DbSvr db, String acct) {
		return isAccountFlag(db, acct, "iJournal");
	}

	public static boolean judgeJournal(String acct) {
		return judgeJournal(db(), acct);
	}

	/** 科目是否启用核算项目 */
	public static boolean judgeAcctItem(DbSvr db, String acct) {
		return isAccountFlag(db, acct, "iAcctItem");
	}

	public static boolean judgeAcctItem(String acct) {
		return judgeAcctItem(db(), acct);
	}

	/** 科目是否已在现金银行中启用（有启用参数） */
	public static boolean isAccountInited(DbSvr db, String acct) {
		// Either a cash row (iFlag 0) or a bank row (iFlag 1) counts, as long as it has a start
		// date.
		return db.isHasResult("select 1 from CA_InitBankBookPara where cAccountGUID=? and dStartDate is not null", new Object[] { acct });
	}

	public static boolean isAccountInited(String acct) {
		return isAccountInited(db(), acct);
	}

	/** 科目的核算项目 {cIdFieldName, cRefrenceData} */
	public static List<Map> getContrat(DbSvr db, String acct) {
		// Only account lines with iStatus=1 count, each joined to its item type for the id field
		// and reference data names.
		return db.getListResult("select ait.cIdFieldName, ait.cRefrenceData from GL_AccountLine al join GL_AcctItemType ait on al.cAcctItemTypeGUID=ait.cGUID where al.cAcctGUID=? and al.iStatus=1",
				new Object[] { acct });
	}

	public static List<Map> getContrat(String acct) {
		return getContrat(db(), acct);
	}

	/** 现金科目 {cGUID} */
	public static List<Map> getCashAccountList(DbSvr db) {
		// Returns all accounts flagged iCash=1 in code order, enabled or not.
		return db.getListResult("select cGUID from GL_Account where iCash=1 order by cCode", new Object[0]);
	}

	public static List<Map> getCashAccountList() {
		return getCashAccountList(db());
	}

	// ------------------------------------------------------------------ 启用

	private static String startDate(DbSvr db, String sql, Object[] params) {
		Map row = db.getOneRecorder(sql, params);
		// Null both when no row exists and when the row's start date is null, so callers cannot
		// tell the two apart.
		return row == null || row.get("dStartDate") == null ? null : dateText(row.get("dStartDate"));
	}

	/** 现金科目的启用日期，未启用时为 null */
	public static String getCashStartDate(DbSvr db, String acct) {
		return startDate(db, "select dStartDate from CA_InitBankBookPara where cAccountGUID=? and iFlag=0", new Object[] { acct });
	}

	public static String getCashStartDate(String acct) {
		return getCashStartDate(db(), acct);
	}

	/** 银行账户的启用日期，未启用时为 null */
	public static String getBankStartDate(DbSvr db, String bankAcct, String acct) {
		return startDate(db, "select dStartDate from CA_InitBankBookPara where cBankAcctGUID=? and cAccountGUID=? and iFlag=1",
				new Object[] { bankAcct, acct });
	}

	public static String getBankStartDate(String bankAcct, String acct) {
		return getBankStartDate(db(), bankAcct, acct);
	}

	public static Date getAcctInitDate(DbSvr db, String acct) {
		// toDate passes null through, so an account not started gives null.
		return toDate(getCashStartDate(db, acct));
	}

	public static Date getAcctBankInitDate(DbSvr db, String acct, String bankAcct) {
		return toDate(getBankStartDate(db, bankAcct, acct));
	}

	/** 银行账户的启用参数 {cAccountGUID, cBankAcctGUID, iBalanceDir, dStartDate}，未启用时为空 Map */
	public static Map<String, Object> getBankAcctMap(DbSvr db, String bankAcct) {
		// Only the bank account selects the row, whichever ledger account it belongs to;
		// iBalanceDir comes back as an Integer and dStartDate as yyyy-MM-dd text.
		Map row = db.getOneRecorder("select cAccountGUID, cBankAcctGUID, iBalanceDir, dStartDate from CA_InitBankBookPara where cBankAcctGUID=? and iFlag=1",
				new Object[] { bankAcct });
		Map<String, Object> map = new NoCaseMap<String, Object>();
		if (row != null) {
			map.put("cAccountGUID", row.get("cAccountGUID"));
			map.put("cBankAcctGUID", row.get("cBankAcctGUID"));
			map.put("iBalanceDir", row.get("iBalanceDir") == null ? null : Integer.valueOf(toInt(row.get("iBalanceDir"))));
			map.put("dStartDate", row.get("dStartDate") == null ? null : dateText(row.get("dStartDate")));
		}
		return map;
	}

	public static Map<String, Object> getBankAcctMap(String bankAcct) {
		return getBankAcctMap(db(), bankAcct);
	}

	/** 银行账户余额方向 */
	public static String getBankBalanceDir(DbSvr db, String bankAcct, String acct) {
		// The direction is returned as the text the query gives, not converted to a number.
		return db.getStringResult("select iBalanceDir from CA_InitBankBookPara where cBankAcctGUID=? and cAccountGUID=? and iFlag=1",
				new Object[] { bankAcct, acct });
	}

	public static String getBankBalanceDir(String bankAcct, String acct) {
		return getBankBalanceDir(db(), bankAcct, acct);
	}

	/**
	 * 启用现金科目：没有启用参数时以现金银行当前期间的开始日期启用。
	 * @return null 表示已启用，否则为不能启用的原因
	 */
	public static String initCashAccount(DbSvr db, String acct) {
		// An existing start date wins before any check, so an account already started returns null
		// even if it has since been disabled.
		if (getCashStartDate(db, acct) != null)
			return null;
		if (!isAccountValid(db, acct))
			return "科目被禁用";
		if (!isCashAccount(db, acct))
			return "科目不是现金科目";
		// getCurDateMap throws CodeException when the module has no current year or period. It
		// gives an empty map, hence null here, when that period has no leaf row.
		Object begin = getCurDateMap(db).get("dBeginDate");
		if (begin == null)
			return "现金银行当前期间不存在";
		// The new row gets balance direction 1 and iFlag 0, which marks it as a cash account's
		// row.
		db.update("insert into CA_InitBankBookPara (cGUID, cAccountGUID, iBalanceDir, dStartDate, iFlag) values (?, ?, 1, ?, 0)",
				new Object[] { newKey(), acct, java.sql.Date.valueOf(begin.toString()) });
		return null;
	}

	/**
	 * 启用银行账户：没有启用参数时以现金银行当前期间的开始日期启用。
	 * @return null 表示已启用，否则为不能启用的原因
	 */
	public static String initBankAccount(DbSvr db, String acct, String bankAcct) {
		// Checks run in this order and the first failure's message is returned; the begin date
		// comes from getCurDateMap as in initCashAccount.
		if (getBankStartDate(db, bankAcct, acct) != null)
			return null;
		if (!isAccountValid(db, acct))
			return "科目被禁用";
		if (!isBankAccount(db, acct))
			return "科目不是银行科目";
		if (!isBankAccountValid(db, bankAcct))
			return "银行账号已禁用";
		if (isBankAccountClosed(db, bankAcct))
			return "银行账号已销户";
		Object begin = getCurDateMap(db).get("dBeginDate");
		if (begin == null)
			return "现金银行当前期间不存在";
		// Same insert as for cash, but with the bank account and iFlag 1.
		db.update("insert into CA_InitBankBookPara (cGUID, cAccountGUID, cBankAcctGUID, iBalanceDir, dStartDate, iFlag) values (?, ?, ?, 1, ?, 1)",
				new Object[] { newKey(), acct, bankAcct, java.sql.Date.valueOf(begin.toString()) });
		return null;
	}

	private static String newKey() {
		// Each row gets a fresh key from the platform's SimpleKey generator.
		return com.meltavan.platform.keygen.SimpleKey.getInstance().genKey();
	}

	// ------------------------------------------------------------------ 银行账户

	/** 银行账户对应的科目 */
	public static String getAccount(DbSvr db, String bankAcct) {
		return db.getStringResult("select cAcctGUID from CM_BankLine where cGUID=?", new Object[] { bankAcct });
	}

	public static String getAccount(String bankAcct) {
		return getAccount(db(), bankAcct);
	}

	/** 科目对应的（第一个）银行账户 */
	public static String getBankAccount(DbSvr db, String acct) {
		// When several bank lines use the account, the one with the lowest cCode is taken.
		return db.getStringResult("select top 1 cGUID from CM_BankLine where cAcctGUID=? order by cCode", new Object[] { acct });
	}

	public static String getBankAccount(String acct) {
		return getBankAccount(db(), acct);
	}

	/** 银行账号 */
	public static String getBankAcctName(DbSvr db, String bankAcct) {
		return db.getStringResult("select cAccount from CM_BankLine where cGUID=?", new Object[] { bankAcct });
	}

	public static String getBankAcctName(String bankAcct) {
		return getBankAcctName(db(), bankAcct);
	}

	/** 银行名称 */
	public static String getBankName(DbSvr db, String bank) {
		return db.getStringResult("select cName from CM_Bank where cGUID=?", new Object[] { bank });
	}

	public static String getBankName(String bank) {
		return getBankName(db(), bank);
	}

	/** 银行下的银行账户 {cGUID} */
	public static List<Map> getBankAccountList(DbSvr db, String bank) {
		return db.getListResult("select cGUID from CM_BankLine where cHeadGUID=? order by cCode", new Object[] { bank });
	}

	public static List<Map> getBankAccountList(String bank) {
		return getBankAccountList(db(), bank);
	}

	/** 银行账户是否启用 */
	public static boolean isBankAccountValid(DbSvr db, String bankAcct) {
		String status = db.getStringResult("select iStatus from CM_BankLine where cGUID=?", new Object[] { bankAcct });
		// Parsed as a number like the account flags: only a value equal to 1 counts as enabled,
		// and a null result gives false.
		return status != null && new BigDecimal(status.trim()).compareTo(BigDecimal.ONE) == 0;
	}

	public static boolean isBankAccountValid(String bankAcct) {
		return isBankAccountValid(db(), bankAcct);
	}

	/** 银行账户是否已销户 */
	public static boolean isBankAccountClosed(DbSvr db, String bankAcct) {
		String flag = db.getStringResult("select iCloseFlag from CM_BankLine where cGUID=?", new Object[] { bankAcct });
		// Closed only when iCloseFlag equals 2; null or any other value means open.
		return flag != null && new BigDecimal(flag.trim()).compareTo(new BigDecimal(2)) == 0;
	}

	public static boolean isBankAccountClosed(String bankAcct) {
		return isBankAccountClosed(db(), bankAcct);
	}

	/** 科目下在日期时已启用、未禁用、未销户的银行账户 */
	public static List<String> getValidBankAccountsToDate(DbSvr db, String acct, String date) {
		// A bank account qualifies when its start row falls on or before the date, it is enabled,
		// and it is not closed. Results follow bank line code order, and only the ids are
		// returned, as strings.
		List<Map> rows = db.getListResult("select p.cBankAcctGUID from CA_InitBankBookPara p join CM_BankLine b on p.cBankAcctGUID=b.cGUID"
				+ " where p.iFlag=1 and p.cAccountGUID=? and p.dStartDate<=? and b.iStatus=1 and b.iCloseFlag<>2 order by b.cCode",
				new Object[] { acct, java.sql.Date.valueOf(dateText(date)) });
		List<String> list = new ArrayList<String>();
		for (Map row : rows) {
			list.add(row.get("cBankAcctGUID").toString());
		}
		return list;
	}

	public static List<String> getValidBankAccountsToDate(String acct, String date) {
		return getValidBankAccountsToDate(db(), acct, date);
	}

	/** 科目下已启用、未禁用、未销户的（第一个）银行账户 */
	public static String getValidBankAccount(DbSvr db, String acct) {
		// Same conditions as getValidBankAccountsToDate without the date test, keeping only the
		// lowest-coded bank line.
		return db.getStringResult("select top 1 p.cBankAcctGUID from CA_InitBankBookPara p join CM_BankLine b on p.cBankAcctGUID=b.cGUID"
				+ " where p.iFlag=1 and p.cAccountGUID=? and b.iStatus=1 and b.iCloseFlag<>2 order by b.cCode", new Object[] { acct });
	}

	// ------------------------------------------------------------------ 币种、汇率

	/** 本位币 */
	public static String getNativeCurrencyGUID(DbSvr db) {
		// The currency flagged iNative=1; getCurrency and isNativeCurrency rely on this one value.
		return db.getStringResult("select cGUID from GL_Currency where iNative=1", new Object[0]);
	}

	public static String getNativeCurrencyGUID() {
		return getNativeCurrencyGUID(db());
	}

	/** 本位币 {code, name} */
	public static Map getNativeCurrency(DbSvr db) {
		Map row = db.getOneRecorder("select cGUID, cName from GL_Currency where iNative=1", new Object[0]);
		return codeName(row);
	}

	public static Map getNativeCurrency() {
		return getNativeCurrency(db());
	}

	public static boolean isNativeCurrency(DbSvr db, String cur) {
		// Null is never native; otherwise each call makes one query for the native id.
		return cur != null && cur.equals(getNativeCurrencyGUID(db));
	}

	/** 银行账户（所属科目）的币种 {code, name}，没有时为空 Map */
	public static Map<String, Object> getCurrencyMap(DbSvr db, String bankAcct) {
		// Chains the bank line to its ledger account, then to that account's currency (native when
		// blank), then reads that currency's row; an unresolved currency gives an empty map.
		String cur = getCurrency(db, getAccount(db, bankAcct));
		Map row = cur == null ? null : db.getOneRecorder("select cGUID, cName from GL_Currency where cGUID=?", new Object[] { cur });
		return codeName(row);
	}

	public static Map<String, Object> getCurrencyMap(String bankAcct) {
		return getCurrencyMap(db(), bankAcct);
	}

	private static Map<String, Object> codeName(Map row) {
		Map<String, Object> map = new NoCaseMap<String, Object>();
		if (row != null) {
			map.put("code", row.get("cGUID"));
			map.put("name", row.get("cName"));
		}
		return map;
	}

	public static String getCurName(DbSvr db, String cur) {
		return db.getStringResult("select cName from GL_Currency where cGUID=?", new Object[] { cur });
	}

	public static String getCurName(String cur) {
		return getCurName(db(), cur);
	}

	/** 汇率精度 */
	public static BigDecimal getPrecision(DbSvr db, String cur) {
		String p = db.getStringResult("select iPrecision from GL_Currency where cGUID=?", new Object[] { cur });
		// Blank precision reads as zero.
		return StringUtils.isBlank(p) ? BigDecimal.ZERO : new BigDecimal(p.trim());
	}

	public static BigDecimal getPrecision(String cur) {
		return getPrecision(db(), cur);
	}

	public static Object getExchAccuracy(String cur) {
		// Same value as getPrecision on the default service, returned as Object.
		return getPrecision(db(), cur);
	}

	/** 币种在日期的汇率：本位币（或不指定币种）为 1，外币没有汇率时为 0 */
	public static BigDecimal getExchRate(DbSvr db, String cur, String date) {
		// A native currency, or no currency at all, converts at 1.
		if (StringUtils.isBlank(cur) || isNativeCurrency(db, cur))
			return BigDecimal.ONE;
		Map currency = db.getOneRecorder("select iFix, iPrecision from GL_Currency where cGUID=?", new Object[] { cur });
		// An unknown currency id also yields 1, not 0.
		if (currency == null)
			return BigDecimal.ONE;
		// A blank date is replaced by a fixed far date so that the latest stored rate applies.
		String d = StringUtils.isBlank(date) ? "2100-12-31" : dateText(date);
		String rate;
		if ("1".equals(ObjectUtils.toString(currency.get("iFix")).trim())) {
			Map period = getPeriodByDate(db, d);
			// When no leaf period covers the date, year and month are cut straight from the text,
			// from characters 0-3 and 5-6 of yyyy-MM-dd.
			int y = period.isEmpty() ? Integer.parseInt(d.substring(0, 4)) : toInt(period.get("iyear"));
			int m = period.isEmpty() ? Integer.parseInt(d.substring(5, 7)) : toInt(period.get("imonth"));
			// Periods fold into year*12+month, so the latest row at or before the date's period
			// wins. For example, year Y month 3 gives Y*12+3: a row for year Y-1 month 12 (Y*12)
			// qualifies, while one for year Y month 4 does not.
			rate = db.getStringResult("select top 1 iCurRate from GL_ExchangRate where cCurGUID=? and iYear*12+iMonth<=? order by iYear desc, iMonth desc",
					new Object[] { cur, Integer.valueOf(y * 12 + m) });
		} else {
			// Floating currencies use the latest dCurDate on or before the date.
			rate = db.getStringResult("select top 1 iCurRate from GL_ExchangRate where cCurGUID=? and dCurDate<=? order by dCurDate desc",
					new Object[] { cur, java.sql.Date.valueOf(d) });
		}
		// No rate on or before the date gives 0, unlike the 1 returned for native or unknown
		// currencies.
		if (StringUtils.isBlank(rate))
			return BigDecimal.ZERO;
		BigDecimal r = new BigDecimal(rate.trim());
		int precision = toInt(currency.get("iPrecision"));
		// Rounded half-up to iPrecision when it is positive, so precision 4 turns 6.45675 into
		// 6.4568; precision 0 leaves the stored scale.
		return precision > 0 ? r.setScale(precision, BigDecimal.ROUND_HALF_UP) : r;
	}

	public static BigDecimal getExchRate(String cur, String date) {
		return getExchRate(db(), cur, date);
	}

	private static boolean isDivide(DbSvr db, String cur) {
		// Only a trimmed "/" means divide; any other operator, including none, means multiply.
		return "/".equals(StringUtils.trim(db.getStringResult("select cOperator from GL_Currency where cGUID=?", new Object[] { cur })));
	}

	private static int amountScale() {
		String len = Prefer.get("GL_Param_CurrDecLen");
		// Amount decimals come from the preference GL_Param_CurrDecLen, 2 when unset or blank;
		// non-numeric text throws NumberFormatException.
		return StringUtils.isBlank(len) ? 2 : Integer.parseInt(len.trim());
	}

	private static BigDecimal big(Object o) {
		// Null becomes zero; other numbers go through their text, so a Double 0.1 becomes exactly
		// 0.1 rather than its binary expansion.
		return o == null ? BigDecimal.ZERO : o instanceof BigDecimal ? (BigDecimal) o : new BigDecimal(o.toString().trim());
	}

	/** 由外币金额和汇率折算本位币金额 */
	public static BigDecimal getAMT(DbSvr db, Number amtF, Number rate, String cur) {
		BigDecimal f = big(amtF);
		BigDecimal r = big(rate);
		BigDecimal amt;
		// Division keeps 9 decimals before the final rounding, and a zero rate gives 0 instead of
		// an ArithmeticException. At scale 2, 100 at rate 6.5 with "*" gives 650.00, and 100 at
		// rate 8 with "/" gives 12.50.
		if (isDivide(db, cur))
			amt = r.signum() == 0 ? BigDecimal.ZERO : f.divide(r, 9, BigDecimal.ROUND_HALF_UP);
		else
			amt = f.multiply(r);
		return amt.setScale(amountScale(), BigDecimal.ROUND_HALF_UP);
	}

	public static BigDecimal getAMT(Number amtF, Number rate, String cur) {
		return getAMT(db(), amtF, rate, cur);
	}

	/** 由外币金额按币种在日期的汇率折算本位币金额 */
	public static BigDecimal getAMT(Number amtF, String cur, String date) {
		DbSvr db = db();
		return getAMT(db, amtF, getExchRate(db, cur, date), cur);
	}

	/** 由本位币金额和汇率折算外币金额 */
	public static BigDecimal getAMT_F(DbSvr db, BigDecimal amt, BigDecimal rate, String cur) {
		BigDecimal a = big(amt);
		BigDecimal r = big(rate);
		BigDecimal amtF;
		// The inverse of getAMT: a "/" currency multiplies and a "*" currency divides, so 650 at
		// rate 6.5 with "*" gives 100.00 at scale 2.
		if (isDivide(db, cur))
			amtF = a.multiply(r);
		else
			amtF = r.signum() == 0 ? BigDecimal.ZERO : a.divide(r, 9, BigDecimal.ROUND_HALF_UP);
		return amtF.setScale(amountScale(), BigDecimal.ROUND_HALF_UP);
	}

	public static BigDecimal getAMT_F(BigDecimal amt, BigDecimal rate, String cur) {
		return getAMT_F(db(), amt, rate, cur);
	}

	/** 由本位币金额按币种在日期的汇率折算外币金额 */
	public static BigDecimal getAMT_F(BigDecimal amt, String cur, String date) {
		DbSvr db = db();
		return getAMT_F(db, amt, getExchRate(db, cur, date), cur);
	}

	// ------------------------------------------------------------------ 档案、凭证

	private static Map load(DbSvr db, String table, String guid) {
		// A blank id returns null without querying; the table name is pasted in, and the callers
		// below pass fixed names.
		if (StringUtils.isBlank(guid))
			return null;
		return db.getOneRecorder("select * from " + table + " where cGUID=?", new Object[] { guid });
	}

	public static Map loadCustomer(DbSvr db, String guid) {
		return load(db, "CM_Customer", guid);
	}

	public static Map loadSupplier(DbSvr db, String guid) {
		return load(db, "CM_Supplier", guid);
	}

	public static Map loadEmployee(DbSvr db, String guid) {
		return load(db, "CM_Employee", guid);
	}

	public static Map loadDepartment(DbSvr db, String guid) {
		return load(db, "CM_Department", guid);
	}

	public static Map loadProject(DbSvr db, String guid) {
		return load(db, "CM_Project", guid);
	}

	/** 操作员对应的职员 */
	public static String getEmpGUID(String userId) {
		return db().getStringResult("select cEmpGUID from AOS_RMS_USER where cGUID=?", new Object[] { userId });
	}

	/** 职员所属部门 */
	public static String getDeptGUID(String emp) {
		return db().getStringResult("select cDeptGUID from CM_Employee where cGUID=?", new Object[] { emp });
	}

	/** 日记账生成的凭证 {cVouGUID, cVouCode, cVouTypeGUID, cVouTypeCode, dVouDate}，没有时为空 Map */
	public static Map getVoucherInfo(String statementGuid) {
		// The link table FAP_BILL_VOU_REL ties the statement to its voucher; the left join keeps a
		// voucher whose type row is missing, with a null type code.
		Map row = db().getOneRecorder("select v.cGUID cVouGUID, v.cCode cVouCode, v.cVouTypeGUID, t.cCode cVouTypeCode, v.dVouDate"
				+ " from FAP_BILL_VOU_REL r join GL_Voucher v on v.cGUID=r.cVouGuid left join GL_VoucherType t on t.cGUID=v.cVouTypeGUID"
				+ " where r.cBillGuid=?", new Object[] { statementGuid });
		Map info = new NoCaseMap();
		if (row != null) {
			info.putAll(row);
			// All selected columns are copied, then dVouDate is replaced by its yyyy-MM-dd text.
			info.put("dVouDate", row.get("dVouDate") == null ? null : dateText(row.get("dVouDate")));
		}
		return info;
	}

	/** 凭证日期 */
	public static Date getVoucherDate(String vouGuid) {
		Map row = db().getOneRecorder("select dVouDate from GL_Voucher where cGUID=?", new Object[] { vouGuid });
		// Null when the voucher is missing or has no date; otherwise dateText cuts the date to its
		// day before parsing.
		return row == null || row.get("dVouDate") == null ? null : toDate(dateText(row.get("dVouDate")));
	}

	/** 其他收付款单的表体 {iPayAMT, iPayAMT_F, cCurGUID, cAcctGUID, iExchRate} */
	public static List<Map<String, Object>> getPaymentLineList(String payGuid) {
		return db().getListResult("select iPayAMT, iPayAMT_F, cCurGUID, cAcctGUID, iExchRate from CA_OtherPaymentLine where cHeadGUID=?",
				new Object[] { payGuid });
	}

	/** 生成凭证的默认凭证类别（编码最小者） */
	public static String voucherType() {
		return db().getStringResult("select top 1 cGUID from GL_VoucherType order by cCode", new Object[0]);
	}

	// ------------------------------------------------------------------ 其他

	/** Map 中值等于 value 的第一个键 */
	public static Object findKeyFromMap(Map map, Object value) {
		if (map == null)
			return null;
		for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			// A null value matches null entries, and "first" follows the map's own iteration
			// order.
			if (value == null ? e.getValue() == null : value.equals(e.getValue()))
				return e.getKey();
		}
		return null;
	}

	private static int toInt(Object o) {
		// Numbers are truncated by intValue, so a BigDecimal 3.9 gives 3; text is trimmed and must
		// be a whole number, since "3.0" throws NumberFormatException.
		return o instanceof Number ? ((Number) o).intValue() : Integer.parseInt(o.toString().trim());
	}

	/** yyyy-MM-dd text of a date value or of a date text */
	private static String dateText(Object d) {
		// Any java.util.Date, including java.sql.Date and Timestamp, is formatted directly.
		if (d instanceof Date)
			return new SimpleDateFormat("yyyy-MM-dd").format((Date) d);
		String s = d.toString().trim();
		// Other values use their trimmed text cut to ten characters, so a timestamp text keeps
		// only its date part; shorter text is returned unchanged.
		return s.length() > 10 ? s.substring(0, 10) : s;
	}

	private static Date toDate(String d) {
		if (d == null)
			return null;
		try {
			return new SimpleDateFormat("yyyy-MM-dd").parse(d);
		} catch (ParseException e) {
			// Unparseable text becomes an IllegalArgumentException with the text as its message.
			throw new IllegalArgumentException(d, e);
		}
	}
}
