/*
 * Imports posted general-ledger voucher lines into the cashier's cash and bank statements, and
 * undoes such imports. The getStatements overloads query unimported lines of chosen accounts.
 * getStatementsByLineGUID then splits each line into one statement per opposite-side line, in
 * proportion to the opposite amounts, and setStatementInfo adds names, dates, periods and bank
 * accounts. The doImport overloads verify and save statements through a cash or bank
 * AbstractVoucherImporter; saveStatment validates rows with checkStatment and batch-inserts them.
 * The paraControl variant of getStatements and setStatementInfo first rebuild the shared acctCaMap
 * and bankCaMap caches through preLoadData, and both are synchronized on the instance.
 */
package com.meltavan.a6.finance.business.ca.service;

import com.meltavan.a6.finance.business.base.inf.IAccount;
import com.meltavan.a6.finance.business.base.inf.IExchRate;
import com.meltavan.a6.finance.business.base.service.ExchRateService;
import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.a6.finance.business.ca.util.CollectionUtil;
import com.meltavan.a6.finance.business.ca.util.StringUtil;
import com.meltavan.a6.finance.business.voucher.util.Util;
import com.meltavan.a6Common.busutil.ApUtil;
import com.meltavan.aos.preference.common.Prefer;
import com.meltavan.aos.system.SessionHelper;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.util.CsUtil;
import com.meltavan.platform.util.DateUtil;
import com.meltavan.platform.util.SessUtil;
import com.meltavan.platform.view.DataMsgBus;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

/**
 * <pre>凭证导入出纳
 * mode = "byPeriod"  按期间
 * mode = "byDate"  按日期
 * <pre/>
 */
public class CommonVoucherImporter {

	private IExchRate exchRateService = new ExchRateService();
	private IAccount accountService = new com.meltavan.a6.finance.business.base.service.AccountService();

	/**
	 * Shared instance returned by getInstance; it is created on the first request and then reused,
	 * so its cache fields are shared by all callers.
	 */
	private static CommonVoucherImporter voucherImporter;
	private final static String loadSqlid = "finance_ca_common.loadvoucher";
	private final static String voucherSqlid = "finance_ca_common.voucherLineGUID";
	/**
	 * Insert statement for bank (non-cash) rows, resolved once when the class loads; saveStatment
	 * binds it with the 33 parameters described by corpType.
	 */
	private static SqlInfo inscorp = DbSvr.getDbService(null).getSQLInfo(
			"finance_ca_checkvoucher_mancheck.inscorp");
	/**
	 * Insert statement for cash-account rows, bound in saveStatment with the 28 parameters
	 * described by cashType.
	 */
	private static SqlInfo inscash = DbSvr.getDbService(null).getSQLInfo(
			"finance_ca_checkvoucher_mancheck.inscash");
	/**
	 * Update run once per saved statement with two string parameters: the voucher value read
	 * before it is replaced, and the account GUID.
	 */
	private static SqlInfo updVoucherLine = DbSvr.getDbService(null)
			.getSQLInfo("finance_ca_checkvoucher_mancheck.updvoucherline");

	/**
	 * Account GUID to its gl_account row (cguid, ccode, cname, icash, ibank). Bank accounts may
	 * also carry "bankIdField", which holds either a GL_VoucherLine column name or a bank account
	 * GUID, as set by preLoadData.
	 */
	private Map<String, Map> acctCaMap;
	/**
	 * Bank line GUID from cm_bankline to its row (cguid, ccode, caccount). A bankIdField value
	 * found as a key here is used as a bank account GUID; one not found is used as a column name.
	 */
	private Map<String, Map> bankCaMap;

	public static CommonVoucherImporter getInstance() {
		if (voucherImporter == null)
			voucherImporter = new CommonVoucherImporter();
		return voucherImporter;
	}

	private AbstractVoucherImporter getVoucherImporter(int iFlag) {
		// Flag 0 selects the cash importer; any other value selects the bank importer.
		if (iFlag == 0) {
			return new CashVoucherImportor();
		} else {
			return new BankVoucherImportor();
		}
	}

	/**
	 * 返回导入出纳的凭证数
	 */
	public int doImport(DataMsgBus bus, String... cAccountGUIDS) {
		// 按照现在逻辑，直接全部格式化后导入
		List<Map> statements = getStatements(bus, true, cAccountGUIDS);
		// The query runs with paraControl true, so the voucher source system is filtered by the
		// U3_CA_CheckINVoucher preference; no rows means 0 vouchers imported.
		if (statements == null || statements.isEmpty())
			return 0;
		// This overload uses the cash importer and, below, the cash auto-tally preference,
		// whatever kind the accounts are.
		AbstractVoucherImporter voucherImporter = getVoucherImporter(0);
		// 自动登账

		String dDate = bus.getString("ddate");
		int iDataSource = 1;
		String cCreatorGUID = SessionHelper.getCurrentUserId();
		List<String> cVouGUIDs = new ArrayList<String>();
		for (Map line : statements) {
			// istatus is 1 when U3_CA_CheckINCashAutoTally is "y" and 0 otherwise; the preference
			// is read again for each line.
			line.put(
					"istatus",
					"y".equals(Prefer
							.get("U3_CA_CheckINCashAutoTally")) ? 1 : 0);
			// A line is saved only when doVerify returns an empty result; lines that fail
			// verification, or whose save returns false, are skipped without error.
			if (voucherImporter.doVerify(line, bus).isEmpty()) {// 验证通过
				if (voucherImporter.doSaveStatement(line, iDataSource, dDate,
						cCreatorGUID, bus)) {
					// Statements keep the voucher header GUID in "cguid", so the split statements
					// of one voucher count once: a voucher split into three statements adds 1 to
					// the result.
					if (!cVouGUIDs.contains(line.get("cguid"))) {
						cVouGUIDs.add(line.get("cguid").toString());
					}
				}
			}
		}

		return cVouGUIDs.size();
	}

	/**
	 * 返回导入出纳的凭证数，-1:银行账号未指定
	 */
	public int doImport(DataMsgBus bus, Map<String, String> relation) {
		DbSvr svr = DbSvr.getDbService(null);
		List<String> cAccountGUIDs = new ArrayList<String>();
		// Finds the GL_VoucherLine column holding bank line references, from the item type that
		// refers to CM_BankLine; a missing name becomes "", which finds no value in a line, so the
		// fallback below is used.
		String sql = "select cIDFieldName from gl_acctitemtype where cRefrenceData = 'CM_BankLine'";
		String cIDField = svr.getStringResult(sql);
		if (cIDField == null) {
			cIDField = "";
		}
		// Each value of relation is an account GUID. Accounts failing check are skipped silently,
		// while one that passes check but fails checkBankAcctGUID ends the whole import with -1
		// before anything is saved.
		for (String key : relation.keySet()) {
			String cAcctGUID = relation.get(key);
			// 判断是否能返回对应的银行账户
			if (check(cAcctGUID)) {
				if (!checkBankAcctGUID(cAcctGUID)) {
					return -1;
				} else {
					cAccountGUIDs.add(cAcctGUID);
				}
			}
		}
		// No qualifying account means nothing is queried or saved.
		if (cAccountGUIDs.isEmpty()) {
			return 0;
		}
		List<Map> statements = getStatements(bus, true,
				CollectionUtil.toStringArray(cAccountGUIDs));
		// The bank account comes from the cIDField column of the statement's source voucher line
		// (clineguid); when that line is gone or the column is null, CashUtil.findKeyFromMap looks
		// it up in relation by the statement's account GUID.
		for (Map statement : statements) {
			String cAccountGUID = statement.get("cacctguid").toString();
			// 获取对应的凭证分录
			String vouLineGUID = statement.get("clineguid").toString();
			Map vl = svr.getOneRecorder(
					"select * from GL_VoucherLine where cGUID=?", vouLineGUID);
			if (vl == null || vl.get(cIDField) == null) {
				statement.put("cbankacctguid",
						CashUtil.findKeyFromMap(relation, cAccountGUID));
			} else {
				statement.put("cbankacctguid", vl.get(cIDField).toString());
			}
		}
		// An empty statement list returns 0 before any importer is chosen.
		if (statements == null || statements.isEmpty()) {
			return 0;
		}
		// 自动登账
		int acctFlag = CashUtil.isCashAccount(svr, statements.get(0)
				.get("cacctguid").toString()) ? 0 : 1;
		// 自动登账
		AbstractVoucherImporter voucherImporter = getVoucherImporter(acctFlag);
		// The importer and the preference below are chosen from the first statement's account
		// alone: a cash account gives flag 0 and the cash importer, anything else flag 1 and the
		// bank importer, and every statement is handled that way.
		String dDate = bus.getString("ddate");
		int iDataSource = 1;
		// The creator here comes from the session value "userID", while the other overload uses
		// SessionHelper.
		String cCreatorGUID = ObjectUtils.toString(SessUtil
				.getSessionValue("userID"));
		List<String> cVouGUIDs = new ArrayList<String>();

		for (Map line : statements) {
			String perferName = null;
			// Cash imports read U3_CA_CheckINCashAutoTally and bank imports
			// U3_CA_CheckINBankAutoTally; "y" gives istatus 1, anything else 0.
			if (acctFlag == 0) {
				perferName = "U3_CA_CheckINCashAutoTally";
			} else {
				perferName = "U3_CA_CheckINBankAutoTally";
			}
			line.put(
					"istatus",
					"y".equals(Prefer
							.get(perferName)) ? 1 : 0);
			if (voucherImporter.doVerify(line, bus).isEmpty()) {// 验证通过
				if (voucherImporter.doSaveStatement(line, iDataSource, dDate,
						cCreatorGUID, bus)) {
					// Distinct voucher GUIDs are counted, as in the other overload.
					if (!cVouGUIDs.contains(line.get("cguid"))) {
						cVouGUIDs.add(line.get("cguid").toString());
					}
				}
			}
		}

		return cVouGUIDs.size();
	}

