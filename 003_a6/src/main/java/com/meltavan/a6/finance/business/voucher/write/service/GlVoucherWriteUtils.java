/*
 * Static helpers for writing general-ledger vouchers. They look up accounts, currencies, units,
 * periods and preference values, set the poster fields on GL_Voucher, run the
 * p_GL_AcctCheck_AutoCheck procedure for qualifying voucher lines, and move write-off amounts on
 * CA_ChequeMgt rows for cheques named on bank-account lines. Every database method either calls
 * DbSvr.getDbService(null) itself or takes a DbSvr; most of those that take one fall back to the
 * default service when it is null. No state is kept between calls: each call builds SQL with ?
 * placeholders, or names a stored query id, and runs it at once. The cheque methods run two passes
 * per call, first over vouchers with iReverse=0 and then over iReverse=1, and the IsNull helpers
 * turn null or "null" results into "".
 */
package com.meltavan.a6.finance.business.voucher.write.service;

import com.meltavan.aos.preference.common.Prefer;
import com.meltavan.platform.db.Crud;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.exception.CodeException;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Final holder of static methods only; nothing here keeps fields, so calls can be made in any
 * order without setup.
 */
public final class GlVoucherWriteUtils {

	/**
	 * <b>判断系统是否初始化</b>
	 * 
	 * @return
	 */
	public static boolean isInit() {
		// Always uses the default service; the overload below lets a caller pass its own service,
		// for example one bound to a running transaction.
		DbSvr db = DbSvr.getDbService(null);
		String initstate = "0";
		String subsystem = "GL";

		initstate = db.queryIdForNumber(
				"gl_voucher_write_sql.inite_state",
				new Object[] { subsystem }).toString();
		// Compares the string form of the returned number, so only a value printing exactly as "1"
		// counts as initialised; any other value, including "0", gives false.
		if (initstate.equals("1"))
			return true;
		else
			return false;
	}

	/**
	 * <b>判断系统是否完成初始化</b>
	 * 
	 * @param sdb
	 *            db
	 * @return boolean
	 */
	public static boolean isInit(DbSvr sdb) {
		// The default service is fetched even when sdb is given, but it is used only when sdb is
		// null.
		DbSvr db = DbSvr.getDbService(null);
		if (sdb == null)
			sdb = db;
		String initstate = "0";
		String subsystem = "GL";

		// Same stored query and "GL" argument as isInit(), run through the chosen service.
		initstate = sdb.queryIdForNumber(
				"gl_voucher_write_sql.inite_state",
				new Object[] { subsystem }).toString();
		if (initstate.equals("1"))
			return true;
		else
			return false;
	}

	/**
	 * Runs the stored isvoucher query for the id and reports whether the number it returns reads
	 * "1" after trimming.
	 */
	public static boolean isVoucher(String voucherId) {
		DbSvr db = DbSvr.getDbService(null);
		String iStatus = "1";
		// The "1" assigned above is always replaced by this result, so it never decides the
		// outcome.
		iStatus = db.queryIdForNumber(
				"gl_voucher_write_sql.isvoucher",
				new Object[] { voucherId }).toString();
		// Trimming lets a padded value such as " 1" still count as true.
		if (iStatus.trim().equals("1"))
			return true;
		else
			return false;
	}

	/**
	 * True when the stored gl_isVoucherWrite query returns any row for this voucher type id and
	 * code pair; the rows themselves are not read.
	 */
	public static boolean isVoucherWrite(String voutypeId, String ccode) {
		DbSvr db = DbSvr.getDbService(null);
		// queryIdHasResult only reports whether rows exist, so duplicate matches still give true.
		return db.queryIdHasResult(
				"gl_voucher_write_sql.gl_isVoucherWrite",
				new Object[] { voutypeId, ccode });
	}

	/**
	 * 获取系统启用账簿的本位币guid
	 * 
	 * @return
	 */
	public static String getCurrency() {
		DbSvr db = DbSvr.getDbService(null);
		// IsNull turns a missing or "null" result into "" so callers can test with equals("").
		return IsNull(db.queryIdForString(
				"gl_voucher_write_sql.currency", new Object[] {}));
	}

	/**
	 * 根据计量单位id，取得计量单位名称
	 * 
	 * @param cguid
	 * @return
	 */
	public static String getCunit(String cguid) {
		DbSvr db = DbSvr.getDbService(null);
		// The result is trimmed by IsNull, so names with surrounding blanks come back without
		// them.
		return IsNull(db.queryIdForString(
				"gl_voucher_write_sql.gl_getCunitname", new Object[] { cguid }));
	}

	/**
	 * 根据科目cguid取得币种cguid
	 * 
	 * @param kemuId
	 * @return
	 */
	public static String getCurrencyId(String kemuId) {
		DbSvr db = DbSvr.getDbService(null);
		return IsNull(db.queryIdForString(
				"gl_voucher_write_sql.getcurrencyId",
				new Object[] { kemuId }));
	}

	/**
	 * 根据科目代码取得科目id
	 * 
	 * @param code
	 * @return
	 */
	public static String getCguidBycode(String code) {
		DbSvr db = DbSvr.getDbService(null);
		// Only accounts with istatus=1 are matched; an inactive or unknown code gives "".
		return IsNull(db.getStringResult(
				"select cguid  from  gl_account where cCode=? and istatus=1",
				new Object[] { code }));
	}

	/**
	 * @param kemuId
	 *            科目id
	 * @return
	 */
	public static String getUnitId(String kemuId) {
		DbSvr db = DbSvr.getDbService(null);
		// Reads the unit id for an account id through a stored query; an account without a unit
		// gives "".
		return IsNull(db.queryIdForString(
				"gl_voucher_write_sql.getunitId",
				new Object[] { kemuId }));
	}

	/**
	 * <b>根据凭证id，更新凭证过账人为空。</b>
	 * 
	 * @param voucherId
	 *            凭证id，不能为空
	 */
	public static void modifyVoucherPoster(String voucherId) {
		DbSvr db = DbSvr.getDbService(null);
		// Crud builds an UPDATE on GL_Voucher from the column list, values and condition set
		// before getUpdateEso is called, so define and defineCondition must come first.
		Crud crud = new Crud("GL_Voucher");
		// Both columns are set to null together, which clears the post date and the poster of the
		// voucher.
		crud.define("dPostDate,cPosterGUID", new Object[] { null, null });
		crud.defineCondition("cGUID", new Object[] { voucherId });
		// Without the cGUID condition the update would cover every voucher, so the id must be
		// non-null.
		Eso eso = crud.getUpdateEso();
		db.execute(eso);
	}

	/**
	 * <b>根据凭证id，更新凭证过账人及过账日期。</b>
	 * 
	 * @param voucherId
	 *            凭证id，不能为空
	 * @param person
	 *            过账人，不能为空
	 * @param postdate
	 *            过账日期，不能为空
	 */
	public static void modifyVoucherPoster(String voucherId, String person,
			Timestamp postdate) {
		DbSvr db = DbSvr.getDbService(null);
		Crud crud = new Crud("GL_Voucher");
		// Values are matched to the column list by position: postdate goes to dPostDate and person
		// to cPosterGUID, so the two lists must keep the same order.
		crud.define("dPostDate,cPosterGUID", new Object[] { postdate, person });
		crud
				.defineCondition("cGUID", new Object[] { voucherId });
		Eso eso = crud.getUpdateEso();
		db.execute(eso);
	}

	/**
	 * <b>根据凭证id，更新凭证过账人，过账日期取当前时间。</b>
	 * 
	 * @param voucherId
	 *            凭证id，不能为空
	 * @param person
	 *            过账人，不能为空
	 */
	public static void modifyVoucherPoster(String voucherId, String person) {
		DbSvr db = DbSvr.getDbService(null);
		// The post date is the application server clock at the moment of the call, not a database
		// time.
		Timestamp postdate = new Timestamp(System.currentTimeMillis());
		Crud crud = new Crud("GL_Voucher");
		crud.define("dPostDate,cPosterGUID", new Object[] { postdate, person });
		crud
				.defineCondition("cGUID", new Object[] { voucherId });
		Eso eso = crud.getUpdateEso();
		db.execute(eso);
	}

	/**
	 * <b>根据凭证id，更新凭证过账人。</b> 不更改过账日期。
	 * 
	 * @param voucherId
	 *            凭证id，不能为空
	 * @param person
	 *            过账人，不能为空
	 */
	public static void updateVoucherPoster(String voucherId, String person) {
		DbSvr db = DbSvr.getDbService(null);
		Crud crud = new Crud("GL_Voucher");
		// Only cPosterGUID is listed, so the existing dPostDate value is left as it was.
		crud.define("cPosterGUID", new Object[] { person });
		crud
				.defineCondition("cGUID", new Object[] { voucherId });
		Eso eso = crud.getUpdateEso();
		db.execute(eso);
	}

	/**
	 * 更新过账的凭证日期、过账人
	 * 
	 * @param voucherIdList
	 * @param person
	 * @param postdate
	 */
	public static void modifyVoucherPosterList(List voucherIdList,
			String person, Timestamp postdate) {
		DbSvr db = DbSvr.getDbService(null);
		// System.nanoTime is a relative counter, not wall-clock time; its string form is written
		// to cTimeStamp only as a changing marker.
		long ts = System.nanoTime();

		StringBuffer sf = new StringBuffer();
		StringBuffer sfsql = new StringBuffer();
		List<Object> params = new ArrayList<Object>();
		// Parameter order must follow the placeholders in the SQL: dPostDate, cTimeStamp,
		// cPosterGUID, then one entry per voucher id.
		params.add(postdate);
		params.add(String.valueOf(ts));
		params.add(person);
		// A null or empty list returns before any SQL is built, which avoids producing an empty
		// "in ()" list.
		int len = voucherIdList == null ? 0 : voucherIdList.size();
		if (len == 0)
			return;
		if (voucherIdList != null && len > 0)
			for (int i = 0; i < len; i++) {

				// One placeholder per id; three ids give "?,?,?" and params become [postdate, ts,
				// person, id1, id2, id3].
				sf.append(i == 0 ? "?" : ",?");
				// Each element is cast to String, so a list holding other types throws
				// ClassCastException here.
				params.add((String) voucherIdList.get(i));
			}
		// All listed vouchers are updated in one statement, so they all get the same date, marker
		// and poster.
		sfsql.append("update GL_Voucher set dPostDate=?,cTimeStamp=?,cPosterGUID=? where cGUID in (")
				.append(sf.toString()).append(")");
		// The Eso pairs the SQL text with the parameter array; db.execute runs it right away.
		Eso eso = new Eso(sfsql.toString(), params.toArray());
		db.execute(eso);
	}

	/**
	 * 更新过账的凭证日期、过账人
	 * 
	 * @param voucherIdList
	 * @param person
	 */
	public static void modifyVoucherPosterList(List voucherIdList,
			String person) {
		DbSvr db = DbSvr.getDbService(null);
		Timestamp postdate = new Timestamp(System.currentTimeMillis());
		long ts = System.nanoTime();
		StringBuffer sf = new StringBuffer();
		StringBuffer sfsql = new StringBuffer();
		List<Object> params = new ArrayList<Object>();
		params.add(postdate);
		params.add(String.valueOf(ts));
		params.add(person);
		int len = voucherIdList == null ? 0 : voucherIdList.size();
		if (len == 0)
			return;
		if (voucherIdList != null && len > 0)
			for (int i = 0; i < len; i++) {

				sf.append(i == 0 ? "?" : ",?");
				params.add((String) voucherIdList.get(i));
			}
		sfsql.append("update GL_Voucher set dPostDate=?,cTimeStamp=?,cPosterGUID=? where cGUID in (")
				.append(sf.toString()).append(")");
		Eso eso = new Eso(sfsql.toString(), params.toArray());
		db.execute(eso);
	}