	/**
	 * 校验开关
	 * 
	 * @param cAcctGUID
	 * @return
	 */
	public boolean check(String cAcctGUID) {
		// Returns false only when the checkBankAccount count is above 1 and no bank ID field is
		// configured for the account; a count of 0 or 1, or a non-blank field, gives true.
		// doImport skips accounts for which this is false.
		DbSvr svr = DbSvr.getDbService(null);
		Number count = svr.queryIdForNumber(
				"finance_ca_common.checkBankAccount", cAcctGUID);
		if (count.intValue() > 1) {
			String bankIDField = svr.queryIdForString(
					"finance_ca_common.getBankIDField", cAcctGUID);
			if (StringUtils.isNotBlank(bankIDField)) {
				return true;
			}
			return false;
		}
		return true;
	}

	/**
	 * 对多个同一级别科目类型的科目的对方科目设置进行校验
	 * 
	 * @param cAcctGUID
	 * @return
	 */
	public boolean checkBankAcctGUID(String cAcctGUID) {
		// Every non-empty bank value on the account's voucher lines must equal some cGUID in
		// bankLineList; the first value that matches none returns false at once.
		DbSvr svr = DbSvr.getDbService(null);
		String bankIDField = svr.queryIdForString(
				"finance_ca_common.getBankIDField", cAcctGUID);
		List<Map> bankLineList = svr.queryIdForList(
				"finance_ca_common.getcBankAcctGUIDField", cAcctGUID);
		List<Map> vouLineList = svr.queryIdForList(
				"finance_ca_common.cBankAcctGUIDField", cAcctGUID);
		boolean flag = true;
		if (vouLineList != null) {
			// For each voucher line the inner loop scans the bank lines, and a match sets flag
			// true and moves on. Example: bank lines [A, B] and line values [B, C]: B matches at
			// the second bank line; C misses both and returns false when the last is reached.
			// Lines with an empty value, or an empty bankLineList, change nothing, so the result
			// stays true.
			for (Map vouLine : vouLineList) {
				for (int i = 0; i < bankLineList.size(); i++) {
					String cBankAcctGUID = ObjectUtils.toString(vouLine
							.get(bankIDField));
					if (cBankAcctGUID != null && !"".equals(cBankAcctGUID)) {
						if (cBankAcctGUID
								.equals(bankLineList.get(i).get("cGUID"))) {
							flag = true;
							break;
						} else {
							flag = false;
							// 最后一个也不匹配
							if (i == bankLineList.size() - 1) {
								return flag;
							}
						}
					}
				}
			}
		}
		return flag;
	}

	/**
	 * 获取所有可导入的表体行记录
	 * 
	 * @param bus
	 * @param accountGUIDs
	 * @return
	 */
	public List<Map> getStatements(DataMsgBus bus, String... accountGUIDs) {
		// Shorthand for the source-filtered query (paraControl true).
		return getStatements(bus, true, accountGUIDs);
	}

	public List<Map> getStatements(DataMsgBus bus, String cVoucherGUID,
			String accountGUIDs) {
		// Queries without the source-system filter (paraControl false) and keeps, through
		// CollectionUtil.filter, the rows whose cGUID equals the given voucher GUID, which in
		// these rows is the voucher header GUID.
		return CollectionUtil.filter(
				getStatements(bus, false, new String[] { accountGUIDs }),
				"cGUID", cVoucherGUID);
	}

	public List<Map> getStatements(DataMsgBus bus, String cVoucherGUID,
			String[] accountGUIDs) {
		// Same as the overload above, for several accounts at once.
		return CollectionUtil.filter(
				getStatements(bus, false, accountGUIDs), "cGUID",
				cVoucherGUID);
	}

	/**
	 * The body is empty; calling it has no effect.
	 */
	@Deprecated
	public void doImport(DataMsgBus bus, String cVoucherGUID) {
	}