	/**
	 * 更新过账的凭证日期、过账人
	 * 
	 * @param voucherIdList
	 * @param sdb
	 * @param person
	 */
	public static void modifyVoucherPosterList(List voucherIdList,
			DbSvr sdb, String person) {
		// A non-null sdb replaces the default service, so the update can share the caller's
		// connection.
		DbSvr db = DbSvr.getDbService(null);
		if (sdb != null)
			db = sdb;
		Timestamp postdate = new Timestamp(System.currentTimeMillis());
		StringBuffer sf = new StringBuffer();
		StringBuffer sfsql = new StringBuffer();
		List<Object> params = new ArrayList<Object>();
		// This overload writes no cTimeStamp, so only two parameters come before the ids:
		// dPostDate then cPosterGUID.
		params.add(postdate);
		params.add(person);
		int len = voucherIdList == null ? 0 : voucherIdList.size();
		if (len == 0)
			return;
		if (voucherIdList != null && len > 0)
			for (int i = 0; i < len; i++) {

				sf.append(i == 0 ? "?" : ",?");
				params.add((String) voucherIdList.get(i));
			}
		// The IN list is filled with one placeholder per id, as in the overloads above.
		sfsql.append("update GL_Voucher set dPostDate=?,cPosterGUID=? where cGUID in (")
				.append(sf.toString()).append(")");
		Eso eso = new Eso(sfsql.toString(), params.toArray());
		db.execute(eso);
	}

	/**
	 * <b>获取支票号码剩余金额</b>
	 * 
	 * @param tranno
	 * @return
	 */
	public static Map getAmount(String tranno) {
		DbSvr db = DbSvr.getDbService(null);
		// Returns the first row of the stored ca_getCheckMount query for a cheque number; the
		// cheque methods read its iwriteoffamount, iamount and iChequeStatus keys.
		return db.queryIdFirstRow("gl_voucher_write_sql.ca_getCheckMount",
				new Object[] { tranno });
	}

	/**
	 * <b>获取系统年月日期</b>
	 * 
	 * @param db
	 * @param subSystem
	 * @return
	 */
	public static Map getYearMonth(DbSvr db, String subSystem) {
		// A null db falls back to the default service before the first row of the stored period
		// query is read.
		if (db == null)
			db = DbSvr.getDbService(null);
		return db.queryIdFirstRow("gl_voucher_write_sql.period",
				new Object[] { subSystem });
	}

	/**
	 * <b>核销操作</b>
	 * 
	 * @param voucherId
	 */
	public static void exeCheck(String voucherId) {
		// 流水号
		String cTranNo = "";
		// 借贷方向
		BigDecimal iBalanceDir = null;
		BigDecimal tempbig = new BigDecimal(0);
		// 是否往来
		String isContact = "";
		// 是否启用
		String status = "";
		// 借方
		BigDecimal debt = null;
		// 贷方
		BigDecimal credit = null;
		// 分录id
		String voucherLineId = "";
		List<Map> kemutemp = null;
		List<Map> rowtemp = null;
		// 用户id
		String userId = "";
		String ctime = "";
		String kemuCode = "";
		String kemuId = "";
		Eso eso = null;
		String currencyId = "";
		// 实例化dbservice
		DbSvr db = DbSvr.getDbService(null);
		// The GL_IsTimeCheck preference is read once and decides, for every line below, whether
		// the procedure may run at all.
		String isTimeCheck = Prefer
				.get("GL_IsTimeCheck");
		// One row per voucher line, carrying voucherLineId, cTranNo, iBalanceDir, currencyId,
		// kemuId, kemuCode, istatus, iContact, iDebitAMT and iCreditAMT.
		kemutemp = db
				.queryIdForList("gl_voucher_write_sql.kemuAndCurrenyguid",
						new Object[] { voucherId });
		// A voucher with no such rows stops the call with CodeException "ex023" before any
		// procedure runs.
		if (kemutemp == null || kemutemp.size() == 0) {
			throw new CodeException("ex023", new String[] {});
		} else {
			if (kemutemp != null && kemutemp.size() > 0) {

				for (Map temp : kemutemp) {
					voucherLineId = (String) temp.get("voucherLineId");
					cTranNo = IsNull((String) temp.get("cTranNo"));
					// iBalanceDir must be a Number; it is turned into a BigDecimal through its
					// string form so it can multiply the amounts.
					iBalanceDir = new BigDecimal(((Number) temp
							.get("iBalanceDir")).toString());
					currencyId = (String) temp.get("currencyId");
					kemuId = (String) temp.get("kemuId");
					kemuCode = (String) temp.get("kemuCode");
					// String concatenation turns a null flag into "null", which then fails the "1"
					// tests below instead of throwing.
					status = temp.get("istatus") + "";
					isContact = temp.get("iContact") + "";

					// Missing debit or credit amounts count as zero, so the sign test below always
					// has two numbers.
					debt = (BigDecimal) temp.get("iDebitAMT") != null ? (BigDecimal) temp
							.get("iDebitAMT")
							: tempbig;
					credit = (BigDecimal) temp.get("iCreditAMT") != null ? (BigDecimal) temp
							.get("iCreditAMT")
							: tempbig;
					// Runs only for lines flagged "1" on both iContact and istatus, with the
					// preference on, where direction times (debit minus credit) is negative. With
					// iBalanceDir 1, debit 0 and credit 500 the product is -500, so the line runs;
					// with iBalanceDir -1 it is 500, so the line is skipped.
					if (isContact.equals("1")
							&& status.trim().equals("1")
							&& (isTimeCheck.equals("y") || isTimeCheck
									.equalsIgnoreCase("true"))
							&& ((iBalanceDir.multiply(debt.subtract(credit)))
									.compareTo(tempbig) < 0)) {
						try {
							// GL_IsCheckCodeEqu is read again for each qualifying line; unlike
							// GL_IsTimeCheck it is compared case-sensitively with "y" or "true".
							String GL_IsCheckCodeEqu = Prefer
									.get("GL_IsCheckCodeEqu");
							String hxcl = "";
							String whereItem = "";
							// The cTranNo branch needs both the preference and a non-empty
							// cTranNo; otherwise the line's own entry id is used.
							if ((GL_IsCheckCodeEqu.equals("y") || GL_IsCheckCodeEqu
									.equals("true"))
									&& !cTranNo.equals("")) {
								// Code "31" goes to the procedure together with a filter on
								// cTranNo.
								hxcl = "31";
								// whereItem is SQL text passed as a parameter value; doubling
								// single quotes keeps the number inside one quoted literal in that
								// text.
								whereItem = " and cTranNo='" + cTranNo.replace("'", "''") + "'";
							} else {
								// Code "33" goes to the procedure together with a filter on this
								// line's cEntryGUID.
								hxcl = "33";
								whereItem = " and cEntryGUID='" + voucherLineId.replace("'", "''")
										+ "'";
							}

							StringBuffer rowstrtemp = new StringBuffer();
							rowtemp = db
									.queryIdForList(
											"gl_voucher_write_sql.assist",
											new Object[] { kemuId });
							// Builds a comma list of the account's cIDFieldName values, ending
							// with a comma, for example "cCustGUID,cDeptGUID,".
							for (Map r : rowtemp) {
								rowstrtemp.append((String) r
										.get("cIDFieldName")).append(",");
							}
							String accttemp = rowstrtemp.toString().trim(); // 辅助核算字段名
							rowtemp = null;
							userId = "system";
							StringBuffer assistKemu = new StringBuffer();
							// substring drops the trailing comma. With no rows the text is "" and
							// substring(0, -1) throws, which the catch below reports as "ex008".
							assistKemu.append(accttemp.substring(0, accttemp
									.length() - 1));
							// ctime is the Timestamp string of the current wall-clock time, passed
							// to the procedure as its last argument.
							ctime = new java.sql.Timestamp(System
									.currentTimeMillis()).toString();
							StringBuffer sqltemp = new StringBuffer();
							// Seven placeholders plus a literal null in sixth position; arguments
							// go in this order: code, account code, currency id, filter text,
							// field list, user id, time.
							sqltemp.append(
									"exec p_GL_AcctCheck_AutoCheck ?,?,?,?,?,null,?,?");
							// replaceAll swaps each "GUID" in the field names for "Code", so
							// "cCustGUID,cDeptGUID" is sent as "cCustCode,cDeptCode"; the user id
							// is always the fixed "system".
							eso = new Eso(sqltemp.toString(), new Object[] {
									hxcl, kemuCode, currencyId, whereItem,
									assistKemu.toString().trim()
											.replaceAll("GUID", "Code"),
									userId, ctime });
							db.execute(eso);
							assistKemu = null;
						} catch (Exception e) {
							// Any failure, including one from the procedure, is printed and
							// rethrown as "ex008" with the transaction number; lines already
							// handled in this call are not undone here.
							e.printStackTrace();
							throw new CodeException("ex008", new String[] { cTranNo });
						}
					}
				}
			}
		}
	}