	/**
	 * 实际获取凭证信息的方法
	 * 
	 * @param bus
	 * @param paraControl
	 *            是否按参数过滤凭证来源系统
	 * @param accountGUIDs
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public synchronized List<Map> getStatements(DataMsgBus bus, boolean paraControl,
			String... accountGUIDs) {
		// Rebuilds acctCaMap and bankCaMap, which the loop below reads. This method and
		// setStatementInfo are synchronized on the instance, so one caller's rebuild cannot
		// replace the caches while another caller is reading them.
		preLoadData(DbSvr.getDbService(null));
		DbSvr svr = DbSvr.getDbService(null);
		// 根据传入的科目取凭证分录数据
		StringBuffer sql = new StringBuffer(svr.getSQL("finance_ca_common.loadVoucherLine"));
		// Builds a parenthesised OR list with " or " before every account. For accounts A and B
		// the text is " ( or cAcctGUID='A' or cAcctGUID='B')", and the replaceFirst further down
		// drops the leading "or".
		sql.append(" (");
		for (String account : accountGUIDs) {
			sql.append(" or cAcctGUID=").append(quote(account));
		}
		sql.append(")");
		// Keeps lines of vouchers with iStatus 1 that are not yet imported (iCAImport 0); the
		// brace placeholders are bound from the bus when getEso builds the statement below.
		sql.append("  and vm.iStatus = 1 AND vl.iCAImport = 0  AND vm.iAuditStatus <> {iAuditStatus:2} AND (CASE WHEN cPosterGUID IS NULL THEN 0 ELSE 1 END) <> {importdate:2} AND ISNULL(vm.cCreatorGUID,'') = {cCreator:ISNULL(vm.cCreatorGUID,'')}");
		String mode = bus.getString("mode");
		// Period mode compares year plus zero-padded month as strings: month 3 becomes "03" and
		// month 11 stays "11", so each year-and-month string sorts correctly against the start and
		// end values.
		if ("byPeriod".equals(mode)) {
			sql.append(" and str(vm.iYear,4)+right('0'+convert(varchar,vm.imonth),2)  between str({startYear:vm.iYear},4)+right('0'+convert(varchar,{startPeriod:vm.imonth}),2)" 
					+" and str({endYear:vm.iYear},4)+right('0'+convert(varchar,{endPeriod:vm.imonth}),2) ");
		} else if ("byDate".equals(mode)) {
			// Date mode filters the voucher date with the $between macro on the bus values
			// startDate and endDate; any other mode adds no date filter.
			sql.append(" and $between(vm.dVouDate, startDate, endDate) ");
		}
		// With U3_CA_CheckINVoucher set to "y", vouchers from any source except CA qualify;
		// otherwise only GL vouchers do. The filter is added only when paraControl is true.
		boolean allowVoucherFromCA = "y".equals(Prefer
				.get("U3_CA_CheckINVoucher"));
		if (paraControl) {
			sql.append(" AND vm.cSysType ").append(allowVoucherFromCA ? "<> 'CA'"
					: "= 'GL'");
		}
		// replaceFirst removes the first "or" found anywhere in the whole text, which must be the
		// one before the first account for the query to stay valid.
		String sqlstr = sql.toString().replaceFirst("or", "");
		 SqlInfo sqlVoucherInfo = new SqlInfo(sqlstr);
		 Eso eso = sqlVoucherInfo.getEso(bus);
		 List<Map> voucherLine = DbSvr.getDbService(null).executeQuery(eso);
		// A null result becomes an empty list, so callers never receive null from here.
		if (null == voucherLine)
			return new ArrayList<Map>();
		for (Map voucher : voucherLine) {
			String cAcctGUID = voucher.get("cacctguid").toString();
			Map acct = acctCaMap.get(cAcctGUID);
			// A blank bankIdField leaves the row without a bank account. A value that is not a
			// bankCaMap key is a GL_VoucherLine column name, and the bank GUID is read from that
			// column of the row's clineguid line; otherwise the value itself is the GUID.
			String cBankAcctGUID = ObjectUtils.toString(acct.get("bankIdField"));
			if (StringUtils.isNotBlank(cBankAcctGUID)) {
				if (null == bankCaMap.get(cBankAcctGUID)) {
					StringBuffer sql0 = new StringBuffer("select ");
					sql0.append(cBankAcctGUID).append(" from GL_VoucherLine where cGUID = ?");
					cBankAcctGUID = DbSvr.getDbService(null).getStringResult(
							sql0.toString(), voucher
									.get("clineguid"));
				}
				voucher.put("cbankacctguid", cBankAcctGUID);
				// An empty column or a GUID not in cm_bankline leaves the bank account name empty.
				voucher.put("cbankacctname", MapUtils.getObject(
						bankCaMap.get(cBankAcctGUID), "caccount"));
			}
		}
		// Each row is now split into statements, one per opposite-side line.
		return getStatementsByLineGUID(voucherLine);
	}

	/**
	 * 按对方科目将凭证分录拆分为流水
	 * 
	 * @param cLines
	 * @return
	 */
	private List<Map> getStatementsByLineGUID(List<Map> cLines) {
		// Each returned map is either the voucher row itself or a copy of it carrying split
		// amounts and the opposite line's fields.
		DbSvr svr = DbSvr.getDbService(null);
		List<Map> statements = new ArrayList<Map>();
		for (Map lineDetail : cLines) {
			// In these rows "cguid" is the voucher header GUID; it selects the other lines of the
			// same voucher in the queries below.
			String cMainGUID = lineDetail.get("cguid").toString();
			// 现金科目标志
			String icash = ObjectUtils.toString(lineDetail.get("icash"));
			String tallyType = "";
			if ("1".equals(icash)) {
				// 现金
				tallyType = Prefer.get("U3_CA_CashTallyType");
			} else {
				// 银行
				tallyType = Prefer.get("U3_CA_BankTallyType");
			}
			// 对方科目
			String[] oppAccts = null;
			// A row counts as debit when idebitamt is non-zero, else credit. For a debit row the
			// own columns are idebitamt_f and idebitamt and the opposite columns icreditamt_f and
			// icreditamt; a credit row swaps them.
			boolean isDebit = ApUtil.getBigDecimal(lineDetail.get("idebitamt"))
					.compareTo(BigDecimal.ZERO) != 0;
			String columnId_F = isDebit ? "idebitamt_f" : "icreditamt_f";
			String columnId = isDebit ? "idebitamt" : "icreditamt";
			String oppColumnId_F = isDebit ? "icreditamt_f" : "idebitamt_f";
			String oppColumnId = isDebit ? "icreditamt" : "idebitamt";
			// The query column names start as the opposite side and are switched to the row's own
			// side when no opposite account is configured.
			String oppColumnId_Fsql = oppColumnId_F;
			String oppColumnIdsql = oppColumnId;

			// 找到属于该凭证科目对方科目的分录
			List<Map> oppLines = new ArrayList<Map>();

			String sql = null;
			if (null == lineDetail.get("coppacctguid")
					|| "".equals(lineDetail.get("coppacctguid"))) {
				// With no opposite account, the opposite lines are those of the same voucher whose
				// amount in the row's own column has the other sign, and those amounts are read.
				// Example: a debit row of 100 selects lines with idebitamt below 0; a debit row of
				// -100 selects lines above 0.
				oppColumnId_Fsql = columnId_F;
				oppColumnIdsql = columnId;
				// 若凭证科目的对方科目未确定，则根据该分录的金额方向，取相反方向的分录作为对方
				BigDecimal columnBig = com.meltavan.platform.util.CollectionUtil.getBigDecimal(lineDetail,
						columnId);
				if (columnBig.compareTo(BigDecimal.ZERO) > 0) {
					sql = "select " + oppColumnId_Fsql + ", " + oppColumnIdsql
							+ ", cacctguid, cGUID ,vl.cSettleNo, vl.cDeptGUID,"
							+ "vl.cCustGUID,vl.cSupGUID,vl.cEmpGUID,"
							+ "vl.cProjectGUID from GL_VoucherLine vl "
							+ "where cVouGUID = " + cMainGUID + " and "
							+ columnId + "<0";
				} else {
					sql = "select " + oppColumnId_Fsql + ", " + oppColumnIdsql
							+ ", cacctguid, cGUID ,vl.cSettleNo, vl.cDeptGUID,"
							+ "vl.cCustGUID,vl.cSupGUID,vl.cEmpGUID,"
							+ "vl.cProjectGUID from GL_VoucherLine vl "
							+ "where cVouGUID = " + cMainGUID + " and "
							+ columnId + ">0";
				}
				oppLines = svr.getListResult(sql);
				if (null != oppLines) {
					// The opposite account list is the found lines' cacctguid values, joined with
					// commas and split again.
					String temp = StringUtil.join(oppLines, "cacctguid", ",");
					oppAccts = temp.split(",");
				}
			} else {
				// With configured opposite accounts (comma-separated), the opposite lines are the
				// voucher's lines in those accounts whose own-side column is 0, so their amounts
				// lie on the other side. Example: a debit row with "A,B" reads icreditamt of A and
				// B lines where idebitamt is 0.
				oppAccts = (StringUtil.getString(
						lineDetail.get("coppacctguid"))).split(",");
				sql = "select " + oppColumnId_Fsql + ", " + oppColumnIdsql
						+ ", cAcctGUID, cGUID ,vl.cSettleNo, vl.cDeptGUID,"
						+ "vl.cCustGUID,vl.cSupGUID,vl.cEmpGUID,"
						+ "vl.cProjectGUID from GL_VoucherLine vl "
						+ "where cVouGUID = " + cMainGUID + " and " + columnId
						+ "=0 and cAcctGUID in ('"
						+ StringUtil.join(oppAccts, "','");
				sql += "')";
				oppLines = svr.getListResult(sql);
			}

			// 对方科目未设置
			if (null == oppAccts) {
				// oppAccts is null only when the query without configured opposite accounts
				// returns null; the row then passes through unsplit as a single statement.
				statements.add(lineDetail);
				continue;
			}

			BigDecimal currAMT_F = ApUtil.getBigDecimal(lineDetail
					.get(columnId_F));
			BigDecimal currAMT = ApUtil.getBigDecimal(lineDetail.get(columnId));
			BigDecimal iExchRate = ApUtil.getBigDecimal(lineDetail
					.get("iexchrate"));
			// A missing currency falls back to the native currency from ApUtil.getNative.
			String cCurGUID = lineDetail.get("ccurguid") == null ? ApUtil
					.getNative() : lineDetail.get("cCurGUID").toString();
			// Absolute totals of the opposite amounts are the denominators of each share.
			BigDecimal absSum_F = CollectionUtil.getAbsSum(oppLines,
					oppColumnId_Fsql);
			BigDecimal absSum = CollectionUtil
					.getAbsSum(oppLines, oppColumnIdsql);
			// 分单金额剩余额
			BigDecimal currBalanceAMT_F = ApUtil.getBigDecimal(currAMT_F);
			BigDecimal currBalanceAMT = ApUtil.getBigDecimal(currAMT);
			// 按对方分录金额比例拆分
			for (Map oppLine : oppLines) {
				BigDecimal oppCurrAMT_F = ApUtil.getBigDecimal(oppLine
						.get(oppColumnId_Fsql));
				BigDecimal oppCurrAMT = ApUtil.getBigDecimal(oppLine
						.get(oppColumnIdsql));
				// An opposite line with a zero native amount cannot carry a share, so the import
				// stops with an error.
				if (oppCurrAMT.compareTo(BigDecimal.ZERO) == 0) {
					throw new CodeException("finance_ca_service_exception_12");
				}
				BigDecimal iAMT_F = ApUtil.getBigDecimal(0);
				BigDecimal iAMT = ApUtil.getBigDecimal(0);
				// Example: a row of 100 against three opposite lines of 50 each. Shares are 50/150
				// at 9 places with half-up rounding (mode 4), 0.333333333, giving 33.3333333300
				// for the first two; the last takes 100 - 66.6666666600 = 33.3333333400.
				if (oppLines.indexOf(oppLine) == oppLines.size() - 1) {
					// 最后一项分录直接取剩余值
					iAMT_F = ApUtil.getBigDecimal(currBalanceAMT_F);
					iAMT = ApUtil.getBigDecimal(currBalanceAMT);
				} else {
					BigDecimal compare = ApUtil.getBigDecimal(0);
					// A non-zero foreign amount marks a foreign-currency row: only the foreign
					// amount is split by ratio, and the native share is converted with
					// CashUtil.getAMT at the row's exchange rate. Otherwise each column is split
					// by its own ratio.
					if (currAMT_F.abs().compareTo(compare) != 0) {
						// 外币,金额折算按照外币折算
						iAMT_F = oppCurrAMT_F.abs()
								.divide(absSum_F, 9, 4).multiply(currAMT_F);
						iAMT = CashUtil.getAMT(svr, iAMT_F, iExchRate, cCurGUID);
					} else {
						// 本位币，正常折算即可
						iAMT_F = oppCurrAMT_F.abs().divide(absSum_F, 9, 4)
								.multiply(currAMT_F);
						iAMT = oppCurrAMT.abs().divide(absSum, 9, 4)
								.multiply(currAMT);
					}
				}
				currBalanceAMT_F = currBalanceAMT_F.subtract(iAMT_F);
				currBalanceAMT = currBalanceAMT.subtract(iAMT);

				// Each statement is a copy of the voucher line, its keys (as the line's) without
				// regard to case. Only the split amounts and the opposite-side fields are changed.
				Map statement = new com.meltavan.platform.util.NoCaseMap(lineDetail);
				statement.put(columnId_F, iAMT_F);
				statement.put(columnId, iAMT);

				// The opposite account and the opposite line's customer, supplier, employee,
				// department and project are copied onto the statement, each with code and name
				// from a CashUtil lookup, or null code and name when the lookup finds nothing. The
				// customer is read from "ccustguid" but stored as "ccusguid".
				statement.put("ctoacctguid", oppLine.get("cacctguid"));
				statement.put("ccusguid", oppLine.get("ccustguid"));
				Map customermap = CashUtil.loadCustomer(svr,
						ObjectUtils.toString(oppLine.get("ccustguid")));
				if (null != customermap) {
					statement.put("ccusguid_code", customermap.get("ccode"));
					statement.put("ccusguid_name", customermap.get("cname"));
				} else {
					statement.put("ccusguid_code", null);
					statement.put("ccusguid_name", null);
				}

				statement.put("csupguid", oppLine.get("csupguid"));
				Map suppliermap = CashUtil.loadSupplier(svr,
						ObjectUtils.toString(oppLine.get("csupguid")));
				if (null != suppliermap) {
					statement.put("csupguid_code", suppliermap.get("ccode"));
					statement.put("csupguid_name", suppliermap.get("cname"));
				} else {
					statement.put("csupguid_code", null);
					statement.put("csupguid_name", null);
				}

				statement.put("cempguid", oppLine.get("cempguid"));
				Map employeemap = CashUtil.loadEmployee(svr,
						ObjectUtils.toString(oppLine.get("cempguid")));
				if (null != employeemap) {
					statement.put("cempguid_code", employeemap.get("ccode"));
					statement.put("cempguid_name", employeemap.get("cname"));
				} else {
					statement.put("cempguid_code", null);
					statement.put("cempguid_name", null);
				}

				statement.put("cdeptguid", oppLine.get("cdeptguid"));
				Map departmentmap = CashUtil.loadDepartment(svr,
						ObjectUtils.toString(oppLine.get("cdeptguid")));
				if (null != departmentmap) {
					statement.put("cdeptguid_code", CashUtil.loadDepartment(
							svr, ObjectUtils.toString(oppLine.get("cdeptguid")))
							.get("ccode")); // 部门编码
					statement.put("cdeptguid_name", CashUtil.loadDepartment(svr,
							ObjectUtils.toString(oppLine.get("cdeptguid")))
							.get("cname")); // 部门名称
				} else {
					statement.put("cdeptguid_code", null); // 部门编码
					statement.put("cdeptguid_name", null); // 部门名称
				}

				// The project is stored on the statement under "citemguid".
				statement.put("citemguid", oppLine.get("cprojectguid"));
				Map projectmap = CashUtil.loadProject(svr,
						ObjectUtils.toString(oppLine.get("cprojectguid")));
				if (null != projectmap) {
					statement.put("citemguid_code", projectmap.get("ccode"));
					statement.put("citemguid_name", projectmap.get("cname"));
				} else {
					statement.put("citemguid_code", null);
					statement.put("citemguid_name", null);
				}
				// ctovouguid holds the opposite line's own GUID; ctoacctguids keeps the configured
				// opposite account list, which may be empty.
				statement.put("ctovouguid", oppLine.get("cguid"));
				statement.put("ctoacctguids", lineDetail.get("coppacctguid"));

				statements.add(statement);
			}
		}
		return statements;
	}

	/**
	 * 按凭证和科目获取流水
	 * 
	 * @param accountMap
	 * @return
	 */

	public List<Map> getStatementList(Map<String, List> accountMap) {
		// Loads the lines of chosen vouchers and accounts, splits them and completes them through
		// setStatementInfo; no mode, source or import-status condition is appended here.
		DbSvr svr = DbSvr.getDbService(null);
		List<Map> result = new ArrayList<Map>();
		StringBuffer sql = new StringBuffer(svr.getSQL("finance_ca_common.loadVoucherLine"));
		Iterator<String> iter = accountMap.keySet().iterator();
		while (iter.hasNext()) {
			String cVouGUID = iter.next();
			List<String> accountList = accountMap.get(cVouGUID);
			// A voucher with a null or empty account list ends the method at once with an empty
			// result, even when other vouchers were already added to the query.
			if (null == accountList || accountList.size() == 0) {
				return result;
			}
			for (String account : accountList) {
				// Each voucher and account pair adds " or (cVouGUID='v' and cAcctGUID='a')"; the
				// replaceFirst below removes the first "or" in the text, as in getStatements.
				sql.append(" or (cVouGUID=").append(quote(cVouGUID))
						.append(" and ").append("cAcctGUID=").append(quote(account))
						.append(")");
			}
		}
		String sqltemp = sql.toString().replaceFirst("or", "");
		List<Map> states = getStatementsByLineGUID(svr.getListResult(sqltemp));
		// setStatementInfo rebuilds the caches and sets names, date, period and bank account on
		// each statement.
		setStatementInfo(states);
		result.addAll(states);
		return result;

	}

	
	 public List<Map> getStatementList(Map<String , List> accountMap,String dDate) {
		 DbSvr svr = DbSvr.getDbService(null);
		 List<Map> result = new ArrayList<Map>();
		 StringBuffer sql = new StringBuffer(svr.getSQL("finance_ca_common.loadVoucherLine"));
		 Iterator<String> iter = accountMap.keySet().iterator();
		 while (iter.hasNext()) {
			 String cVouGUID = iter.next();
			 List<String> accountList = accountMap.get(cVouGUID);
			 // Same query as the overload above, but here every voucher needs a non-null account
			 // list, and an empty one adds nothing.
			 for (String account : accountList) {
				 sql.append(" or (cVouGUID=").append(quote(cVouGUID))
						 .append(" and ").append("cAcctGUID=")
						 .append(quote(account)).append(")");
			 }
		 }
		 // An empty map returns an empty list without querying.
		 if (null == accountMap || accountMap.size() == 0) {
			 return new ArrayList<Map>();
		 }
		 List<Map> states = getStatementsByLineGUID(svr.getListResult(sql.toString().replaceFirst("or", "")));
		 // The given date is set before setStatementInfo, which keeps it unless the tally-date
		 // preference is "sys" or "vou".
		 for (Map map : states) {
			 map.put("ddate", dDate);
		 }
		 setStatementInfo(states);
		 result.addAll(states);
		 return result;
	}
	 

	/**
	 * Swaps debit and credit amounts, account and opposite account, and line and opposite line on
	 * each statement, giving the same entry as seen from the opposite side.
	 */
	private void reverse(List<Map> states) {
		for (Map state : states) {
			CollectionUtil.reverseMapKey(state, "iDebitAMT_F", "iCreditAMT_F");
			CollectionUtil.reverseMapKey(state, "iDebitAMT", "iCreditAMT");
			CollectionUtil.reverseMapKey(state, "cAcctGUID", "cToAcctGUID");
			CollectionUtil.reverseMapKey(state, "cLineGUID", "cToVouGUID");
		}
	}

	public synchronized void setStatementInfo(List<Map> states) {
		// dateMap remembers the period found for each date string during this call, so statements
		// on the same date need one period lookup.
		preLoadData(DbSvr.getDbService(null));
		String checkDateMode = null;
		Map<String, Map> dateMap = new HashMap<String,Map>();
		Map periodbyDate = null;
		for (Map state : states) {
			String cAcctGUID = state.get("cacctguid").toString();
			String dVouDate = state.get("dvoudate").toString();
			// csettletypeguid, when present, replaces csettlemodeguid; otherwise csettlemodeguid
			// keeps its own value.
			if (state.get("csettletypeguid") == null) {
				state.put("csettlemodeguid", state.get("csettlemodeguid"));
			}else{
				state.put("csettlemodeguid", state.get("csettletypeguid"));
			}	
			// 设置业务信息对方账户
			Map toacct = acctCaMap.get(ObjectUtils.toString(state
					.get("ctoacctguid")));
			Map acct = acctCaMap.get(cAcctGUID);
			// MapUtils returns the "" default when the opposite account is unknown or absent from
			// the cache.
			state.put("ctoacctname", MapUtils.getString(toacct, "cname", ""));
			state.put("ctoacctguid_code",MapUtils.getString(toacct, "ccode", ""));
			state.put("ctoacctguid_name",MapUtils.getString(toacct, "cname", ""));
			// 如果对方科目为银行类科目
			if ("1".equals(MapUtils.getString(toacct, "ibank", ""))) {
				// For a bank opposite account, its bankIdField is used as a key into the statement
				// itself, which holds the voucher line's columns, so only a column name there
				// yields a bank account; a blank result leaves the opposite bank fields unset.
				String cToBankAcctGUID = ObjectUtils.toString(state.get(ObjectUtils
						.toString(toacct.get("bankIdField"))));
				if (StringUtils.isNotBlank(cToBankAcctGUID)) {
					state.put("ctobankacctguid", cToBankAcctGUID);
					state.put("ctobankacctname", bankCaMap.get(cToBankAcctGUID).get(
							"caccount"));
				}
			}

			// 设置日期为凭证日期还是登录日期
			if ("1".equals(ObjectUtils.toString(acct.get("icash")))) {
				// Cash accounts read U3_CA_CashTallyDate and bank accounts U3_CA_BankTallyDate:
				// "sys" uses the CA login date, "vou" the voucher date, and any other value keeps
				// an existing ddate, falling back to the voucher date.
				checkDateMode = Prefer
						.get("U3_CA_CashTallyDate");
			} else {
				checkDateMode = Prefer
						.get("U3_CA_BankTallyDate");
			}
			if ("sys".equals(checkDateMode)) {
				String sysDate = CashUtil.getLoginDate("CA");
				state.put("ddate", sysDate);
			} else if ("vou".equals(checkDateMode)) {
				state.put("ddate", dVouDate);
			} else if (state.get("ddate") == null) {
				state.put("ddate", dVouDate);
			}
			
			// 按日期缓存期间
			String date = ObjectUtils.toString(state.get("ddate"));
			if(dateMap.containsKey(date)){
				periodbyDate = dateMap.get(date);
			}else{
				periodbyDate = CashUtil.getPeriodByDate(DbSvr.getDbService(null), date);
				dateMap.put(date, periodbyDate);
			}
			
			// The period's imonth is stored as iperiod.
			state.put("iyear", periodbyDate.get("iyear"));
			state.put("iperiod", periodbyDate.get("imonth"));

			// ************************************* 设置默认银行账号-开始
			String cBankAcctGUID = ObjectUtils.toString(acct
					.get("bankIdField"));
			// The default bank account is resolved as in getStatements: a bankCaMap key is used as
			// the GUID, and any other non-blank value is read as a column of the source voucher
			// line.
			if (StringUtils.isNotBlank(cBankAcctGUID)) {
				// 不是银行账户标识时，作为字段名从凭证分录取值
				if (null == bankCaMap.get(cBankAcctGUID)) {
					StringBuffer sql0 = new StringBuffer("select ");
					sql0.append(cBankAcctGUID).append(" from GL_VoucherLine where cGUID = ?");
					cBankAcctGUID = DbSvr.getDbService(null).getStringResult(
							sql0.toString(), state.get("clineguid"));
				}
				state.put("cbankacctguid", cBankAcctGUID);
				state.put("cbankacctname", MapUtils.getObject(
						bankCaMap.get(cBankAcctGUID), "caccount"));
			}
			// ************************************* 设置默认银行账号-结束
		}
	}

	/**
	 * 取截至凭证日期有效的第一个银行账号
	 * 
	 * @param cAcctGUID
	 * @param dVouDate
	 * @return
	 */
	public String getDefaultBankAcctGUID(String cAcctGUID, String dVouDate) {
		// Returns the first of CashUtil's valid bank accounts for the account as of the date, or
		// null when there is none.
		List<String> bankAccounts = CashUtil.getValidBankAccountsToDate(
				DbSvr.getDbService(null), cAcctGUID, dVouDate);
		return bankAccounts != null && !bankAccounts.isEmpty() ? bankAccounts
				.get(0) : null;
	}
	
	/**
	 * 取科目对应的默认银行账号
	 * @param cAcctGUID
	 * @return
	 */
	public String getDefaultBankAcctGUID(String cAcctGUID) {
		// preLoadData uses this to store the GUID of an account's only bank account as its
		// bankIdField.
		return CashUtil.getValidBankAccount(DbSvr.getDbService(null),
				cAcctGUID);
	}