	/**
	 * <b>核销操作</b>
	 * 
	 * @param voucherIdList
	 */
	public static void exeCheck(List voucherIdList) {
		DbSvr db = DbSvr.getDbService(null);
		String cTranNo = "";
		BigDecimal iBalanceDir = null;
		BigDecimal tempbig = new BigDecimal(0);
		String isContact = "";
		String status = "";
		BigDecimal debt = null;
		BigDecimal credit = null;
		String voucherLineId = "";
		List<Map> kemutemp = null;
		List<Map> rowtemp = null;
		String userId = "";
		String ctime = "";
		String kemuCode = "";
		String kemuId = "";
		Eso eso = null;
		String currencyId = "";
		String isTimeCheck = Prefer
				.get("GL_IsTimeCheck");
		String voucherId = "";
		// size() is read before the null test below, so callers must pass a non-null list.
		int tempsize = voucherIdList.size();
		if (voucherIdList != null && tempsize > 0)
			for (int i = 0; i < tempsize; i++) {
				voucherId = (String) voucherIdList.get(i);
				kemutemp = db.queryIdForList(
						"gl_voucher_write_sql.kemuAndCurrenyguid",
						new Object[] { voucherId });
				// Vouchers are handled in list order; the first voucher with no line rows stops
				// the batch with "ex023", after earlier vouchers have already run their
				// procedures.
				if (kemutemp == null || kemutemp.size() == 0) {
					throw new CodeException("ex023", new String[] {});
				} else {
					// Each line gets the same tests and procedure call as in the single-voucher
					// version; the preferences read before the loop apply to all vouchers.
					for (Map temp : kemutemp) {
						voucherLineId = (String) temp.get("voucherLineId");
						cTranNo = IsNull((String) temp.get("cTranNo"));
						iBalanceDir = new BigDecimal(((Number) temp
								.get("iBalanceDir")).toString());
						currencyId = (String) temp.get("currencyId");
						kemuId = (String) temp.get("kemuId");
						kemuCode = (String) temp.get("kemuCode");
						status = temp.get("istatus") + "";
						isContact = temp.get("iContact") + "";

						debt = (BigDecimal) temp.get("iDebitAMT") != null ? (BigDecimal) temp
								.get("iDebitAMT")
								: tempbig;
						credit = (BigDecimal) temp.get("iCreditAMT") != null ? (BigDecimal) temp
								.get("iCreditAMT")
								: tempbig;
						// Same sign rule: the procedure runs only when iBalanceDir times (debit
						// minus credit) is below zero.
						if (isContact.equals("1")
								&& status.trim().equals("1")
								&& (isTimeCheck.equals("y") || isTimeCheck
										.equalsIgnoreCase("true"))
								&& ((iBalanceDir.multiply(debt.subtract(credit)))
										.compareTo(tempbig) < 0)) {
							try {
								String GL_IsCheckCodeEqu = Prefer
										.get("GL_IsCheckCodeEqu");
								String hxcl = "";
								String whereItem = "";
								if ((GL_IsCheckCodeEqu.equals("y") || GL_IsCheckCodeEqu
										.equals("true"))
										&& !cTranNo.equals("")) {
									hxcl = "31";
									whereItem = " and cTranNo='" + cTranNo.replace("'", "''")
											+ "'";
								} else {
									hxcl = "33";
									whereItem = " and cEntryGUID='"
											+ voucherLineId.replace("'", "''") + "'";
								}

								StringBuffer rowstrtemp = new StringBuffer();
								rowtemp = db.queryIdForList(
										"gl_voucher_write_sql.assist",
										new Object[] { kemuId });
								for (Map r : rowtemp) {
									rowstrtemp.append(
											(String) r.get("cIDFieldName"))
											.append(",");
								}
								String accttemp = rowstrtemp.toString().trim(); // 辅助核算字段名
								rowtemp = null;
								userId = "system";
								StringBuffer assistKemu = new StringBuffer();
								assistKemu.append(accttemp.substring(0, accttemp
										.length() - 1));
								ctime = new java.sql.Timestamp(System
										.currentTimeMillis()).toString();
								StringBuffer sqltemp = new StringBuffer();
								sqltemp.append(
										"exec p_GL_AcctCheck_AutoCheck ?,?,?,?,?,null,?,?");
								eso = new Eso(sqltemp.toString(), new Object[] {
										hxcl, kemuCode, currencyId, whereItem,
										assistKemu.toString().trim()
												.replaceAll("GUID", "Code"),
										userId, ctime });

								db.execute(eso);
								assistKemu = null;
							} catch (Exception e) {
								// The exception names only the cTranNo of the failing line, not
								// the voucher id it came from.
								e.printStackTrace();
								throw new CodeException("ex008", new String[] { cTranNo });
							}
						}
					}
				}
			}
	}