	/**
	 * 取默认银行账号，先按对应流水取，取不到再按科目和日期取
	 * 
	 * @param cToAccountRelGUID
	 *            对应的流水标识
	 * @param cAcctGUID
	 * @param dVouDate
	 * @return
	 */
	public String getDefaultBankAcctGUID(String cToAccountRelGUID,
			String cAcctGUID, String dVouDate) {
		DbSvr svr = DbSvr.getDbService(null);
		// A bank account found through the related statement wins; a null result falls back to the
		// account and date lookup.
		String bankAccount = svr.queryIdForString(
				"finance_ca_checkvoucher_mancheck.getBankAcctFromRel",
				cToAccountRelGUID);
		if (bankAccount != null) {
			return bankAccount;
		} else {
			return getDefaultBankAcctGUID(cAcctGUID, dVouDate);
		}
	}

	/**
	 * 获取银行账户
	 * 
	 * @return
	 */
	public String getBankAcctGUID(String cAcctGUID, String cVouDate,
			String cVouLineGUID) {
		DbSvr svr = DbSvr.getDbService(null);
		// A column name reads the bank account from that column of the voucher line; the empty
		// string, returned for exactly one bank account without a field, falls back to the
		// account's default bank account.
		String bankidField = getBankAccounts(cAcctGUID);
		if (!"".equals(bankidField)) {
			StringBuffer sql = new StringBuffer("select ");
			sql.append(bankidField).append(" from GL_VoucherLine where cGUID = ?");
			return svr.getStringResult(sql.toString(), cVouLineGUID);
		} else {
			return getDefaultBankAcctGUID(cAcctGUID);
		}
	}

	/**
	 * 导入处理后的数据
	 * 
	 * @param dataMap
	 */
	public void saveStatment(List<Map<String, Object>> dataMap, String source) {
		// Every row is checked and collected first and the batches run only after the loop, so a
		// failing row stops the call before anything is inserted.
		DbSvr db = DbSvr.getDbService(null);
		Map<String, String> guidMap = new HashMap<String, String>();
		String cVoucherGUID = null;
		// 获取出纳最近结账月份的截止日期
		final String maxDate = db.getStringResult("select convert(varchar(10), denddate, 120) from gl_period gl , (select top 1 iyear,imonth from CO_SysClosing where cSubSysCode = 'CA' order by iyear desc,imonth desc) ca where  gl.iyear=ca.iyear and gl.imonth = ca.imonth");

		// One row per cash or bank account, and per bank line for bank accounts. The id is the
		// account GUID followed by the bank line GUID, or by "" when no bank line joins: cash
		// account X gives "X", bank account Y with lines B1 and B2 gives "YB1" and "YB2". Currency
		// defaults to the native one.
		List<Map> acct = db.getListResult("select acct.cguid + isnull(bank.cguid, '') id, case isnull(acct.ccurguid, '') when '' then (select cguid from GL_Currency where iNative = 1) else acct.ccurguid end as ccurguid, acct.istatus, acct.icash, acct.ibank,bank.istatus bankstatus, (select top 1 convert(varchar(10), p.dStartDate, 120) from CA_InitBankBookPara p where p.cAccountGUID = acct.cguid and p.iFlag = case when acct.icash = 1 then 0 else 1 end and (acct.icash = 1 or p.cBankAcctGUID = bank.cguid)) dstartdate from  gl_account acct  left join cm_bankline bank on bank.cAcctGUID = acct.cguid where (acct.icash = 1 or acct.ibank = 1) ");

		Map<String, Map> acctMap = new HashMap<String, Map>();
		for (Map map : acct) {
			acctMap.put(map.get("id").toString(), map);
		}
		// 参数：最后日期、科目列表、已初始化的科目列表
		Map<String, Object> checkParam = new HashMap<String, Object>();
		// close is the end date of the latest CA closing period as yyyy-mm-dd text (style 120);
		// inited collects accounts already initialized during this call so each is initialized
		// once.
		checkParam.put("close", maxDate);
		checkParam.put("acct", acctMap);
		checkParam.put("inited", new ArrayList<String>());

		String logindate = CashUtil.getLoginDate("CA");

		List<Object[]> cashParam = new ArrayList<Object[]>();
		// JDBC types of the 28 cash insert parameters, in the order of the array built for cash
		// rows below; both must change together.
		int[] cashType = { Types.VARCHAR, Types.VARCHAR, Types.VARCHAR,
				Types.VARCHAR, Types.DATE, Types.DATE, Types.VARCHAR,
				Types.INTEGER, Types.NUMERIC, Types.INTEGER, Types.VARCHAR,
				Types.INTEGER, Types.INTEGER, Types.VARCHAR, Types.VARCHAR,
				Types.NUMERIC, Types.NUMERIC, Types.INTEGER, Types.VARCHAR,
				Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR,
				Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR,
				Types.VARCHAR };
		List<Object[]> corpParam = new ArrayList<Object[]>();
		// JDBC types of the 33 bank insert parameters, in the order of the array built for bank
		// rows below.
		int[] corpType = { Types.VARCHAR, Types.VARCHAR, Types.VARCHAR,
				Types.VARCHAR, Types.DATE, Types.DATE, Types.VARCHAR,
				Types.VARCHAR, Types.VARCHAR, Types.INTEGER, Types.NUMERIC,
				Types.INTEGER, Types.VARCHAR, Types.INTEGER, Types.INTEGER,
				Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR,
				Types.VARCHAR, Types.NUMERIC, Types.NUMERIC, Types.INTEGER,
				Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR,
				Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR,
				Types.VARCHAR, Types.VARCHAR };

		List<Object[]> vouParam = new ArrayList<Object[]>();
		// Two string parameters per row for the voucher line update.
		int[] vouType = { Types.VARCHAR, Types.VARCHAR };
		for (Map<String, Object> statment : dataMap) {
			// Throws on the first invalid row; nothing has been written at that point.
			checkStatment(db, statment, checkParam);
			// The voucher value is read here, before it is replaced by the line GUID further down,
			// and this earlier value goes into the update parameters.
			cVoucherGUID = statment.get("cvoucherguid").toString();
			String cAcctGUID = statment.get("cacctguid").toString();
			// Amount columns must hold numbers: a missing value becomes "" and new BigDecimal("")
			// throws NumberFormatException.
			BigDecimal iDebitAMT = new BigDecimal(
					ObjectUtils.toString(statment.get("idebitamt_f")));
			BigDecimal iDebitAMT_check = new BigDecimal(
					ObjectUtils.toString(statment.get("idebitamt")));
			// Direction follows the native debit amount: 0 makes the row a credit (idcdir -1) with
			// amounts from the credit columns, anything else a debit (idcdir 1).
			int iDcDir = 1;
			// 借方金额为零时为贷方，取贷方金额
			if (iDebitAMT_check.compareTo(BigDecimal.ZERO) == 0) {
				iDcDir = -1;
				statment.put("iamount_f", new BigDecimal(ObjectUtils.toString(statment.get("icreditamt_f"))));
				statment.put("iamount", new BigDecimal(ObjectUtils.toString(statment.get("icreditamt"))));
			} else {
				statment.put("iamount_f", iDebitAMT);
				statment.put("iamount", new BigDecimal(ObjectUtils.toString(statment.get("idebitamt"))));
			}

			// The account is looked up by GUID alone, then by GUID plus bank account, as in
			// checkStatment.
			Map acct0 = acctMap.get(cAcctGUID);
			if (acct0 == null) {
				String cBankAcctGUID = ObjectUtils.toString(statment.get("cbankacctguid"));
				acct0 = acctMap.get(cAcctGUID + cBankAcctGUID);
			}
			if (acct0 == null) {
				throw new CodeException("finance_ca_service_exception",
						new String[] { "科目信息不正确" });
			}
			// The stored currency is the account's, not the row's.
			statment.put("ccurguid", acct0.get("ccurguid"));
			statment.put("idcdir", iDcDir);
			// Rows from GL get data source 4; other sources keep the value already on the row.
			if ("GL".equals(source)) {
				statment.put("idatasource", 4);
			}
			statment.put("caccountguid", cAcctGUID);
			// Each inserted row gets a fresh key and a separate fresh timestamp key.
			statment.put("cguid", SimpleKey.getInstance().genKey());
			statment.put("ccreatorguid", SessionHelper.getCurrentUserId());
			statment.put("logindate", logindate);
			// Only data source "1" takes the auto-tally preference of the account kind ("y" gives
			// istatus 1, else 0); every other source is saved with istatus 1.
			String idatasource = ObjectUtils.toString(statment
					.get("idatasource"));
			// 判断是否自动登账
			if ("1".equals(idatasource)) {
				String perferName = "U3_CA_CheckINBankAutoTally";
				if ("1".equals(ObjectUtils.toString(acct0.get("icash")))) {
					perferName = "U3_CA_CheckINCashAutoTally";
				}
				statment.put(
						"istatus",
						"y".equals(Prefer
								.get(perferName)) ? 1 : 0);
			} else {
				statment.put("istatus", 1);
			}
			// The inserted statement references the voucher line, which is how getStateList later
			// finds it by voucher line GUID.
			statment.put("cvoucherguid", statment.get("clineguid"));
			statment.put("ctimestamp", SimpleKey.getInstance().genKey());
			// Cash accounts go to the cash insert; all others go to the bank insert, which also
			// carries settlement mode, settlement number, bank account and bill fields.
			if ("1".equals(ObjectUtils.toString(acct0.get("icash")))) {
				cashParam.add(
						new Object[] {
								com.meltavan.platform.util.CollectionUtil.getStringFromMap(statment, "cguid"),
								com.meltavan.platform.util.CollectionUtil.getStringFromMap(statment, "cvoucherguid"),
								com.meltavan.platform.util.CollectionUtil.getStringFromMap(statment, "cvoutypeguid"),
								com.meltavan.platform.util.CollectionUtil.getStringFromMap(statment, "cvoutypecode"),
								date2timeStr(com.meltavan.platform.util.CollectionUtil.getDate(statment, "ddate")),
								com.meltavan.platform.util.CollectionUtil.getDate(statment, "dvoudate"),
								com.meltavan.platform.util.CollectionUtil.getStringFromMap(statment, "cacctguid"),
								com.meltavan.platform.util.CollectionUtil.getNumber(statment, "idcdir"),
								com.meltavan.platform.util.CollectionUtil.getBigDecimal(statment, "iamount"),
								com.meltavan.platform.util.CollectionUtil.getNumber(statment, "idatasource"),
								com.meltavan.platform.util.CollectionUtil.getStringFromMap(statment, "ccreatorguid"),
								com.meltavan.platform.util.CollectionUtil.getNumber(statment, "iyear"),
								com.meltavan.platform.util.CollectionUtil.getNumber(statment, "iperiod"),
								com.meltavan.platform.util.CollectionUtil.getStringFromMap(statment, "ccurguid"),
								com.meltavan.platform.util.CollectionUtil.getStringFromMap(statment, "ctoacctguid"),
								com.meltavan.platform.util.CollectionUtil.getBigDecimal(statment, "iexchrate"),
								com.meltavan.platform.util.CollectionUtil.getBigDecimal(statment, "iamount_f"),
								com.meltavan.platform.util.CollectionUtil.getNumber(statment, "istatus"),
								com.meltavan.platform.util.CollectionUtil.getStringFromMap(statment, "cvoutypeid"),
								com.meltavan.platform.util.CollectionUtil.getStringFromMap(statment, "cvoucode"),
								com.meltavan.platform.util.CollectionUtil.getStringFromMap(statment, "csummary"),
								com.meltavan.platform.util.CollectionUtil.getStringFromMap(statment, "ctorelationguid"),
								com.meltavan.platform.util.CollectionUtil.getStringFromMap(statment, "ctimestamp"),
								com.meltavan.platform.util.CollectionUtil.getStringFromMap(statment, "csupguid"),
								com.meltavan.platform.util.CollectionUtil.getStringFromMap(statment, "ccusguid"),
								com.meltavan.platform.util.CollectionUtil.getStringFromMap(statment, "cdeptguid"),
								com.meltavan.platform.util.CollectionUtil.getStringFromMap(statment, "cempguid"),
								com.meltavan.platform.util.CollectionUtil.getStringFromMap(statment, "citemguid") });
			} else {
				corpParam.add(
						new Object[] {
								com.meltavan.platform.util.CollectionUtil.getStringFromMap(statment, "cguid"),
								com.meltavan.platform.util.CollectionUtil.getStringFromMap(statment, "cvoucherguid"),
								com.meltavan.platform.util.CollectionUtil.getStringFromMap(statment, "cvoutypeguid"),
								com.meltavan.platform.util.CollectionUtil.getStringFromMap(statment, "cvoutypecode"),
								date2timeStr(com.meltavan.platform.util.CollectionUtil.getDate(statment, "ddate")),
								com.meltavan.platform.util.CollectionUtil.getDate(statment, "dvoudate"),
								com.meltavan.platform.util.CollectionUtil.getStringFromMap(statment, "cacctguid"),
								com.meltavan.platform.util.CollectionUtil.getStringFromMap(statment, "csettlemodeguid"),
								com.meltavan.platform.util.CollectionUtil.getStringFromMap(statment, "csettleno"),
								com.meltavan.platform.util.CollectionUtil.getNumber(statment, "idcdir"),
								com.meltavan.platform.util.CollectionUtil.getBigDecimal(statment, "iamount"),
								com.meltavan.platform.util.CollectionUtil.getNumber(statment, "idatasource"),
								com.meltavan.platform.util.CollectionUtil.getStringFromMap(statment, "ccreatorguid"),
								com.meltavan.platform.util.CollectionUtil.getNumber(statment, "iyear"),
								com.meltavan.platform.util.CollectionUtil.getNumber(statment, "iperiod"),
								com.meltavan.platform.util.CollectionUtil.getStringFromMap(statment, "cbankacctguid"),
								com.meltavan.platform.util.CollectionUtil.getStringFromMap(statment, "ccurguid"),
								com.meltavan.platform.util.CollectionUtil.getStringFromMap(statment, "ctoacctguid"),
								com.meltavan.platform.util.CollectionUtil.getStringFromMap(statment, "cbilltype"),
								com.meltavan.platform.util.CollectionUtil.getStringFromMap(statment, "cbillcode"),
								com.meltavan.platform.util.CollectionUtil.getBigDecimal(statment, "iexchrate"),
								com.meltavan.platform.util.CollectionUtil.getBigDecimal(statment, "iamount_f"),
								com.meltavan.platform.util.CollectionUtil.getNumber(statment, "istatus"),
								com.meltavan.platform.util.CollectionUtil.getStringFromMap(statment, "cvoutypeid"),
								com.meltavan.platform.util.CollectionUtil.getStringFromMap(statment, "cvoucode"),
								com.meltavan.platform.util.CollectionUtil.getStringFromMap(statment, "csummary"),
								com.meltavan.platform.util.CollectionUtil.getStringFromMap(statment, "ctorelationguid"),
								com.meltavan.platform.util.CollectionUtil.getStringFromMap(statment, "ctimestamp"),
								com.meltavan.platform.util.CollectionUtil.getStringFromMap(statment, "csupguid"),
								com.meltavan.platform.util.CollectionUtil.getStringFromMap(statment, "ccusguid"),
								com.meltavan.platform.util.CollectionUtil.getStringFromMap(statment, "cdeptguid"),
								com.meltavan.platform.util.CollectionUtil.getStringFromMap(statment, "cempguid"),
								com.meltavan.platform.util.CollectionUtil.getStringFromMap(statment, "citemguid") });
			}
			vouParam.add(new Object[] { cVoucherGUID, cAcctGUID });
		}
		// Each insert runs only when it has rows; the voucher line update runs once for all rows.
		if (cashParam.size() > 0) {
			db.batchUpdate(inscash.getPureSql(), cashParam, cashType);
		}
		if (corpParam.size() > 0) {
			db.batchUpdate(inscorp.getPureSql(), corpParam, corpType);
		}
		db.batchUpdate(updVoucherLine.getPureSql(), vouParam, vouType);
	}