	/**
	 * 
	 * 此方法描述的是： 对支票进行登账处理
	 */
	public static void exeExpned(String voucherId) {
		DbSvr db = DbSvr.getDbService(null);
		String cSettleNo = "";
		// 借方
		BigDecimal tempbig = new BigDecimal(0);
		BigDecimal debt = tempbig;
		// 贷方
		BigDecimal credit = tempbig;
		List<Map> kemutemp = null;
		Eso eso = null;
		String isBank = "";
		BigDecimal cheq = tempbig;
		Map amount = null;
		StringBuffer strbuffer = new StringBuffer();
		// stime is the wall-clock time written as dWriteOffDate, and ctimeStamp is a nanoTime
		// marker written as ctimestamp; each is taken once and shared by every cheque updated in
		// this call.
		Timestamp stime = new Timestamp(System.currentTimeMillis());
		// nanoTime is not a date; its value matters only as a string that changes between calls.
		long ctimeStamp = System.nanoTime();

		// 是否进行出纳管理参数
		String isCheq = Prefer
				.get("GL_ChaqueControl");
		// 如果出纳管理启用
		if (isCheq.equalsIgnoreCase("y") || isCheq.equalsIgnoreCase("true")) {
			// Sums debit and credit per cheque for this voucher's lines whose settle number
			// matches a CA_ChequeMgt cheque on the same active account; this first pass covers
			// only iReverse=0.
			StringBuffer st = new StringBuffer(
					"select d.cchequeno as cchequeno ,c.cguid as kemuId,c.iBalanceDir as iBalanceDir,c.iBank as iBank,a.iReverse as iReverse, sum(b.idebitamt) as debt,sum(b.icreditamt) as credit "
							+ " from gl_voucher a,gl_voucherline b,gl_account c,ca_chequemgt d where a.cguid=b.cvouguid and b.cacctguid=c.cguid and c.cguid=d.caccountguid and c.iStatus=1 and "
							+ " a.cguid=?");
			st
					.append(
							" and d.cchequeno=b.csettleno and a.iReverse=0 and b.csettleno is not null "
									+ " group by d.cchequeno,c.cguid,c.iBalanceDir,c.iBank,a.iReverse");
			eso = new Eso(st.toString(), new Object[] { voucherId });
			// Rows come back grouped by cheque number, account, direction, bank flag and reverse
			// flag, so one cheque may appear once per account.
			kemutemp = db.executeQuery(eso);// 货币资金
			if (kemutemp != null && kemutemp.size() > 0) {
				for (Map temp : kemutemp) {
					cSettleNo = IsNull((String) temp.get("cchequeno"));
					isBank = temp.get("iBank") + "";
					debt = (BigDecimal) temp.get("debt") != null ? (BigDecimal) temp
							.get("debt")
							: tempbig;
					credit = (BigDecimal) temp.get("credit") != null ? (BigDecimal) temp
							.get("credit")
							: tempbig;
					// Only rows with iBank "1" and a non-empty cheque number go on; any other row
					// is skipped with continue, before any SQL is built for it.
					if (isBank.equals("1") && !cSettleNo.equals("")) {
						// The debit sum is used when it is non-zero, otherwise the credit sum;
						// debit 0 and credit 300 give cheq 300.
						if (debt.compareTo(tempbig) != 0) {
							cheq = debt;
						} else {
							cheq = credit;
						}
					} else {
						continue;
					}
					try {
						// getAmount reads the cheque row through its own default service rather
						// than through db.
						amount = getAmount(cSettleNo);
						if (amount != null && amount.size() > 0) {
							// A null write-off amount counts as zero.
							BigDecimal writeamount = (BigDecimal) amount
									.get("iwriteoffamount") != null ? (BigDecimal) amount
									.get("iwriteoffamount")
									: tempbig;
							// Runs only while the amount written off so far is not above iamount;
							// a null iamount throws here and is reported as "ex024".
							if (writeamount
									.subtract((BigDecimal) amount.get("iamount"))
									.compareTo(tempbig) <= 0) {

								// Caps the addition so the total cannot pass the cheque amount:
								// with iamount 1000, written 800 and cheq 300, 800+300-1000 is
								// 100, which is at least 0, so cheq becomes 200.
								if (cheq.add(writeamount).subtract(
										(BigDecimal) amount.get("iamount"))
										.compareTo(tempbig) >= 0) {
									cheq = ((BigDecimal) amount.get("iamount"))
											.subtract(writeamount);
								}
								// Floors a negative change so the total cannot drop below zero:
								// with written 100 and cheq -150 the sum is -50, so cheq becomes
								// -100.
								if (cheq.add(writeamount).compareTo(tempbig) <= 0) {
									cheq = writeamount.negate();
								}

								// Adds cheq to iWriteOffAmount, reading a NULL column as 0, and
								// sets status 1, the write-off date and the marker.
								strbuffer
										.append(
												"update CA_ChequeMgt set iWriteOffAmount=((case when iWriteOffAmount is NULL then 0 else iWriteOffAmount end)+(?)),iChequeStatus=1,dWriteOffDate=?,ctimestamp=? where cChequeNo=?");
								eso = new Eso(strbuffer.toString(), new Object[] {
										cheq, stime, String.valueOf(ctimeStamp),
										cSettleNo });
								db.execute(eso);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						throw new CodeException("ex024", new String[] { cSettleNo });
					}
					// The buffer is cleared after each row, so the next cheque's UPDATE does not
					// pile onto this text.
					strbuffer.delete(0, strbuffer.length());
				}
			}
			// The same builder is emptied and reused for the second query.
			st.delete(0, st.length());
			kemutemp = null;

			// Second pass: the same grouping for vouchers with iReverse=1, whose amounts are taken
			// off the cheque instead of added.
			st.append("select d.cchequeno as cchequeno ,c.cguid as kemuId,c.iBalanceDir as iBalanceDir,c.iBank as iBank,a.iReverse as iReverse, sum(b.idebitamt) as debt,sum(b.icreditamt) as credit "
					+ " from gl_voucher a,gl_voucherline b,gl_account c,ca_chequemgt d where a.cguid=b.cvouguid and b.cacctguid=c.cguid and c.cguid=d.caccountguid and c.iStatus=1 and "
					+ " a.cguid=?");
			st
					.append(
							" and d.cchequeno=b.csettleno and a.iReverse=1 and b.csettleno is not null "
									+ " group by d.cchequeno,c.cguid,c.iBalanceDir,c.iBank,a.iReverse");
			eso = new Eso(st.toString(), new Object[] { voucherId });
			kemutemp = db.executeQuery(eso);
			if (kemutemp != null && kemutemp.size() > 0) {
				for (Map temp : kemutemp) {
					cSettleNo = IsNull((String) temp.get("cchequeno"));
					isBank = temp.get("iBank") + "";
					debt = (BigDecimal) temp.get("debt") != null ? (BigDecimal) temp
							.get("debt")
							: tempbig;
					credit = (BigDecimal) temp.get("credit") != null ? (BigDecimal) temp
							.get("credit")
							: tempbig;
					if (isBank.equals("1") && !cSettleNo.equals("")) {
						if (debt.compareTo(tempbig) != 0) {
							cheq = debt;
						} else {
							cheq = credit;
						}
					} else {
						continue;
					}
					// Only the size of the amount is used in this pass; the branches below
					// subtract it.
					cheq = cheq.abs();
					try {
						amount = getAmount(cSettleNo);
						if (amount != null && amount.size() > 0) {
							BigDecimal writeamount = (BigDecimal) amount
									.get("iwriteoffamount") != null ? (BigDecimal) amount
									.get("iwriteoffamount")
									: tempbig;
							// Here a null iamount counts as zero, unlike the first pass, which
							// reads it directly.
							BigDecimal iamount = (BigDecimal) amount
									.get("iamount") != null ? (BigDecimal) amount
									.get("iamount")
									: tempbig;
							// If cheq is at least the amount written so far, all of it is removed
							// and the cheque goes back to status 0 with no date: written 200 and
							// cheq 300 give cheq 200 and a new total of 0.
							if (writeamount.subtract(cheq.abs()).compareTo(
									tempbig) <= 0) {
								cheq = writeamount;
								strbuffer.append(
										"update CA_ChequeMgt set iWriteOffAmount=iWriteOffAmount-(?),iChequeStatus=0,dWriteOffDate=null,ctimestamp=? where cChequeNo=?");
							} else if (writeamount.subtract(cheq).compareTo(
									iamount) >= 0) {
								// If removing cheq would still leave the total at or above
								// iamount, only the excess over iamount is removed: iamount 1000,
								// written 1200 and cheq 100 give cheq 200, leaving 1000.
								// Otherwise, for example written 800 and cheq 300, all 300 is
								// removed, leaving 500.
								cheq = writeamount.subtract(iamount);
								strbuffer.append(
										"update CA_ChequeMgt set iWriteOffAmount=iWriteOffAmount-(?),ctimestamp=? where cChequeNo=?");
							} else {
								// 指本张单据做之前的支票的核销金额
								strbuffer.append(
										"update CA_ChequeMgt set iWriteOffAmount=iWriteOffAmount-(?),ctimestamp=? where cChequeNo=?");
							}
							// All three UPDATE forms take the same parameter order: amount,
							// marker, cheque number.
							eso = new Eso(strbuffer.toString(), new Object[] {
									cheq, String.valueOf(ctimeStamp), cSettleNo });
							db.execute(eso);
						}

					} catch (Exception e) {
						e.printStackTrace();
						throw new CodeException("ex024", new String[] { cSettleNo });
					}
					strbuffer.delete(0, strbuffer.length());
				}
			}
		}
	}

	/**
	 * 
	 * 此方法描述的是： 对支票进行批量登账处理
	 */
	public static void exeExpned(List voucherIdList) {
		DbSvr db = DbSvr.getDbService(null);
		String cSettleNo = "";
		// 借方
		BigDecimal tempbig = new BigDecimal(0);
		BigDecimal debt = tempbig;
		// 贷方
		BigDecimal credit = tempbig;
		List<Map> kemutemp = null;
		Eso eso = null;
		String isBank = "";
		BigDecimal cheq = tempbig;
		Map amount = null;
		StringBuffer strbuffer = new StringBuffer();
		Timestamp stime = new Timestamp(System.currentTimeMillis());
		long ctimeStamp = System.nanoTime();

		String voucherId = "";
		StringBuffer voucherbf = new StringBuffer();
		List<Object> voucherParams = new ArrayList<Object>();
		// 拼接凭证id的in条件
		int tempsize = voucherIdList.size();
		// A list with no ids returns before any query; a null list fails on size() just above.
		if (tempsize == 0)
			return;
		if (voucherIdList != null && tempsize > 0)
			for (int i = 0; i < tempsize; i++) {
				voucherId = (String) voucherIdList.get(i);
				// The placeholder text and the id list are built once and used by both passes.
				voucherbf.append(i == 0 ? "?" : ",?");
				voucherParams.add(voucherId);
			}
		// 是否进行出纳管理参数
		String isCheq = Prefer
				.get("GL_ChaqueControl");
		// 如果出纳管理启用
		if (isCheq.equalsIgnoreCase("y") || isCheq.equalsIgnoreCase("true")) {
			// Same query as the single-voucher version, but over every voucher in the IN list, so
			// a cheque named on several vouchers is summed across them.
			StringBuffer st = new StringBuffer(
					"select d.cchequeno as cchequeno ,c.cguid as kemuId,c.iBalanceDir as iBalanceDir,c.iBank as iBank,a.iReverse as iReverse, sum(b.idebitamt) as debt,sum(b.icreditamt) as credit "
							+ " from gl_voucher a,gl_voucherline b,gl_account c,ca_chequemgt d where a.cguid=b.cvouguid and b.cacctguid=c.cguid and c.cguid=d.caccountguid and c.iStatus=1 and "
							+ " a.cguid in (");
			st
					.append(voucherbf.toString())
					.append(
							") and d.cchequeno=b.csettleno and a.iReverse=0 and b.csettleno is not null "
									+ " group by d.cchequeno,c.cguid,c.iBalanceDir,c.iBank,a.iReverse");
			// toArray gives the ids in placeholder order; the same array serves the second pass.
			eso = new Eso(st.toString(), voucherParams.toArray());
			kemutemp = db.executeQuery(eso);// 货币资金
			if (kemutemp != null && kemutemp.size() > 0) {
				for (Map temp : kemutemp) {
					cSettleNo = IsNull((String) temp.get("cchequeno"));
					isBank = temp.get("iBank") + "";
					debt = (BigDecimal) temp.get("debt") != null ? (BigDecimal) temp
							.get("debt")
							: tempbig;
					credit = (BigDecimal) temp.get("credit") != null ? (BigDecimal) temp
							.get("credit")
							: tempbig;
					if (isBank.equals("1") && !cSettleNo.equals("")) {
						if (debt.compareTo(tempbig) != 0) {
							cheq = debt;
						} else {
							cheq = credit;
						}
					} else {
						continue;
					}
					try {
						amount = getAmount(cSettleNo);
						if (amount != null && amount.size() > 0) {
							BigDecimal writeamount = (BigDecimal) amount
									.get("iwriteoffamount") != null ? (BigDecimal) amount
									.get("iwriteoffamount")
									: tempbig;
							if (writeamount
									.subtract((BigDecimal) amount.get("iamount"))
									.compareTo(tempbig) <= 0) {

								// Unlike the single-voucher version, the cap test uses the
								// absolute value: with cheq -300, written 800 and iamount 1000,
								// 300+800-1000 is 100, so cheq becomes 200.
								if (cheq.abs().add(writeamount).subtract(
										(BigDecimal) amount.get("iamount"))
										.compareTo(tempbig) >= 0) {
									cheq = ((BigDecimal) amount.get("iamount"))
											.subtract(writeamount);
								}
								// The floor test still uses the signed cheq, as in the
								// single-voucher version.
								if (cheq.add(writeamount).compareTo(tempbig) <= 0) {
									cheq = writeamount.negate();
								}

								strbuffer
										.append(
												"update CA_ChequeMgt set iWriteOffAmount=((case when iWriteOffAmount is NULL then 0 else iWriteOffAmount end)+(?)),iChequeStatus=1,dWriteOffDate=?,ctimestamp=? where cChequeNo=?");
								eso = new Eso(strbuffer.toString(), new Object[] {
										cheq, stime, String.valueOf(ctimeStamp),
										cSettleNo });
								db.execute(eso);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						throw new CodeException("ex024", new String[] { cSettleNo });
					}
					strbuffer.delete(0, strbuffer.length());
				}
			}
			st.delete(0, st.length());
			kemutemp = null;

			// The reverse pass is rebuilt with the same IN list and iReverse=1.
			st.append("select d.cchequeno as cchequeno ,c.cguid as kemuId,c.iBalanceDir as iBalanceDir,c.iBank as iBank,a.iReverse as iReverse, sum(b.idebitamt) as debt,sum(b.icreditamt) as credit "
					+ " from gl_voucher a,gl_voucherline b,gl_account c,ca_chequemgt d where a.cguid=b.cvouguid and b.cacctguid=c.cguid and c.cguid=d.caccountguid and c.iStatus=1 and "
					+ " a.cguid in (");
			st
					.append(voucherbf.toString())
					.append(
							") and d.cchequeno=b.csettleno and a.iReverse=1 and b.csettleno is not null "
									+ " group by d.cchequeno,c.cguid,c.iBalanceDir,c.iBank,a.iReverse");
			eso = new Eso(st.toString(), voucherParams.toArray());
			kemutemp = db.executeQuery(eso);
			if (kemutemp != null && kemutemp.size() > 0) {
				for (Map temp : kemutemp) {
					cSettleNo = IsNull((String) temp.get("cchequeno"));
					isBank = temp.get("iBank") + "";
					debt = (BigDecimal) temp.get("debt") != null ? (BigDecimal) temp
							.get("debt")
							: tempbig;
					credit = (BigDecimal) temp.get("credit") != null ? (BigDecimal) temp
							.get("credit")
							: tempbig;
					if (isBank.equals("1") && !cSettleNo.equals("")) {
						if (debt.compareTo(tempbig) != 0) {
							cheq = debt;
						} else {
							cheq = credit;
						}
					} else {
						continue;
					}
					// As in the single-voucher version, the amount to remove is taken as a
					// positive number.
					cheq = cheq.abs();
					try {
						amount = getAmount(cSettleNo);
						if (amount != null && amount.size() > 0) {
							BigDecimal writeamount = (BigDecimal) amount
									.get("iwriteoffamount") != null ? (BigDecimal) amount
									.get("iwriteoffamount")
									: tempbig;
							BigDecimal iamount = (BigDecimal) amount
									.get("iamount") != null ? (BigDecimal) amount
									.get("iamount")
									: tempbig;
							// The three subtraction branches match those in exeExpned(String):
							// remove everything, remove only the excess over iamount, or remove
							// cheq as it is.
							if (writeamount.subtract(cheq.abs()).compareTo(
									tempbig) <= 0) {
								cheq = writeamount;
								strbuffer.append(
										"update CA_ChequeMgt set iWriteOffAmount=iWriteOffAmount-(?),iChequeStatus=0,dWriteOffDate=null,ctimestamp=? where cChequeNo=?");
							} else if (writeamount.subtract(cheq).compareTo(
									iamount) >= 0) {
								cheq = writeamount.subtract(iamount);
								strbuffer.append(
										"update CA_ChequeMgt set iWriteOffAmount=iWriteOffAmount-(?),ctimestamp=? where cChequeNo=?");
							} else {
								// 指本张单据做之前的支票的核销金额
								strbuffer.append(
										"update CA_ChequeMgt set iWriteOffAmount=iWriteOffAmount-(?),ctimestamp=? where cChequeNo=?");
							}
							eso = new Eso(strbuffer.toString(), new Object[] {
									cheq, String.valueOf(ctimeStamp), cSettleNo });
							db.execute(eso);
						}

					} catch (Exception e) {
						e.printStackTrace();
						throw new CodeException("ex024", new String[] { cSettleNo });
					}
					strbuffer.delete(0, strbuffer.length());
				}
			}
		}
	}

	/**
	 * 弃审清除核销支票金额
	 * 
	 * @param voucherId
	 */
	public static void exeExpnedCancel(String voucherId) {
		// Reverses what exeExpned did. The pass for normal vouchers (iReverse=0) takes amounts off
		// the cheque, and the pass for iReverse=1 adds them back; errors are reported as "ex025".
		DbSvr db = DbSvr.getDbService(null);
		String cSettleNo = "";
		BigDecimal tempbig = new BigDecimal(0);
		BigDecimal debt = tempbig;
		BigDecimal credit = tempbig;
		List<Map> kemutemp = null;
		Eso eso = null;
		String isBank = "";
		BigDecimal cheq = tempbig;
		Map amount = null;
		StringBuffer strbuffer = new StringBuffer();
		// There is no wall-clock time here because neither pass sets dWriteOffDate to a new value.
		long ctimeStamp = System.nanoTime();

		// 是否进行出纳管理参数
		String isCheq = Prefer
				.get("GL_ChaqueControl");
		// 如果出纳管理启用
		if (isCheq.equalsIgnoreCase("y") || isCheq.equalsIgnoreCase("true")) {
			// First pass, iReverse=0: these cheques were added to by exeExpned and are now
			// reduced.
			StringBuffer st = new StringBuffer(
					"select d.cchequeno as cchequeno ,c.cguid as kemuId,c.iBalanceDir as iBalanceDir,c.iBank as iBank,a.iReverse as iReverse, sum(b.idebitamt) as debt,sum(b.icreditamt) as credit "
							+ " from gl_voucher a,gl_voucherline b,gl_account c,ca_chequemgt d where a.cguid=b.cvouguid and b.cacctguid=c.cguid and c.cguid=d.caccountguid and c.iStatus=1 and "
							+ " a.cguid=?");
			st
					.append(
							" and d.cchequeno=b.csettleno and a.iReverse=0 and b.csettleno is not null "
									+ " group by d.cchequeno,c.cguid,c.iBalanceDir,c.iBank,a.iReverse");
			eso = new Eso(st.toString(), new Object[] { voucherId });
			kemutemp = db.executeQuery(eso);// 货币资金
			if (kemutemp != null && kemutemp.size() > 0) {
				for (Map temp : kemutemp) {
					cSettleNo = IsNull((String) temp.get("cchequeno"));
					isBank = temp.get("iBank") + "";
					debt = (BigDecimal) temp.get("debt") != null ? (BigDecimal) temp
							.get("debt")
							: tempbig;
					credit = (BigDecimal) temp.get("credit") != null ? (BigDecimal) temp
							.get("credit")
							: tempbig;
					if (isBank.equals("1") && !cSettleNo.equals("")) {
						if (debt.compareTo(tempbig) != 0) {
							cheq = debt;
						} else {
							cheq = credit;
						}
					} else {
						continue;
					}
					try {
						amount = getAmount(cSettleNo);

						if (amount != null && amount.size() > 0) {
							BigDecimal writeamount = (BigDecimal) amount
									.get("iwriteoffamount") != null ? (BigDecimal) amount
									.get("iwriteoffamount")
									: tempbig;
							BigDecimal iamount = (BigDecimal) amount
									.get("iamount") != null ? (BigDecimal) amount
									.get("iamount")
									: tempbig;
							// The signed cheq is compared here without abs, unlike the list
							// version; if cheq is at least the amount written so far, the whole
							// amount is removed and status and date are reset.
							if (writeamount.subtract(cheq).compareTo(tempbig) <= 0) {
								cheq = writeamount;
								strbuffer.append(
										"update CA_ChequeMgt set iWriteOffAmount=iWriteOffAmount-(?),iChequeStatus=0,dWriteOffDate=null,ctimestamp=? where cChequeNo=?");
							} else if (writeamount.subtract(cheq).compareTo(
									iamount) >= 0) {
								// Worked case: iamount 1000, written 1200 and cheq 100 give 1100,
								// which is at least 1000, so only 200 is removed.
								cheq = writeamount.subtract(iamount);
								strbuffer.append(
										"update CA_ChequeMgt set iWriteOffAmount=iWriteOffAmount-(?),ctimestamp=? where cChequeNo=?");
							} else {
								// 指本张单据做之前的支票的核销金额
								strbuffer.append(
										"update CA_ChequeMgt set iWriteOffAmount=iWriteOffAmount-(?),ctimestamp=? where cChequeNo=?");

							}
							// The parameter order matches all three UPDATE texts: amount, marker,
							// cheque number.
							eso = new Eso(strbuffer.toString(), new Object[] {
									cheq, String.valueOf(ctimeStamp), cSettleNo });
							db.execute(eso);
						}

					} catch (Exception e) {
						e.printStackTrace();
						throw new CodeException("ex025", new String[] { cSettleNo });
					}
					strbuffer.delete(0, strbuffer.length());
				}
			}
			st.delete(0, st.length());
			kemutemp = null;

			// Second pass, iReverse=1: these cheques were reduced by exeExpned and now get the
			// amount back.
			st.append("select d.cchequeno as cchequeno ,c.cguid as kemuId,c.iBalanceDir as iBalanceDir,c.iBank as iBank,a.iReverse as iReverse, sum(b.idebitamt) as debt,sum(b.icreditamt) as credit "
					+ " from gl_voucher a,gl_voucherline b,gl_account c,ca_chequemgt d where a.cguid=b.cvouguid and b.cacctguid=c.cguid and c.cguid=d.caccountguid and c.iStatus=1 and "
					+ " a.cguid=?");
			st
					.append(
							" and d.cchequeno=b.csettleno and a.iReverse=1 and b.csettleno is not null "
									+ " group by d.cchequeno,c.cguid,c.iBalanceDir,c.iBank,a.iReverse");
			eso = new Eso(st.toString(), new Object[] { voucherId });
			kemutemp = db.executeQuery(eso);
			if (kemutemp != null && kemutemp.size() > 0) {
				for (Map temp : kemutemp) {
					cSettleNo = IsNull((String) temp.get("cchequeno"));
					isBank = temp.get("iBank") + "";
					debt = (BigDecimal) temp.get("debt") != null ? (BigDecimal) temp
							.get("debt")
							: tempbig;
					credit = (BigDecimal) temp.get("credit") != null ? (BigDecimal) temp
							.get("credit")
							: tempbig;
					if (isBank.equals("1") && !cSettleNo.equals("")) {
						if (debt.compareTo(tempbig) != 0) {
							cheq = debt;
						} else {
							cheq = credit;
						}
					} else {
						continue;
					}
					// cheq is made positive here, and the cap test below takes abs again.
					cheq = cheq.abs();
					try {
						amount = getAmount(cSettleNo);
						if (amount != null && amount.size() > 0) {
							BigDecimal writeamount = (BigDecimal) amount
									.get("iwriteoffamount") != null ? (BigDecimal) amount
									.get("iwriteoffamount")
									: tempbig;
							// Adding back happens only while the write-off is not above iamount; a
							// null iamount throws and is reported as "ex025".
							if (writeamount
									.subtract((BigDecimal) amount.get("iamount"))
									.compareTo(tempbig) <= 0) {

								// Caps the add-back at the cheque amount, for example iamount
								// 1000, written 900 and cheq 300 give cheq 100.
								if (cheq.abs().add(writeamount).subtract(
										(BigDecimal) amount.get("iamount"))
										.compareTo(tempbig) >= 0) {
									cheq = ((BigDecimal) amount.get("iamount"))
											.subtract(writeamount);
								}
								if (cheq.add(writeamount).compareTo(tempbig) <= 0) {
									cheq = writeamount.negate();
								}

								// The current status is read from the cheque row; a missing status
								// reads as "null" and IsNull turns it into "", which is then
								// written back.
								String iChequeStatus = IsNull(amount
										.get("iChequeStatus")
										+ "");
								// A cheque at status 0 is set to 1 because it now has a write-off
								// again; any other status is kept unchanged.
								if (iChequeStatus.equals("0")) {
									iChequeStatus = "1";
								}
								// Unlike exeExpned, this UPDATE writes the chosen status and
								// leaves dWriteOffDate untouched.
								strbuffer
										.append(
												"update CA_ChequeMgt set iWriteOffAmount=((case when iWriteOffAmount is NULL then 0 else iWriteOffAmount end)+(?)),ctimestamp=?,iChequeStatus=? where cChequeNo=?");

								eso = new Eso(strbuffer.toString(), new Object[] {
										cheq, String.valueOf(ctimeStamp),
										iChequeStatus, cSettleNo });
								db.execute(eso);
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
						throw new CodeException("ex025", new String[] { cSettleNo });
					}
					strbuffer.delete(0, strbuffer.length());
				}
			}

		}
	}

	/**
	 * 弃审清除核销支票金额（批量）
	 * 
	 * @param voucherIdList
	 *            凭证IDlist
	 */
	public static void exeExpnedCancel(List voucherIdList) {
		// Batch form of exeExpnedCancel(String), using one IN list for all vouchers.
		DbSvr db = DbSvr.getDbService(null);
		String cSettleNo = "";
		BigDecimal tempbig = new BigDecimal(0);
		BigDecimal debt = tempbig;
		BigDecimal credit = tempbig;
		List<Map> kemutemp = null;
		Eso eso = null;
		String isBank = "";
		BigDecimal cheq = tempbig;
		Map amount = null;
		StringBuffer strbuffer = new StringBuffer();
		long ctimeStamp = System.nanoTime();
		String voucherId = "";
		StringBuffer voucherbf = new StringBuffer();
		List<Object> voucherParams = new ArrayList<Object>();
		// size() comes before the null test, so the list must be non-null; an empty list returns
		// at once.
		int tempsize = voucherIdList.size();
		if (tempsize == 0)
			return;
		if (voucherIdList != null && tempsize > 0)
			for (int i = 0; i < tempsize; i++) {
				voucherId = (String) voucherIdList.get(i);
				voucherbf.append(i == 0 ? "?" : ",?");
				voucherParams.add(voucherId);
			}
		// 是否进行出纳管理参数
		String isCheq = Prefer
				.get("GL_ChaqueControl");
		// 如果出纳管理启用
		if (isCheq.equalsIgnoreCase("y") || isCheq.equalsIgnoreCase("true")) {
			// The first pass sums over all listed vouchers with iReverse=0.
			StringBuffer st = new StringBuffer(
					"select d.cchequeno as cchequeno ,c.cguid as kemuId,c.iBalanceDir as iBalanceDir,c.iBank as iBank,a.iReverse as iReverse, sum(b.idebitamt) as debt,sum(b.icreditamt) as credit "
							+ " from gl_voucher a,gl_voucherline b,gl_account c,ca_chequemgt d where a.cguid=b.cvouguid and b.cacctguid=c.cguid and c.cguid=d.caccountguid and c.iStatus=1 and "
							+ " a.cguid in (");
			st
					.append(voucherbf.toString())
					.append(
							") and d.cchequeno=b.csettleno and a.iReverse=0 and b.csettleno is not null "
									+ " group by d.cchequeno,c.cguid,c.iBalanceDir,c.iBank,a.iReverse");
			eso = new Eso(st.toString(), voucherParams.toArray());
			kemutemp = db.executeQuery(eso);// 货币资金
			if (kemutemp != null && kemutemp.size() > 0) {
				for (Map temp : kemutemp) {
					cSettleNo = IsNull((String) temp.get("cchequeno"));
					isBank = temp.get("iBank") + "";
					debt = (BigDecimal) temp.get("debt") != null ? (BigDecimal) temp
							.get("debt")
							: tempbig;
					credit = (BigDecimal) temp.get("credit") != null ? (BigDecimal) temp
							.get("credit")
							: tempbig;
					if (isBank.equals("1") && !cSettleNo.equals("")) {
						if (debt.compareTo(tempbig) != 0) {
							cheq = debt;
						} else {
							cheq = credit;
						}
					} else {
						continue;
					}
					try {
						amount = getAmount(cSettleNo);

						if (amount != null && amount.size() > 0) {
							BigDecimal writeamount = (BigDecimal) amount
									.get("iwriteoffamount") != null ? (BigDecimal) amount
									.get("iwriteoffamount")
									: tempbig;
							BigDecimal iamount = (BigDecimal) amount
									.get("iamount") != null ? (BigDecimal) amount
									.get("iamount")
									: tempbig;
							// This version compares with cheq.abs(), while the single version
							// compares with the signed cheq; for the positive sums most rows
							// carry, both give the same branch.
							if (writeamount.subtract(cheq.abs()).compareTo(
									tempbig) <= 0) {
								cheq = writeamount;
								strbuffer.append(
										"update CA_ChequeMgt set iWriteOffAmount=iWriteOffAmount-(?),iChequeStatus=0,dWriteOffDate=null,ctimestamp=? where cChequeNo=?");
							} else if (writeamount.subtract(cheq).compareTo(
									iamount) >= 0) {
								cheq = writeamount.subtract(iamount);
								strbuffer.append(
										"update CA_ChequeMgt set iWriteOffAmount=iWriteOffAmount-(?),ctimestamp=? where cChequeNo=?");
							} else {
								// 指本张单据做之前的支票的核销金额
								strbuffer.append(
										"update CA_ChequeMgt set iWriteOffAmount=iWriteOffAmount-(?),ctimestamp=? where cChequeNo=?");

							}
							eso = new Eso(strbuffer.toString(), new Object[] {
									cheq, String.valueOf(ctimeStamp), cSettleNo });
							db.execute(eso);
						}

					} catch (Exception e) {
						e.printStackTrace();
						throw new CodeException("ex025", new String[] { cSettleNo });
					}
					strbuffer.delete(0, strbuffer.length());
				}
			}
			st.delete(0, st.length());
			kemutemp = null;

			st.append("select d.cchequeno as cchequeno ,c.cguid as kemuId,c.iBalanceDir as iBalanceDir,c.iBank as iBank,a.iReverse as iReverse, sum(b.idebitamt) as debt,sum(b.icreditamt) as credit "
					+ " from gl_voucher a,gl_voucherline b,gl_account c,ca_chequemgt d where a.cguid=b.cvouguid and b.cacctguid=c.cguid and c.cguid=d.caccountguid and c.iStatus=1 and "
					+ " a.cguid in (");
			st
					.append(voucherbf.toString())
					.append(
							") and d.cchequeno=b.csettleno and a.iReverse=1 and b.csettleno is not null "
									+ " group by d.cchequeno,c.cguid,c.iBalanceDir,c.iBank,a.iReverse");
			eso = new Eso(st.toString(), voucherParams.toArray());
			kemutemp = db.executeQuery(eso);
			if (kemutemp != null && kemutemp.size() > 0) {
				for (Map temp : kemutemp) {
					cSettleNo = IsNull((String) temp.get("cchequeno"));
					isBank = temp.get("iBank") + "";
					debt = (BigDecimal) temp.get("debt") != null ? (BigDecimal) temp
							.get("debt")
							: tempbig;
					credit = (BigDecimal) temp.get("credit") != null ? (BigDecimal) temp
							.get("credit")
							: tempbig;
					if (isBank.equals("1") && !cSettleNo.equals("")) {
						if (debt.compareTo(tempbig) != 0) {
							cheq = debt;
						} else {
							cheq = credit;
						}
					} else {
						continue;
					}
					cheq = cheq.abs();
					try {
						amount = getAmount(cSettleNo);
						if (amount != null && amount.size() > 0) {
							BigDecimal writeamount = (BigDecimal) amount
									.get("iwriteoffamount") != null ? (BigDecimal) amount
									.get("iwriteoffamount")
									: tempbig;
							if (writeamount
									.subtract((BigDecimal) amount.get("iamount"))
									.compareTo(tempbig) <= 0) {

								// Same cap as the single version: the add-back cannot push
								// iWriteOffAmount past iamount.
								if (cheq.abs().add(writeamount).subtract(
										(BigDecimal) amount.get("iamount"))
										.compareTo(tempbig) >= 0) {
									cheq = ((BigDecimal) amount.get("iamount"))
											.subtract(writeamount);
								}
								if (cheq.add(writeamount).compareTo(tempbig) <= 0) {
									cheq = writeamount.negate();
								}
								// As in the single version, status 0 becomes 1 and a missing
								// status is written as "".
								String iChequeStatus = IsNull(amount
										.get("iChequeStatus")
										+ "");
								if (iChequeStatus.equals("0")) {
									iChequeStatus = "1";
								}
								strbuffer
										.append(
												"update CA_ChequeMgt set iWriteOffAmount=((case when iWriteOffAmount is NULL then 0 else iWriteOffAmount end)+(?)),ctimestamp=?,iChequeStatus=? where cChequeNo=?");

								eso = new Eso(strbuffer.toString(), new Object[] {
										cheq, String.valueOf(ctimeStamp),
										iChequeStatus, cSettleNo });
								db.execute(eso);
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
						throw new CodeException("ex025", new String[] { cSettleNo });
					}
					strbuffer.delete(0, strbuffer.length());
				}
			}
		}
	}

	/**
	 * 核对分录对科目辅助项的取值是否满足
	 * 
	 * @param cGUID
	 *            当前操作凭证的ID
	 * @return 满足：true，不满足：false
	 */
	public static boolean checkVlAcctItem(String cGUID) {
		// Returns false when at least one line of the voucher leaves empty a field that its
		// account's active item types name; every line is checked, with no early exit.
		DbSvr db = DbSvr.getDbService(null);
		boolean rtn = true;
		Map m1 = null;
		StringBuffer acctItemSql = new StringBuffer();
		StringBuffer sql = new StringBuffer();
		// select * returns all line columns; only cAcctGUID and cGUID are read from each row.
		List<Map> vl_List = DbSvr.getDbService(null).
				getListResult("select * from gl_voucherline where cVouGUID=?",
						new Object[] { cGUID });
		for (Map m : vl_List) {
			// Lists the active item types set on the line's account; cIdFieldName names the
			// voucher-line column that must hold a value.
			acctItemSql
					.append(
							"select ait.cName,ait.cIdFieldName from gl_accountline al left outer join gl_acctitemtype ait on al.cacctitemtypeguid=ait.cguid where al.cacctguid=? and al.istatus=1");

			// toString on cAcctGUID means every line must carry an account id.
			List<Map> acctItemList = db
					.getListResult(acctItemSql.toString(),
							new Object[] { m.get("cAcctGUID").toString() });
			// An account with no active item types adds no check for that line.
			if (acctItemList != null && acctItemList.size() > 0) {
				sql.
						append("select * from gl_voucherline where cGUID=? and (");
				// Builds one OR test per required column: fields cCustGUID and cDeptGUID give
				// "cGUID=? and (cCustGUID is null or cDeptGUID is null )".
				for (int i = 0; i < acctItemList.size(); i++) {
					m1 = acctItemList.get(i);
					if (i != 0)
						sql.append(" or ");
					// Column names come from the item-type table and are put into the SQL text as
					// identifiers, not as parameters.
					sql.append(m1.get("cIdFieldName")).append(" is null ");
				}
				sql.append(")");
				// Any row returned means this line lacks at least one required value.
				List flagList = DbSvr.getDbService(null).getListResult(
						sql.toString(), new Object[] { m.get("cGUID") });
				// 判断有没有按照科目辅助项要求录入
				if (flagList != null && flagList.size() > 0)
					rtn = false;
			}
			// Both builders are emptied for the next line; without this the SQL would build up
			// across lines.
			sql.delete(0, sql.length());
			acctItemSql.delete(0, acctItemSql.length());
		}

		return rtn;
	}

	/**
	 * 核对分录对科目是否非末级
	 * 
	 * @param cGUID
	 * @return
	 */
	public static boolean checkVlAcctLeaf(String cGUID) {
		boolean rtn = true;
		// The filter a.iLeaf!=1 is unknown for lines whose account is missing from the join, so
		// those lines are not counted.
		List<Map> vl_List = DbSvr
				.getDbService(null).getListResult(
						"select a.cName from gl_voucherline vl"
								+ " left outer join gl_account a on vl.cAcctGUID=a.cGUID"
								+ " where a.iLeaf!=1 and cvouguid=?",
						new Object[] { cGUID });
		// One non-leaf account among the voucher's lines is enough to return false.
		if (vl_List != null && vl_List.size() > 0)
			rtn = false;
		return rtn;
	}

	/**
	 * 获取科目代码的全编号(根据科目代码)
	 * 
	 * @param ccode
	 *            科目代码
	 * @return String 科目代码的全编号
	 */
	public static String getFullCode(DbSvr db, String ccode) {
		// A null db falls back to the default service.
		if (db == null)
			db = DbSvr.getDbService(null);
		// Only active accounts (istatus=1) are matched; an unknown code gives "".
		return IsNull(db.getStringResult("select cfullcode from  gl_account where ccode=? and istatus=1",
						new Object[] { ccode }));
	}

	/**
	 * 根据科目代码，取得科目名程
	 * 
	 * @param code
	 * @return
	 */
	public static String getNameBycode(DbSvr db, String code) {
		if (db == null)
			db = DbSvr.getDbService(null);
		// Same active-account filter as getFullCode; a missing name gives "".
		return IsNull(db.getStringResult(
						"select cName from  gl_account where ccode=? and istatus=1",
						new Object[] { code }));
	}

	public static boolean IsLeafAcct(String code) {
		DbSvr db = DbSvr.getDbService(null);
		// Unlike the lookups above, this query has no istatus filter, so inactive accounts are
		// also checked.
		String re = IsNull(db.getStringResult(
				" SELECT a.iLeaf FROM GL_Account a where a.cCode=?",
				new Object[] { code }));
		// No row gives "" and so false; only a leaf flag printing as "1" returns true.
		if (!re.equals("1"))
			return false;
		return true;
	}

	/**
	 * 在cfull所属的一级科目下，取得包含于code中的非末级科目代码<br>
	 * 
	 * @param code
	 *            组合的科目代码串
	 * @param cfull
	 *            科目全代码
	 * @return 以逗号分隔的科目代码
	 */
	public static String getCodestrBycode(DbSvr db, String code,
			String cfull) {
		if (db == null)
			db = DbSvr.getDbService(null);
		String ccode = "";
		String tempfull = "";

		// The prefix runs up to and includes the first dot, for example "1002.01.03" gives
		// "1002."; with no dot, or a dot at index 0, it stays "" and the LIKE below matches every
		// active non-leaf account.
		if (cfull.indexOf(".") > 0)
			tempfull = (cfull.substring(0, cfull.indexOf(".")) + ".");
		StringBuffer sb = new StringBuffer();

		StringBuilder sbl = new StringBuilder();
		sbl.delete(0, sbl.length());
		sbl
				.append(
						"select cguid,ccode,cfullcode from gl_account where cfullcode like ? and ileaf!=1 and istatus=1 ");

		// LIKE with the prefix plus "%" limits the search to accounts under the same first-level
		// code.
		Eso eso = new Eso(sbl.toString(), new Object[] { tempfull + "%" });
		List<Map> gslist = db.executeQuery(eso);
		if (gslist != null && gslist.size() > 0) {
			for (Map gs : gslist) {
				ccode = IsNull((String) gs.get("ccode"));
				// Plain substring matching: code "100201,100301" matches ccode "1002" and also any
				// other code that appears inside it.
				if (code.indexOf(ccode) >= 0)
					sb.append(ccode).append(",");
			}
		}
		// The result keeps its trailing comma, for example "1002,100201,"; it is "" when nothing
		// matched.
		return IsNull(sb + "");
	}

	/**
	 * 根据科目代码取得科目币种名称
	 * 
	 * @param db
	 * @param code
	 * @return
	 */
	public static String getCurrencynamBycode(DbSvr db, String code) {
		if (db == null)
			db = DbSvr.getDbService(null);
		String curname = "";
		// No istatus filter here; an unknown code gives "" just like an account with no currency.
		String currenyId = IsNull(db.getStringResult(
				"select cCurGUID from gl_account where ccode=?", new Object[] {
					code }));
		// With no currency id the method returns the fixed currency name in the literal below
		// instead of querying gl_currency.
		if (!currenyId.equals(""))
			curname = IsNull(db.getStringResult(
					"select cname from gl_currency where cguid=?",
					new Object[] { currenyId }));
		else
			curname = "人民币";

		return IsNull(curname);
	}

	/**
	 * 根据科目代码取得科目币种id
	 * 
	 * @param code
	 * @return
	 */
	public static String getCurrencyIdBycode(String code) {
		DbSvr db = DbSvr.getDbService(null);
		return IsNull(db.getStringResult(
				"select cCurGUID from gl_account where ccode=?", new Object[] {
					code }));
	}

	/**
	 * 根据科目代码取得科目unitName
	 * 
	 * @param code
	 * @return
	 */
	public static String getUnitnameBycode(String code) {
		DbSvr db = DbSvr.getDbService(null);
		String unitname = "";
		// Two lookups: the account's unit id, then that unit's name in cm_unit.
		String unitId = IsNull(db.getStringResult(
				"select cUOMGUID from gl_account where ccode=?",
				new Object[] { code }));
		// An account without a unit returns "" without a second query.
		if (!unitId.equals(""))
			unitname = IsNull(db.getStringResult(
					"select cname from cm_unit where cguid=?",
					new Object[] { unitId }));

		return unitname;
	}

	/**
	 * 根据科目代码取得计量单位id
	 * 
	 * @param code
	 * @return
	 */
	public static String getUnitIdBycode(String code) {
		DbSvr db = DbSvr.getDbService(null);
		return IsNull(db.getStringResult(
				"select cUOMGUID from gl_account where ccode=?",
				new Object[] { code }));
	}

	/**
	 * 根据科目编码得到科目的计量单位、币种信息
	 * 
	 * @param db
	 * @param code
	 *            科目编码
	 * @return Map
	 */
	public static Map getCurUnitByCode(DbSvr db, String code) {
		if (db == null)
			db = DbSvr.getDbService(null);
		StringBuffer sb = new StringBuffer();
		// Left joins keep the account row even without currency or unit; a missing currency name
		// falls back to the name of the GL_Currency row with iNative=1.
		sb
				.append("select a.cUOMGUID,a.cCurGUID,a.cName ,(case when b.cname is null then (select cname from GL_Currency ");
		sb.append("where iNative=1) else b.cname end) as currencyName,c.cname ");
		sb.append("unitname ");
		sb
				.append("from  gl_account a left join GL_Currency b ")
				.append(" on  a.cCurGUID = b.cGUID left join  cm_unit c ")
				.append(" on a.cUOMGUID=c.cGUID where a.ccode=?");
		Eso eso = new Eso(sb.toString(), new Object[] { code });
		// load returns the single row as a map with keys cUOMGUID, cCurGUID, cName, currencyName
		// and unitname.
		return db.load(eso);
	}

	/**
	 * 对Map进行从小到大排序并返回
	 * 
	 * @param map
	 * @return
	 */
	public static List<Map> sort(Map<String, Map> map) {
		List<Map> rlist = new ArrayList<Map>();
		Object[] objs = map.values().toArray();
		// Arrays.sort uses natural ordering, so the map values must implement Comparable and be
		// comparable with each other, or ClassCastException is thrown; an empty map gives an empty
		// list.
		Arrays.sort(objs);
		for (int i = 0; i < objs.length; i++) {
			rlist.add((Map) objs[i]);
		}
		return rlist;
	}

	/**
	 * 对Map进行排序
	 * 
	 * @param map
	 * @return
	 */
	public static Map<String, Map> sortMap(Map<String, Map> map) {
		// Keys must be Strings; a null key fails at compareTo.
		Object[] keyArray = map.keySet().toArray();
		int keyArrayLength = keyArray.length;
		String tmp = null;
		// 按key值排序
		for (int i = 0; i < keyArrayLength; i++) {
			// Bubble sort: each outer pass moves the largest remaining key to the end, so keys
			// "b","a","c" end as "a","b","c" after the first pass; the work grows with the square
			// of the key count.
			for (int j = 0; j < keyArrayLength - i - 1; j++) {
				String value1 = (String) keyArray[j];
				String value2 = (String) keyArray[j + 1];
				// Plain String.compareTo ordering, so "10" sorts before "9" and uppercase before
				// lowercase.
				if (value2.compareTo(value1) < 0) {
					tmp = (String) keyArray[j + 1];
					keyArray[j + 1] = keyArray[j];
					keyArray[j] = tmp;
				}
			}
		}
		// LinkedHashMap keeps insertion order, so iteration follows the sorted keys; the values
		// are the same map objects, not copies.
		Map<String, Map> mapReturn = new LinkedHashMap<String, Map>();
		// 把排序后的结果put到Map中
		for (int i = 0; i < keyArrayLength; i++) {
			mapReturn.put((String) keyArray[i], map.get(keyArray[i]));
		}
		return mapReturn;
	}

	/**
	 * 根据编码得到参数
	 * 
	 * @param sdb
	 * @param canshu
	 *            编码
	 * @return String 参数值
	 */
	public static String getPrefer(DbSvr sdb, String canshu) {
		if (sdb == null)
			sdb = DbSvr.getDbService(null);
		// Reads the preference value straight from AOS_PREF_VALUE through the given service,
		// instead of through Prefer.get as the methods above do; an unknown code gives "".
		return IsNull(sdb.getStringResult(
				"select cvalue from AOS_PREF_VALUE where ccode=?",
				new Object[] { canshu }));
	}

	/**
	 * 根据币种id取得币种的汇率方式
	 * 
	 * @param sdb
	 * @param curid
	 * @return
	 */
	public static String getFix(DbSvr sdb, String curid) {
		if (sdb == null)
			sdb = DbSvr.getDbService(null);
		// A null sdb falls back to the default service; a missing result gives "".
		return IsNull(sdb.queryIdForString(
				"gl_voucher_write_sql.currencyFix", new Object[] { curid }));
	}

	/**
	 * 取得币种在指定期间及日期之前最近的汇率
	 * 
	 * @param sdb
	 * @param curGUID
	 * @param iYear
	 * @param iMonth
	 * @param dVouDate
	 * @param iFix
	 * @return
	 */
	public static Map getCurMap(DbSvr sdb, String curGUID, String iYear,
			String iMonth, String dVouDate, String iFix) {
		if (sdb == null)
			sdb = DbSvr.getDbService(null);
		Map map = new HashMap();
		StringBuffer sb = new StringBuffer();
		sb.append("select b.cOperator,a.iCurRate from GL_ExchangRate a,gl_currency b ");
		// Periods are compared as year*12+month, so month 12 of year Y (Y*12+12) ranks below month
		// 1 of year Y+1 (Y*12+13).
		sb.append(" where a.ccurguid=? and (a.iYear*12+a.iMonth)<=?*12+?");
		List<Object> params = new ArrayList<Object>();
		params.add(curGUID);
		params.add(iYear);
		params.add(iMonth);
		// iFix "0" also limits rates to those dated on or before the voucher date and adds that
		// parameter; iFix "1" adds only the currency flag; any other value adds neither.
		if (iFix.equals("0")) {
			sb.append(" and b.iFix=0 and a.dCurDate <=?");
			params.add(dVouDate);
		}
		// Parameter order matters: currency, year and month always come first, and the date is
		// added only in the "0" branch, matching where its placeholder appears.
		if (iFix.equals("1"))
			sb.append(" and b.iFix =1");
		// The latest period sorts first, then the latest rate date, so the first row is the most
		// recent rate that qualifies.
		sb.append(" order by iYear*12+iMonth desc,dCurDate desc");
		// getOneRecorder keeps only the first row of the ordered result, holding cOperator and
		// iCurRate.
		map = sdb.getOneRecorder(sb.toString(), params.toArray());

		return map;
	}

	/**
	 * 根据凭证类型和审核状态,检查符合条件的凭证编号是否连续
	 * 
	 * @param db
	 * @param year
	 *            会计年度
	 * @param month
	 *            会计月份
	 * @param cVouTypeGUID
	 *            凭证类型ID
	 */
	public static void isBreakVouType(DbSvr db, String year,
			String month, String cVouTypeGUID) {

		// The check runs only when GL_IsFVoucherBreakNumber, trimmed, reads "n" or "false"; with
		// any other value the method returns without touching the database.
		if (Prefer.get("GL_IsFVoucherBreakNumber").toString()
				.trim().equals("n")
				|| Prefer.get("GL_IsFVoucherBreakNumber").toString()
						.trim().equals("false")) {
			if (db == null)
				db = DbSvr.getDbService(null);
			// Counts vouchers with status 1 or 2 for the period and type, and takes the largest
			// code read as an integer, so the codes must be numeric.
			StringBuffer strbuffer = new StringBuffer(
					"select count(a.cGUID) as voucount,max(cast(a.cCode as integer)) as maxcode,b.cName as typename from gl_voucher a,GL_VoucherType b  where  "
							+ " a.cVouTypeGUID=b.cGUID and (a.iStatus=1 or a.iStatus=2) and a.iYear=?");
			strbuffer.append(" and a.iMonth=?")
					.append(" and a.cVouTypeGUID=? ");
			strbuffer.append("  group by b.cName");
			// Grouping by type name gives at most one row per name for the single type asked for.
			Map map = db.getOneRecorder(strbuffer.toString(),
					new Object[] { year, month, cVouTypeGUID });
			// No vouchers, or no count, means there is nothing to compare and no exception.
			if (map != null && !map.isEmpty()
					&& !IsNull(map.get("voucount")).equals("")) {
				String voucount = IsNull(map.get("voucount"));
				String maxcode = IsNull(map.get("maxcode"));
				// Codes numbered 1 to n give count n and max n, which pass; count 5 with max 7
				// throws "ex009" with "year.month" and the type name.
				if (!voucount.equals(maxcode)) {
					String vouTypeName = (String) map.get("typename");
					String ym = year + "." + month;
					throw new CodeException("ex009", new String[] {
							ym, vouTypeName });
				}
			}
		}

	}

	/**
	 * 根据科目ID取得科目信息
	 * 
	 * @param kemuid
	 * @return
	 */
	public static Map getKemu(DbSvr db, String kemuid) {
		// There is no null fallback here, so db must be supplied.
		return db.queryIdFirstRow("gl_voucher_write_sql.kemu",
				new Object[] { kemuid });
	}

	/**
	 * 取得所有的启用了总账辅助核算项
	 * 
	 * @param db
	 *            数据库操作
	 * @param year
	 *            会计年度
	 * @param month
	 *            会计月份
	 * @return Map
	 */
	public static Map getAccountBookMap(DbSvr db, String year,
			String month) {
		Map<String, String> map = new HashMap<String, String>();
		List<Map> listTempMap = new ArrayList<Map>();
		// The empty list created above is always replaced by the query result.
		listTempMap = db.queryIdForList(
				"gl_voucher_write_sql.selectAccountBook", new Object[] {
						year, month });
		if (listTempMap != null && listTempMap.size() > 0) {
			String cAcctGUID = "";
			String cCurGUID = "";
			String cUOMGUID = "";
			StringBuffer sb = new StringBuffer();
			for (Map m : listTempMap) {
				cAcctGUID = IsNull(m.get("cAcctGUID"));
				cCurGUID = IsNull(m.get("cCurGUID"));
				cUOMGUID = IsNull(m.get("cUOMGUID"));
				sb.delete(0, sb.length());
				// The key joins account, currency and unit ids with no separator, leaving out the
				// empty ones: account "A", no currency and unit "U" give "AU".
				sb.append(cAcctGUID);
				if (!cCurGUID.equals("")) {
					sb.append(cCurGUID);
				}
				if (!cUOMGUID.equals("")) {
					sb.append(cUOMGUID);
				}
				// The value is only a presence marker; duplicate keys collapse into one entry.
				map.put(sb.toString(), "1");
			}
		}
		return map;
	}

	/**
	 * 取得所有的启用了明细辅助核算项
	 * 
	 * @param db
	 *            数据库操作
	 * @param year
	 *            会计年度
	 * @param month
	 *            会计月份
	 * @return Map
	 */
	public static Map getAssistBookMap(DbSvr db, String year,
			String month) {
		// Builds presence keys from 23 id columns in a fixed order, the same order getAssistStr
		// uses, so a key built from user input can be looked up in this map.
		Map<String, String> map = new HashMap<String, String>();
		List<Map> listTempMap = new ArrayList<Map>();
		listTempMap = db.queryIdForList(
				"gl_voucher_write_sql.selectAssistBook", new Object[] {
						year, month });
		if (listTempMap != null && listTempMap.size() > 0) {
			String cAcctGUID = "";
			String cCurGUID = "";
			String cUOMGUID = "";
			String cCustGUID = "";
			String cDeptGUID = "";
			String cEmpGUID = "";
			String cSupGUID = "";
			String cAccItemGUID1 = "";
			String cAccItemGUID2 = "";
			String cAccItemGUID3 = "";
			String cAccItemGUID4 = "";
			String cAccItemGUID5 = "";
			String cAccItemGUID6 = "";
			String cAccItemGUID7 = "";
			String cAccItemGUID8 = "";
			String cAccItemGUID9 = "";
			String cAccItemGUID10 = "";
			String cMateGUID = "";
			String cStorGUID = "";
			String CRevenueGUID = "";
			String CFuntionOutGUID = "";
			String CEcomomicOutGUID = "";
			String cProjectGUID = "";
			StringBuffer sb = new StringBuffer();
			for (Map m : listTempMap) {
				cAcctGUID = IsNull(m.get("cAcctGUID"));
				cCurGUID = IsNull(m.get("cCurGUID"));
				cUOMGUID = IsNull(m.get("cUOMGUID"));
				cCustGUID = IsNull(m.get("cCustGUID"));
				cDeptGUID = IsNull(m.get("cDeptGUID"));
				cEmpGUID = IsNull(m.get("cEmpGUID"));
				cSupGUID = IsNull(m.get("cSupGUID"));
				cAccItemGUID1 = IsNull(m.get("cAccItemGUID1"));
				cAccItemGUID2 = IsNull(m.get("cAccItemGUID2"));
				cAccItemGUID3 = IsNull(m.get("cAccItemGUID3"));
				cAccItemGUID4 = IsNull(m.get("cAccItemGUID4"));
				cAccItemGUID5 = IsNull(m.get("cAccItemGUID5"));
				cAccItemGUID6 = IsNull(m.get("cAccItemGUID6"));
				cAccItemGUID7 = IsNull(m.get("cAccItemGUID7"));
				cAccItemGUID8 = IsNull(m.get("cAccItemGUID8"));
				cAccItemGUID9 = IsNull(m.get("cAccItemGUID9"));
				cAccItemGUID10 = IsNull(m.get("cAccItemGUID10"));
				cMateGUID = IsNull(m.get("cMateGUID"));
				cStorGUID = IsNull(m.get("cStorGUID"));
				CRevenueGUID = IsNull(m.get("CRevenueGUID"));
				CFuntionOutGUID = IsNull(m.get("CFuntionOutGUID"));
				CEcomomicOutGUID = IsNull(m.get("CEcomomicOutGUID"));
				cProjectGUID = IsNull(m.get("cProjectGUID"));
				sb.delete(0, sb.length());
				// Empty ids are skipped, not replaced by a placeholder, so the key depends only on
				// which ids are filled in and in what order they are appended.
				sb.append(cAcctGUID);
				if (!cCurGUID.equals("")) {
					sb.append(cCurGUID);
				}
				if (!cUOMGUID.equals("")) {
					sb.append(cUOMGUID);
				}
				if (!cCustGUID.equals("")) {
					sb.append(cCustGUID);
				}
				if (!cDeptGUID.equals("")) {
					sb.append(cDeptGUID);
				}
				if (!cEmpGUID.equals("")) {
					sb.append(cEmpGUID);
				}
				if (!cSupGUID.equals("")) {
					sb.append(cSupGUID);
				}
				if (!cAccItemGUID1.equals("")) {
					sb.append(cAccItemGUID1);
				}
				if (!cAccItemGUID2.equals("")) {
					sb.append(cAccItemGUID2);
				}
				if (!cAccItemGUID3.equals("")) {
					sb.append(cAccItemGUID3);
				}
				if (!cAccItemGUID4.equals("")) {
					sb.append(cAccItemGUID4);
				}
				if (!cAccItemGUID5.equals("")) {
					sb.append(cAccItemGUID5);
				}
				if (!cAccItemGUID6.equals("")) {
					sb.append(cAccItemGUID6);
				}
				if (!cAccItemGUID7.equals("")) {
					sb.append(cAccItemGUID7);
				}
				if (!cAccItemGUID8.equals("")) {
					sb.append(cAccItemGUID8);
				}
				if (!cAccItemGUID9.equals("")) {
					sb.append(cAccItemGUID9);
				}
				if (!cAccItemGUID10.equals("")) {
					sb.append(cAccItemGUID10);
				}
				if (!cMateGUID.equals("")) {
					sb.append(cMateGUID);
				}
				if (!cStorGUID.equals("")) {
					sb.append(cStorGUID);
				}
				if (!CRevenueGUID.equals("")) {
					sb.append(CRevenueGUID);
				}
				if (!CFuntionOutGUID.equals("")) {
					sb.append(CFuntionOutGUID);
				}
				if (!CEcomomicOutGUID.equals("")) {
					sb.append(CEcomomicOutGUID);
				}
				if (!"".equals(cProjectGUID)) {
					sb.append(cProjectGUID);
				}
				// Each row adds one key with value "1"; rows that give the same text share one
				// entry.
				map.put(sb.toString(), "1");
			}
		}
		return map;
	}

	/**
	 * 获取辅助核算的唯一标识
	 * 
	 * @param m
	 *            用户录入的辅助核算项
	 * @return String 辅助核算项的唯一标识
	 */
	public static String getAssistStr(Map m) {
		StringBuffer sb = new StringBuffer();
		String cAcctGUID = "";
		String cCurGUID = "";
		String cUOMGUID = "";
		String cCustGUID = "";
		String cDeptGUID = "";
		String cEmpGUID = "";
		String cSupGUID = "";
		String cAccItemGUID1 = "";
		String cAccItemGUID2 = "";
		String cAccItemGUID3 = "";
		String cAccItemGUID4 = "";
		String cAccItemGUID5 = "";
		String cAccItemGUID6 = "";
		String cAccItemGUID7 = "";
		String cAccItemGUID8 = "";
		String cAccItemGUID9 = "";
		String cAccItemGUID10 = "";
		String cMateGUID = "";
		String cStorGUID = "";
		String CRevenueGUID = "";
		String CFuntionOutGUID = "";
		String CEcomomicOutGUID = "";
		String cProjectGUID = "";
		// A null or empty map gives "", which matches no key that getAssistBookMap builds from a
		// row with an account id.
		if (m != null && !m.isEmpty()) {
			cAcctGUID = IsNull(m.get("cAcctGUID"));
			cCurGUID = IsNull(m.get("cCurGUID"));
			cUOMGUID = IsNull(m.get("cUOMGUID"));
			cCustGUID = IsNull(m.get("cCustGUID"));
			cDeptGUID = IsNull(m.get("cDeptGUID"));
			cEmpGUID = IsNull(m.get("cEmpGUID"));
			cSupGUID = IsNull(m.get("cSupGUID"));
			cAccItemGUID1 = IsNull(m.get("cAccItemGUID1"));
			cAccItemGUID2 = IsNull(m.get("cAccItemGUID2"));
			cAccItemGUID3 = IsNull(m.get("cAccItemGUID3"));
			cAccItemGUID4 = IsNull(m.get("cAccItemGUID4"));
			cAccItemGUID5 = IsNull(m.get("cAccItemGUID5"));
			cAccItemGUID6 = IsNull(m.get("cAccItemGUID6"));
			cAccItemGUID7 = IsNull(m.get("cAccItemGUID7"));
			cAccItemGUID8 = IsNull(m.get("cAccItemGUID8"));
			cAccItemGUID9 = IsNull(m.get("cAccItemGUID9"));
			cAccItemGUID10 = IsNull(m.get("cAccItemGUID10"));
			cMateGUID = IsNull(m.get("cMateGUID"));
			cStorGUID = IsNull(m.get("cStorGUID"));
			CRevenueGUID = IsNull(m.get("CRevenueGUID"));
			CFuntionOutGUID = IsNull(m.get("CFuntionOutGUID"));
			CEcomomicOutGUID = IsNull(m.get("CEcomomicOutGUID"));
			cProjectGUID = IsNull(m.get("cProjectGUID"));
			sb.delete(0, sb.length());
			// The account id comes first and the other 22 ids follow in the same order as in
			// getAssistBookMap; changing the order in one method alone would stop keys from
			// matching.
			sb.append(cAcctGUID);
			if (!cCurGUID.equals("")) {
				sb.append(cCurGUID);
			}
			if (!cUOMGUID.equals("")) {
				sb.append(cUOMGUID);
			}
			if (!cCustGUID.equals("")) {
				sb.append(cCustGUID);
			}
			if (!cDeptGUID.equals("")) {
				sb.append(cDeptGUID);
			}
			if (!cEmpGUID.equals("")) {
				sb.append(cEmpGUID);
			}
			if (!cSupGUID.equals("")) {
				sb.append(cSupGUID);
			}
			if (!cAccItemGUID1.equals("")) {
				sb.append(cAccItemGUID1);
			}
			if (!cAccItemGUID2.equals("")) {
				sb.append(cAccItemGUID2);
			}
			if (!cAccItemGUID3.equals("")) {
				sb.append(cAccItemGUID3);
			}
			if (!cAccItemGUID4.equals("")) {
				sb.append(cAccItemGUID4);
			}
			if (!cAccItemGUID5.equals("")) {
				sb.append(cAccItemGUID5);
			}
			if (!cAccItemGUID6.equals("")) {
				sb.append(cAccItemGUID6);
			}
			if (!cAccItemGUID7.equals("")) {
				sb.append(cAccItemGUID7);
			}
			if (!cAccItemGUID8.equals("")) {
				sb.append(cAccItemGUID8);
			}
			if (!cAccItemGUID9.equals("")) {
				sb.append(cAccItemGUID9);
			}
			if (!cAccItemGUID10.equals("")) {
				sb.append(cAccItemGUID10);
			}
			if (!cMateGUID.equals("")) {
				sb.append(cMateGUID);
			}
			if (!cStorGUID.equals("")) {
				sb.append(cStorGUID);
			}
			if (!CRevenueGUID.equals("")) {
				sb.append(CRevenueGUID);
			}
			if (!CFuntionOutGUID.equals("")) {
				sb.append(CFuntionOutGUID);
			}
			if (!CEcomomicOutGUID.equals("")) {
				sb.append(CEcomomicOutGUID);
			}
			if (!"".equals(cProjectGUID)) {
				sb.append(cProjectGUID);
			}
		}
		// The text carries no separators, so it is usable only for equality lookups, not for
		// splitting back into ids.
		return sb.toString();
	}

	/**
	 * <b> 判断字符串为空 </b>
	 * 
	 * @return String 空:"",非空:去除首尾空格后的str
	 */
	public static String IsNull(String str) {
		// Returns "" for null, "" or "null" in any case; a blank string such as "  " is trimmed to
		// "". The test happens before trimming, so " null " comes back as "null".
		if ((str == null) || (str.equalsIgnoreCase("null"))
				|| str.equals(""))
			return "";
		else
			return str.trim();
	}

	/**
	 * <b> 判断字符串为空 </b>
	 * 
	 * @param str
	 *            待检空字符串
	 * @return String return "" 空 ; str is value
	 */
	private static String IsNull(Object str) {
		// Calls with an Object argument, such as map.get(...), bind to this private overload,
		// which trims before testing for "null", so " NULL " also gives ""; String arguments go to
		// the public version.
		if (str == null) {
			return "";
		} else if (str.toString().trim().equalsIgnoreCase("null")) {
			return "";
		} else
			return str.toString().trim();
	}

}