	/**
	 * 将date值转化为yyyy-mm-dd hh:mm:ss形式，时间取当前时间
	 * 
	 * @return
	 */
	public String date2timeStr(Date date) {
		// Joins the given day with the current time of day. The pattern yields "yyyy-MM-dd
		// HH:mm:ss", whose text from index 10 is " HH:mm:ss", space included, and that is appended
		// to DateUtil.date2Str(date); null gives "".
		if (null != date) {
			Date curDate = Calendar.getInstance().getTime();
			String tempTime = DateUtil.date2Str(curDate,
					"yyyy-MM-dd HH:mm:ss");
			return DateUtil.date2Str(date)
					+ tempTime.substring(10, tempTime.length());
		} else {
			return "";
		}

	}

	/**
	 * 校验情况
	 * 
	 * @param statment
	 * @param checkParam
	 * @return
	 */
	private void checkStatment(DbSvr db, Map<String, Object> statment,
			Map<String, Object> checkParam) {
		// Missing values read as "", and dates below are compared as strings, so they must share
		// one sortable format such as yyyy-mm-dd.
		String cAcctGUID = ObjectUtils.toString(statment.get("cacctguid"));
		String cBankAcctGUID = ObjectUtils.toString(statment
				.get("cbankacctguid"));
		String dVouDate = ObjectUtils.toString(statment.get("dvoudate"));
		String dDate = ObjectUtils.toString(statment.get("ddate"));
		Map<String, Map> acctMap = (Map<String, Map>) checkParam.get("acct");
		Map acct = acctMap.get(cAcctGUID);
		List inited = (ArrayList) checkParam.get("inited");

		// Bank accounts that have bank lines are keyed by account GUID plus bank line GUID.
		if (acct == null) {
			acct = acctMap.get(cAcctGUID + cBankAcctGUID);
		}
		if (acct == null) {
			throw new CodeException("finance_ca_service_exception",
					new String[] { "科目信息不正确" });
		}
		// 判断凭证时间
		if (null != dVouDate && dDate.compareTo(dVouDate) < 0) {
			// The statement date may not be earlier than the voucher date.
			throw new CodeException(
					"finance_ca_service_exception_38");
		}
		// 判断是否已结帐
		if (dDate.compareTo(ObjectUtils.toString(checkParam.get("close")))<=0){
			// The date must lie after the latest closing end date; an equal date is rejected too.
			// With no closing, close is "" and every non-empty date passes.
			throw new CodeException(
					"finance_ca_service_exception_4");
		}

		// Cash accounts must be enabled, are initialized once per call through
		// CashUtil.initCashAccount (a non-null message aborts), and may not record before their
		// opening date; an empty opening date never blocks.
		if ("1".equals(ObjectUtils.toString(acct.get("icash")))) {
			if (!"1".equals(ObjectUtils.toString(acct.get("istatus")))) {
				throw new CodeException(
						"finance_ca_service_exception_6");
			}
			if (!inited.contains(cAcctGUID)) {
				inited.add(cAcctGUID);
				String msg = CashUtil.initCashAccount(db, cAcctGUID);
				if (msg != null) {
					throw new CodeException(
							"finance_ca_service_exception",
							new String[] { msg });
				}
			}
			String cashStartDate = ObjectUtils.toString(acct.get("dstartdate"));
			if (dDate.compareTo(cashStartDate) < 0) {
				throw new CodeException(
						"finance_ca_service_exception_13",
						new String[] { cashStartDate });
			}
		} else if ("1".equals(ObjectUtils.toString(acct.get("ibank")))) {
			// Without a bank account on the row, getBankAccounts(…, true) decides: null (no bank
			// account) and "n:1" (several without a field) are rejected, while "1" and a field
			// name pass.
			if ("".equals(cBankAcctGUID)) {
				String bankidField = getBankAccounts(cAcctGUID, true);
				if (null == bankidField) {
					throw new CodeException(
							"finance_ca_service_exception_37");
				}
				if ("n:1".equals(bankidField)) {
					throw new CodeException(
							"finance_ca_service_exception_36");
				}
			}
			// bankstatus comes from the joined bank line; a bank account matched by its GUID alone
			// had no bank line joined, so its bankstatus is null and it fails here.
			if (!"1".equals(ObjectUtils.toString(acct.get("bankstatus")))) {
				throw new CodeException(
						"finance_ca_service_exception_10");
			}
			if (!"1".equals(ObjectUtils.toString(acct.get("istatus")))) {
				throw new CodeException(
						"finance_ca_service_exception_6");
			}
			// inited is keyed by account GUID only, so initBankAccount runs with the first bank
			// account seen for each account in the call.
			if (!inited.contains(cAcctGUID)) {
				inited.add(cAcctGUID);
				String msg = CashUtil.initBankAccount(db, cAcctGUID,
						cBankAcctGUID);
				if (msg != null) {
					throw new CodeException(
							"finance_ca_service_exception",
							new String[] { msg });
				}
			}
			String bankStartDate = ObjectUtils.toString(acct.get("dstartdate"));
			// Same opening-date rule as for cash accounts, using the bank opening date.
			if (dDate.compareTo(bankStartDate) < 0) {
				throw new CodeException(
						"finance_ca_service_exception_14",
						new String[] { bankStartDate });
			}
		}
	}

	/**
	 * 查询凭证分录的导入出纳状态
	 */
	public List<Map> getVoucherResult(Map<String, List<String>> accountMap) {
		// Returns the distinct iCAImport values of the lines matching the given vouchers and
		// accounts; judgeVoucherDel and judgeVoucherCheck interpret them.
		DbSvr svr = DbSvr.getDbService(null);
		String sql = "select distinct iCAImport from GL_VoucherLine where ";
		StringBuilder param = new StringBuilder();
		Iterator<String> iter = accountMap.keySet().iterator();
		while (iter.hasNext()) {
			String cVouGUID = iter.next();
			List<String> accountList = accountMap.get(cVouGUID);
			// Builds "cVouGUID='v' and (cAcctGUID='a' or cAcctGUID='b') or cVouGUID=..." by
			// appending " or " after every item and cutting the last four characters; AND binds
			// tighter than OR, so each voucher group stands alone. The map must not be empty and
			// each account list must not be empty.
			param.append("cVouGUID=").append(quote(cVouGUID)).append(" and (");
			for (String account : accountList) {
				param.append("cAcctGUID=").append(quote(account)).append(" or ");
			}
			param.delete(param.length() - 4, param.length()).append(") or ");
		}
		param.delete(param.length() - 4, param.length());
		SqlInfo info = new SqlInfo(sql + param.toString());
		return svr.executeQuery(info.getEso(null));
	}

	/**
	 * 批量导入专用，校验数据是否匹配， 导入前，将gridList与数据库中保存的数据进行对比。
	 * 
	 * @param gridList
	 * @param accountMap
	 */
	public void checkEqual(List<Map<String, Object>> gridList,
			Map<String, List<String>> accountMap) {
		DbSvr svr = DbSvr.getDbService(null);
		Map<String, Map<String, BigDecimal>> gridMap = new HashMap<String, Map<String, BigDecimal>>();
		SqlInfo checkSql = DbSvr.getDbService(null).getSQLInfo(
				"finance_ca_checkvoucher_mancheck.check");
		if (gridList == null) {
			throw new CodeException("finance_ca_service_exception_16");
		}
		if (gridList.size() == 0) {
			throw new CodeException("finance_ca_service_exception_16");
		}
		for (Map map : gridList) {
			String cVoucherGUID = map.get("cVoucherGUID").toString();
			String cAcctGUID = map.get("cAcctGUID").toString();
			// Foreign credit and debit are summed per voucher-and-account key at scale 8. Example:
			// two grid rows of one voucher and account with debits 10 and 5.5 give 15.50000000.
			BigDecimal credit = new BigDecimal(map.get("icreditamt_f")
					.toString()).setScale(8, BigDecimal.ROUND_HALF_UP);
			BigDecimal debit = new BigDecimal(
					map.get("idebitamt_f").toString()).setScale(8,
					BigDecimal.ROUND_HALF_UP);
			if (gridMap.get(cVoucherGUID + cAcctGUID) == null) {
				Map m = new HashMap();
				m.put("iDebitAMT_F", debit);
				m.put("iCreditAMT_F", credit);
				gridMap.put(cVoucherGUID + cAcctGUID, m);
			} else {
				Map<String, BigDecimal> m = gridMap.get(cVoucherGUID
						+ cAcctGUID);
				m.put("iDebitAMT_F", debit.add(m.get("iDebitAMT_F")).setScale(
						8, BigDecimal.ROUND_HALF_UP));
				m.put("iCreditAMT_F", credit.add(m.get("iCreditAMT_F"))
						.setScale(8, BigDecimal.ROUND_HALF_UP));
			}
		}

		StringBuilder param = new StringBuilder();
		Iterator<String> iter = accountMap.keySet().iterator();
		while (iter.hasNext()) {
			String cVouGUID = iter.next();
			List<String> accountList = accountMap.get(cVouGUID);
			param.append("cVouGUID=").append(quote(cVouGUID)).append(" and (");
			for (String account : accountList) {
				param.append("cAcctGUID=").append(quote(account)).append(" or ");
			}
			param.delete(param.length() - 4, param.length()).append(") or ");
		}
		param.delete(param.length() - 4, param.length());

		// The check SQL's "condition" placeholder receives the same voucher and account filter as
		// getVoucherResult.
		String checkSqlForExe = checkSql.getPureSql().replace("condition",
				param);
		Eso eso = new SqlInfo(checkSqlForExe).getEso(null);
		List<Map> voucherData = svr.executeQuery(eso);
		if (voucherData == null) {
			throw new CodeException("finance_ca_common.timeStamp");
		}
		Map voucherMap = new HashMap();
		// Each database row is keyed by its mapkey column, which must match the grid key, the
		// voucher GUID followed by the account GUID.
		for (Map map : voucherData) {
			String key = map.get("mapkey").toString();
			BigDecimal debit = (BigDecimal) map.get("iDebitAMT_F");
			BigDecimal credit = (BigDecimal) map.get("iCreditAMT_F");
			Map m = new HashMap();
			m.put("iDebitAMT_F", debit);
			m.put("iCreditAMT_F", credit);
			voucherMap.put(key, m);
		}

		// HashMap equality needs the same keys and equal BigDecimals; BigDecimal.equals compares
		// scale too, so 15.5 and 15.50000000 differ and the database amounts must come back at
		// scale 8.
		if (!gridMap.equals(voucherMap)) {
			throw new CodeException("finance_ca_service_exception_17");
		}
	}

	/**
	 * 判断凭证分录是否仍存在，不存在时提示。
	 */
	public void judgeVoucherDel(Map<String, List<String>> accountMap) {
		// Passes when at least one matching line exists; none means the voucher lines were
		// deleted.
		List<Map> voucherResult = getVoucherResult(accountMap);
		if (voucherResult != null && !voucherResult.isEmpty()) {
			return;
		}
		throw new CodeException("finance_ca_service_exception_18");
	}

	/**
	 * 判断凭证分录是否已导入出纳。
	 */
	public void judgeVoucherCheck(Map<String, List<String>> accountMap) {
		// Passes when no rows match or the only distinct iCAImport value is not 1; a single value
		// 1, or several distinct values, mean some lines are already imported. Example: {0}
		// passes, {1} and {0, 1} throw.
		List<Map> voucherResult = getVoucherResult(accountMap);
		if (voucherResult == null) {
			return;
		}
		if (voucherResult.isEmpty()) {
			return;
		}
		if (voucherResult.size() == 1) {
			if (!"1".equals(voucherResult.get(0).get("iCAImport").toString())) {
				return;
			} else {
				throw new CodeException("finance_ca_service_exception_19");
			}
		}
		throw new CodeException("finance_ca_service_exception_19");
	}

	/**
	 * 判断凭证分录是否已银行对账。
	 */
	public void judgeStatementContrast(Map<String, List<String>> accountMap) {
		// Builds "(cVoucherGUID='v1' or cVoucherGUID='v2')" from the map keys; the map must not be
		// empty.
		StringBuilder param = new StringBuilder("(");
		Iterator<String> iter = accountMap.keySet().iterator();
		while (iter.hasNext()) {
			String cVouGUID = iter.next();
			param.append("cVoucherGUID=").append(quote(cVouGUID)).append(" or ");
		}
		param.delete(param.length() - 4, param.length()).append(")");

		String sql = "select cguid from ca_corpstatement where ibankcontrast=1 and "
				+ param;
		// Any bank statement already reconciled (ibankcontrast 1) for these vouchers blocks the
		// operation.
		Map map = DbSvr.getDbService(null).getOneRecorder(sql);
		if (map != null) {
			// 已对账
			throw new CodeException("finance_ca_service_exception_20");
		}
	}

	/**
	 * 判断凭证在删除流水时的合法性
	 * 
	 * @param list
	 */
	public void checkValid(List<Map> list) {
		for (Map map : list) {
			// Statements dated in a closed CA period cannot be deleted.
			String ddate = map.get("ddate").toString();
			if (CashUtil.isSysClosing(DbSvr.getDbService(null), ddate)) {
				// 已结账，不允许删除
				throw new CodeException("finance_ca_service_exception_21");
			}
			String ibankcontrast = map.get("ibankcontrast") == null ? "" : map
					.get("ibankcontrast").toString();
			// An ibankcontrast of "1" or "0" rejects the row; only a null or any other value
			// passes.
			if ("1".equals(ibankcontrast) || "0".equals(ibankcontrast)) {
				throw new CodeException("finance_ca_service_exception_22");
			}
			// A statement with a linked counterpart cannot be deleted.
			if (map.get("cToAccountRelation") != null) {
				// 有对应流水，不允许删除
				throw new CodeException("finance_ca_service_exception_23");
			}
		}
	}

	/**
	 * stateList must not be empty, since deleteCharAt on an empty buffer throws. Type "1" deletes
	 * cash statements linked through cToAccountRelation and then the listed bank statements; any
	 * other type deletes linked bank statements and then the listed cash statements.
	 */
	public void exeDelete(List<Map> stateList, String type) {
		DbSvr svr = DbSvr.getDbService(null);
		StringBuffer cGUIDs = new StringBuffer();
		for (Map state : stateList) {
			cGUIDs.append(quote(state.get("cGUID"))).append(",");
		}
		cGUIDs.deleteCharAt(cGUIDs.length() - 1);
		if (type.equals("1")) {
			svr.execute(new Eso(
					"delete from CA_CashStatement where cToAccountRelation in ("
							+ cGUIDs.toString() + ")", null));
			svr.execute(new Eso(
					"delete from CA_CorpStatement where cGUID in ("
							+ cGUIDs.toString() + ")", null));
		} else {
			svr.execute(new Eso(
					"delete from CA_CorpStatement where cToAccountRelation in ("
							+ cGUIDs.toString() + ")", null));
			svr.execute(new Eso(
					"delete from CA_CashStatement where cGUID in ("
							+ cGUIDs.toString() + ")", null));
		}
	}

	/**
	 * 凭证删除
	 * 
	 * @param accountMap
	 *            删除凭证对应的科目信息
	 */
	public void exeDelete(Map<String, List<String>> accountMap, String type) {
		exeDelete(getVouGUIDs(accountMap), type);
	}

	/**
	 * 凭证删除
	 */
	public void exeDelete(String[] cVouGUIDs, String type) {
		// Order matters: every row is validated before any change, and exeUpdate resets the import
		// flag while the statements still exist, because its update finds the voucher lines by
		// joining the statement tables.
		List<Map> stateList = getStateList(cVouGUIDs, type);
		// 判断是否允许删除
		getInstance().checkValid(stateList);
		// 更改凭证分录导入状态
		exeUpdate(stateList);
		// 执行删除
		getInstance().exeDelete(stateList, type);
	}

	/**
	 * 获取凭证guid
	 * 
	 * @return
	 */
	private String[] getVouGUIDs(Map<String, List<String>> accountMap) {
		// Joins the voucher GUID keys with commas and splits them again with CsUtil.splitString.
		StringBuffer str = new StringBuffer();
		Iterator<String> iter = accountMap.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			str.append(key).append(",");
		}
		return CsUtil.splitString(str.toString());
	}

	/**
	 * 通过凭证guid获取对应日记账和银行流水数据
	 * 
	 * @param guidArray
	 * @param type
	 * @return
	 */
	public List<Map> getStateList(String[] guidArray, String type) {
		return getStateList(Arrays.asList(guidArray), type);
	}

	/**
	 * 同上面
	 * @param guidArray
	 * @param type
	 * @return
	 */
	public List<Map> getStateList(List<String> guidArray, String type) {
		// 要取出该凭证所有的分录，再按分录查询对应流水。
		DbSvr db = DbSvr.getDbService(null);
		StringBuilder param = new StringBuilder();
		// Statements record the voucher line GUID as cVoucherGUID, so all lines of the vouchers
		// are fetched and matched one by one, as "cVoucherGUID='l1' or cVoucherGUID='l2'". A null
		// line list returns null, not an empty list.
		List<Map> voucherline = Util.getVouLineList(guidArray);
		if (null == voucherline) {
			return null;
		}
		for (Map voucherLine : voucherline) {
			String voulineguid = ObjectUtils.toString(voucherLine.get("cguid"));
			if (param.length() != 0) {
				param.append(" or ");
			}
			param.append("cVoucherGUID=").append(quote(voulineguid));
		}

		String selcorp = db.getPureSQL(
				"finance_ca_checkvoucher_mancheck.selectCorp").replace(
				"condition", param);
		String selcash = db.getPureSQL(
				"finance_ca_checkvoucher_mancheck.selectCash").replace(
				"condition", param);

		List<Map> list = new ArrayList<Map>();
		// Type "1" reads bank statements and "0" cash statements; any other type returns an empty
		// list.
		if (type.equals("1")) {
			List<Map> corpList = db.getListResult(selcorp);
			if (null != corpList) {
				list.addAll(corpList);
			}
		} else if (type.equals("0")) {
			List<Map> cashList = db.getListResult(selcash);
			if (null != cashList) {
				list.addAll(cashList);
			}
		}
		return list;
	}

	/**
	 * 更改凭证导入状态
	 * 
	 * @param stateList
	 */
	public void exeUpdate(List<Map> stateList) {
		DbSvr svr = DbSvr.getDbService(null);
		StringBuilder param = new StringBuilder();
		StringBuffer cGUIDs = new StringBuffer();
		// A null or empty list throws.
		if (null != stateList && stateList.size() != 0) {
			for (Map guid : stateList) {
				cGUIDs.append(quote(guid.get("cGUID"))).append(",");
			}
			cGUIDs.deleteCharAt(cGUIDs.length() - 1);
			// Resets iCAImport to '0' on voucher lines that have a statement among the given GUIDs
			// with data source 0, 1 or 4, or a statement linked to one of them; AND binds tighter
			// than OR, so the data source test applies only to the first condition.
			String updsql = "update GL_VoucherLine set iCAImport = '0' where cGUID in (select distinct vl.cGUID from GL_VoucherLine vl LEFT JOIN (select cGUID,cAccountGUID, cVoucherGUID,iDataSource,cToAccountRelation from CA_CorpStatement UNION all  select cGUID,cAccountGUID, cVoucherGUID, iDataSource, cToAccountRelation from CA_CashStatement ) cc on cc.cVoucherGUID = vl.cguid and cc.cAccountGUID=vl.cAcctGUID where cc.iDataSource in (0,1,4) and  cc.cGUID in ("
					+ cGUIDs.toString()
					+ ") or cc.cToAccountRelation in ("
					+ cGUIDs.toString() + ") )";
			String updateSql = updsql.replace("condition", param);
			Eso eso = new SqlInfo(updateSql).getEso(null);

			svr.execute(eso);
		} else {
			throw new CodeException("finance_ca_common.timeStamp");
		}

	}

	/**
	 * 返回银行账户id在凭证分录中的字段名；只有一个银行账户时返回空串，没有时返回null
	 * 
	 * @return
	 */
	public String getBankAccounts(String cAcctGUID) {
		// Example outcomes: count 2 with a field gives the field name; count 1 without a field
		// gives ""; count 0, or count 2 without a field, gives null. A count of 1 with a field
		// returns the field, not "".
		DbSvr svr = DbSvr.getDbService(null);
		Number count = svr.queryIdForNumber(
				"finance_ca_common.checkBankAccount", cAcctGUID);
		if (count.intValue() >= 1) {
			String bankIDField = svr.queryIdForString(
					"finance_ca_common.getBankIDField", cAcctGUID);
			if (StringUtils.isNotBlank(bankIDField)) {
				return bankIDField;
			} else if (count.intValue() == 1) {
				return "";
			}
		}
		return null;
	}

	/**
	 * 判断科目的银行账户：没有时返回null，只有一个时返回"1"，
	 * 多个时返回银行账户id字段名，未设置字段时返回"n:1"
	 * 
	 * @param flag
	 *            未使用
	 */
	public String getBankAccounts(String cAcctGUID, Boolean flag) {
		// Outcomes by the checkBankAccount count: 0 gives null, 1 gives "1" without reading the
		// field, more gives the field name, or "n:1" when none is set. The flag argument is not
		// read.
		DbSvr svr = DbSvr.getDbService(null);
		Number count = svr.queryIdForNumber(
				"finance_ca_common.checkBankAccount", cAcctGUID);
		if (count.intValue() >= 1) {
			if (count.intValue() == 1) {
				return "1";
			}
			String bankIDField = svr.queryIdForString(
					"finance_ca_common.getBankIDField", cAcctGUID);
			if (StringUtils.isNotBlank(bankIDField)) {
				return bankIDField;
			} else {
				return "n:1";
			}
		}
		return null;
	}

	/**
	 * 将值转为SQL字符串常量
	 */
	private static String quote(Object value) {
		// Doubles embedded single quotes: a'b becomes 'a''b'; null becomes 'null'.
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	/**
	 * 预加载科目和银行账户缓存
	 */
	private void preLoadData(DbSvr db) {
		// Both caches are replaced with new maps on every call, so they reflect the tables at the
		// time of the call.
		acctCaMap = new HashMap<String, Map>();
		bankCaMap = new HashMap<String, Map>();// 银行账户表

		// 科目
		String sql = "select cguid,ccode,cname,icash,ibank from gl_account ";

		List<Map> acctList = db.getListResult(sql);
		// 保存到内存
		for (Map acct : acctList) {
			// 判断银行类科目id字段
			String ibank = ObjectUtils.toString(acct.get("ibank"));
			String cguid = ObjectUtils.toString(acct.get("cguid"));
			// For bank accounts, more than one bank account stores the configured GL_VoucherLine
			// column name, exactly one stores that account's GUID from getDefaultBankAcctGUID, and
			// none or a blank result stores nothing.
			if ("1".equals(ibank)) {
				String bankIdField = null;
				Number count = db.queryIdForNumber(
						"finance_ca_common.checkBankAccount", cguid);
				if (count.intValue() > 1) {
					Map param = new HashMap();
					param.put("cAcctGUID", cguid);
					Eso eso = db.getSqlAndParam(
							"finance_ca_common.getBankIDField", param);
					bankIdField = db.exeEsoForString(eso);
				}
				if (count.intValue() == 1) {
					bankIdField = getDefaultBankAcctGUID(cguid);
				}
				if (StringUtils.isNotBlank(bankIdField)) {
					acct.put("bankIdField", bankIdField);
				}
			}
			acctCaMap.put(cguid, acct);
		}
		// 取银行账户
		sql = "select cguid,ccode,caccount from cm_bankline ";
		List<Map> bankList = db.getListResult(sql);
		// A null bank list leaves bankCaMap empty.
		if (bankList != null) {
			for (Map bank : bankList) {
				bankCaMap.put(bank.get("cguid").toString(), bank);
			}
		}
	}

}
