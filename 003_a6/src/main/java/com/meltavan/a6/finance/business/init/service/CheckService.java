/*
 * Reconciles the initial balances of one year and month across three books (the general ledger,
 * the assist book and the contact book) and reports each difference as text. Each of the three
 * static methods loads two query results, indexes one by cAcctGUID, and walks the other row by
 * row. For each row it compares amount and quantity through MathUtil.compareBigDecimal, then
 * removes the matched key, so what remains are accounts with no counterpart row. Those leftovers
 * are reported when their flag is "1" and either value is non-zero; the two contact-book checks do
 * this only when the IsIniCheckDetail preference is on. Messages are built from constant templates
 * by placeholder substitution and joined with "<br>"; any failure is printed and rethrown
 * unchecked.
 */
package com.meltavan.a6.finance.business.init.service;

import com.meltavan.a6.finance.business.init.util.Constants;
import com.meltavan.a6.finance.business.init.util.MathUtil;
import com.meltavan.a6.finance.business.init.util.OutputFormatUtil;
import com.meltavan.aos.preference.common.Prefer;
import com.meltavan.platform.db.DbSvr;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 检查类
 */
public class CheckService {

	/**
	 * 检测账总和账辅
	 * 
	 * @param iYear
	 * @param iMonth
	 * @param db
	 * @return
	 */
	public static String checkZZAndFZ(int iYear, int iMonth, DbSvr db) {
		// Returns every mismatch between the general-ledger and assist initial balances for the
		// period, joined by "<br>". An empty string means no mismatch; a failure is passed to the
		// caller.
		String errorMessage = "";
		try {
			// 获取db服务对象
			if (db == null) {
				// A null db falls back to DbSvr.getDbService(null), so callers may pass null;
				// reassigning the parameter does not change the caller's reference.
				db = DbSvr.getDbService(null);
			}

			// MathUtil实例化（主要对数学运算的处理）
			MathUtil math = MathUtil.getMathUtil();

			// 获取科目
			List<Map> accountBookList = db.queryIdForList("finance_gl_fainit_search.17", new Object[] {
					iYear,
					iMonth  });
			// Indexed by cAcctGUID so each assist row finds its ledger row directly; if two ledger
			// rows share a GUID, the later one replaces the earlier.
			Map<String, Map> accountBookMap = new HashMap<String, Map>();
			for (Map m : accountBookList ) {
				accountBookMap.put((String)m.get("cAcctGUID"), m);
			}

			// 获取辅助核算科目的信息
			List<Map> assistBookList = db.queryIdForList("finance_gl_fainit_search.18", new Object[] {
					iYear,
					iMonth  });

			// A null assist list skips the comparison entirely, leaving every ledger row for the
			// not-entered check below.
			if (assistBookList != null) {
				for (Map m : assistBookList ) {
					String cAcctGUID = (String)m.get("cAcctGUID");
					BigDecimal iInitAMT = (BigDecimal)m.get("iInitAMT");
					BigDecimal iInitQTY = (BigDecimal)m.get("iInitQTY");
					// abMap is the ledger row for the same account, and both value pairs below
					// measure the assist figures against it.
					Map abMap = accountBookMap.get(cAcctGUID);
					BigDecimal iInitAMT_X = (BigDecimal)abMap.get("iInitAMT");
					BigDecimal iInitQTY_X = (BigDecimal)abMap.get("iInitQTY");
					// Amounts use the currency type and only the absolute gap is shown: assist
					// 100.00 against ledger 90.50 gives 9.50, formatted as "curr" and appended
					// after the template text.
					if (math.compareBigDecimal(iInitAMT, iInitAMT_X, Constants.INT_TYPE_CUR) != 0) {
						BigDecimal iInitAMT_dif = iInitAMT.subtract(iInitAMT_X).abs();

						// replaceAll treats the placeholder words as regular expressions and
						// replaces every occurrence, while the account name and code go through
						// replace so that characters such as $ or \ in them are inserted
						// literally.
						String error = Constants.STR_ERROR_CHECK_INITAMT;
						error = error.replaceAll("acctBookName", Constants.STR_ACCTBOOKNAME_ZZ);
						error = error.replaceAll("iYear", iYear + "");
						error = error.replaceAll("iMonth", iMonth + "");
						error = error.replace("cName", abMap.get("cName").toString());
						error = error.replace("cCode", abMap.get("cCode").toString());
						error = error.replaceAll("accountBookName", Constants.STR_ACCTBOOKNAME_FUZHU);
						error = error + OutputFormatUtil.doFormat(iInitAMT_dif, "curr");

						// The separator goes only between messages, so the result never starts
						// with "<br>".
						if (errorMessage.length() > 0) {
							errorMessage = errorMessage + "<br>";
						}
						errorMessage = errorMessage + error;
					}

					// Quantity is checked independently of amount, so one account can yield two
					// messages.
					if (math.compareBigDecimal(iInitQTY, iInitQTY_X, Constants.INT_TYPE_QTY) != 0) {
						BigDecimal iInitQTY_dif = iInitQTY.subtract(iInitQTY_X).abs();

						String error = Constants.STR_ERROR_CHECK_INITQTY;
						error = error.replaceAll("acctBookName", Constants.STR_ACCTBOOKNAME_ZZ);
						error = error.replaceAll("iYear", iYear + "");
						error = error.replaceAll("iMonth", iMonth + "");
						error = error.replace("cName", abMap.get("cName").toString());
						error = error.replace("cCode", abMap.get("cCode").toString());
						error = error.replaceAll("accountBookName", Constants.STR_ACCTBOOKNAME_FUZHU);
						error = error + OutputFormatUtil.doFormat(iInitQTY_dif, "qty");

						if (errorMessage.length() > 0) {
							errorMessage = errorMessage + "<br>";
						}
						errorMessage = errorMessage + error;
					}

					// Removing the matched key leaves in accountBookMap only ledger accounts with
					// no assist row, which the loop below reports.
					accountBookMap.remove(cAcctGUID);
				}
			}

			// 辅助核算标志为1且期初值不为0时，提示未录入辅助账
			for (Map.Entry entry : accountBookMap.entrySet()) {
				Map m = (Map)entry.getValue();

				// Only leftovers flagged with iAcctItem "1" are reported, and these messages
				// follow HashMap iteration order rather than query order.
				if (m.get("iAcctItem").toString().equals("1")) {
					// 辅助核算项
					BigDecimal iInitAMT_X = (BigDecimal)m.get("iInitAMT");
					BigDecimal iInitQTY_X = (BigDecimal)m.get("iInitQTY");

					// An account with zero amount and zero quantity needs no assist entry; a
					// non-zero value in either one is reported.
					if (iInitAMT_X.signum() == 0 && iInitQTY_X.signum() == 0) {
						continue;
					}

					// No difference is appended to this template, as there is no assist figure to
					// subtract.
					String error = Constants.STR_ERROR_CHECK_NOTEXSIT;
					error = error.replaceAll("acctBookName", Constants.STR_ACCTBOOKNAME_ZZ);
					error = error.replaceAll("iYear", iYear + "");
					error = error.replaceAll("iMonth", iMonth + "");
					error = error.replace("cName", m.get("cName").toString());
					error = error.replace("cCode", m.get("cCode").toString());
					error = error.replaceAll("accountBookName", Constants.STR_ACCTBOOKNAME_FUZHU);

					if (errorMessage.length() > 0) {
						errorMessage = errorMessage + "<br>";
					}
					errorMessage = errorMessage + error;
				}
			}

		} catch (Exception e) {
			// Any exception, including a lookup that finds no row, is printed and passed to the
			// caller.
			e.printStackTrace();
			throw new RuntimeException(e);
		}

		return errorMessage;
	}

	/**
	 * 检测账总和往来
	 * 
	 * @param iYear
	 * @param iMonth
	 * @param db
	 * @return
	 */
	public static String checkZZAndWL(int iYear, int iMonth, DbSvr db) {
		String errorMessage = "";
		try {
			// 获取db服务对象
			if (db == null) {
				db = DbSvr.getDbService(null);
			}

			// MathUtil实例化（主要对数学运算的处理）
			MathUtil math = MathUtil.getMathUtil();

			// 账总
			List<Map> accountBookList = db.queryIdForList("finance_gl_fainit_search.17", new Object[] {
					iYear,
					iMonth  });
			// Same ledger index as in checkZZAndFZ, here matched against contact-book rows.
			Map<String, Map> accountBookMap = new HashMap<String, Map>();
			for (Map m : accountBookList ) {
				accountBookMap.put((String)m.get("cAcctGUID"), m);
			}

			// 往来
			List<Map> contactBookList = db.queryIdForList("finance_gl_fainit_search.19", new Object[] {
					iYear,
					iMonth  });

			if (contactBookList != null) {
				for (Map m : contactBookList ) {
					String cAcctGUID = (String)m.get("cAcctGUID");
					BigDecimal iInitAMT = (BigDecimal)m.get("iInitAMT");
					BigDecimal iInitQTY = (BigDecimal)m.get("iInitQTY");
					// A contact row whose account has no ledger row gives null here, and the next
					// line then throws.
					Map abMap = accountBookMap.get(cAcctGUID);
					BigDecimal iInitAMT_X = (BigDecimal)abMap.get("iInitAMT");
					BigDecimal iInitQTY_X = (BigDecimal)abMap.get("iInitQTY");
					if (math.compareBigDecimal(iInitAMT, iInitAMT_X, Constants.INT_TYPE_CUR) != 0) {
						BigDecimal iInitAMT_dif = iInitAMT.subtract(iInitAMT_X).abs();

						String error = Constants.STR_ERROR_CHECK_INITAMT;
						error = error.replaceAll("acctBookName", Constants.STR_ACCTBOOKNAME_ZZ);
						error = error.replaceAll("iYear", iYear + "");
						error = error.replaceAll("iMonth", iMonth + "");
						error = error.replace("cName", abMap.get("cName").toString());
						error = error.replace("cCode", abMap.get("cCode").toString());
						error = error.replaceAll("accountBookName", Constants.STR_ACCTBOOKNAME_WANGLAI);
						error = error + OutputFormatUtil.doFormat(iInitAMT_dif, "curr");

						if (errorMessage.length() > 0) {
							errorMessage = errorMessage + "<br>";
						}
						errorMessage = errorMessage + error;
					}

					if (math.compareBigDecimal(iInitQTY, iInitQTY_X, Constants.INT_TYPE_QTY) != 0) {
						BigDecimal iInitQTY_dif = iInitQTY.subtract(iInitQTY_X).abs();

						String error = Constants.STR_ERROR_CHECK_INITQTY;
						error = error.replaceAll("acctBookName", Constants.STR_ACCTBOOKNAME_ZZ);
						error = error.replaceAll("iYear", iYear + "");
						error = error.replaceAll("iMonth", iMonth + "");
						error = error.replace("cName", abMap.get("cName").toString());
						error = error.replace("cCode", abMap.get("cCode").toString());
						error = error.replaceAll("accountBookName", Constants.STR_ACCTBOOKNAME_WANGLAI);
						error = error + OutputFormatUtil.doFormat(iInitQTY_dif, "qty");

						if (errorMessage.length() > 0) {
							errorMessage = errorMessage + "<br>";
						}
						errorMessage = errorMessage + error;
					}

					// Matched accounts are removed so the optional check below sees only ledger
					// accounts with no contact row.
					accountBookMap.remove(cAcctGUID);
				}
			}

			// Ini_IniCheckDetail
			if (Prefer.get(Constants.STR_PARAM_IsIniCheckDetail).equalsIgnoreCase("y")
					|| Prefer.get(Constants.STR_PARAM_IsIniCheckDetail).equalsIgnoreCase("true")) {
				// 往来核算标志为1且期初值不为0时，提示未录入往来账
				for (Map.Entry entry : accountBookMap.entrySet()) {
					// Reached only when the IsIniCheckDetail preference reads "y" or "true",
					// ignoring case; otherwise unmatched ledger accounts are not reported at all.
					Map m = (Map)entry.getValue();

					// The iContact flag, not iAcctItem, selects which leftovers to report.
					if (m.get("iContact").toString().equals("1")) {
						// 往来核算项
						BigDecimal iInitAMT_X = (BigDecimal)m.get("iInitAMT");
						BigDecimal iInitQTY_X = (BigDecimal)m.get("iInitQTY");

						if (iInitAMT_X.signum() == 0 && iInitQTY_X.signum() == 0) {
							continue;
						}

						String error = Constants.STR_ERROR_CHECK_NOTEXSIT;
						error = error.replaceAll("acctBookName", Constants.STR_ACCTBOOKNAME_ZZ);
						error = error.replaceAll("iYear", iYear + "");
						error = error.replaceAll("iMonth", iMonth + "");
						error = error.replace("cName", m.get("cName").toString());
						error = error.replace("cCode", m.get("cCode").toString());
						error = error.replaceAll("accountBookName", Constants.STR_ACCTBOOKNAME_WANGLAI);

						if (errorMessage.length() > 0) {
							errorMessage = errorMessage + "<br>";
						}
						errorMessage = errorMessage + error;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a missing ledger row, is printed and rethrown unchecked, so
			// the caller gets no partial message.
			throw new RuntimeException(e);
		}

		return errorMessage;
	}

	/**
	 * 检测辅助和往来
	 * 
	 * @param iYear
	 * @param iMonth
	 * @param db
	 * @return
	 */
	public static String checkFZAndWL(int iYear, int iMonth, DbSvr db) {
		String errorMessage = "";
		try {
			// 获取db服务对象
			if (db == null) {
				db = DbSvr.getDbService(null);
			}

			// MathUtil实例化（主要对数学运算的处理）
			MathUtil math = MathUtil.getMathUtil();

			// 获取辅助核算科目的信息
			List<Map> assistBookList = db.queryIdForList("finance_gl_fainit_search.18", new Object[] {
					iYear,
					iMonth  });
			// Here the assist rows form the index; a later row with the same cAcctGUID replaces an
			// earlier one, and a null list leaves the index empty.
			Map<String, Map> assistBookMap = new HashMap<String, Map>();

			if (assistBookList != null) {
				for (Map m : assistBookList ) {
					assistBookMap.put((String)m.get("cAcctGUID"), m);
				}
			}

			// 往来
			List<Map> contactBookList = db.queryIdForList("finance_gl_fainit_search.19", new Object[] {
					iYear,
					iMonth  });

			if (contactBookList != null) {
				for (Map m : contactBookList ) {
					String cAcctGUID = (String)m.get("cAcctGUID");
					BigDecimal iInitAMT = (BigDecimal)m.get("iInitAMT");
					BigDecimal iInitQTY = (BigDecimal)m.get("iInitQTY");
					// A contact row with no assist row for its account makes abMap null, and the
					// next line then throws.
					Map abMap = assistBookMap.get(cAcctGUID);
					BigDecimal iInitAMT_X = (BigDecimal)abMap.get("iInitAMT");
					BigDecimal iInitQTY_X = (BigDecimal)abMap.get("iInitQTY");
					if (math.compareBigDecimal(iInitAMT, iInitAMT_X, Constants.INT_TYPE_CUR) != 0) {
						BigDecimal iInitAMT_dif = iInitAMT.subtract(iInitAMT_X).abs();

						String error = Constants.STR_ERROR_CHECK_INITAMT;
						// The assist book fills the first book slot of the template and the
						// contact book the second.
						error = error.replaceAll("acctBookName", Constants.STR_ACCTBOOKNAME_FUZHU);
						error = error.replaceAll("iYear", iYear + "");
						error = error.replaceAll("iMonth", iMonth + "");
						error = error.replace("cName", abMap.get("cName").toString());
						error = error.replace("cCode", abMap.get("cCode").toString());
						error = error.replaceAll("accountBookName", Constants.STR_ACCTBOOKNAME_WANGLAI);
						error = error + OutputFormatUtil.doFormat(iInitAMT_dif, "curr");

						if (errorMessage.length() > 0) {
							errorMessage = errorMessage + "<br>";
						}
						errorMessage = errorMessage + error;
					}

					if (math.compareBigDecimal(iInitQTY, iInitQTY_X, Constants.INT_TYPE_QTY) != 0) {
						BigDecimal iInitQTY_dif = iInitQTY.subtract(iInitQTY_X).abs();

						String error = Constants.STR_ERROR_CHECK_INITQTY;
						error = error.replaceAll("acctBookName", Constants.STR_ACCTBOOKNAME_FUZHU);
						error = error.replaceAll("iYear", iYear + "");
						error = error.replaceAll("iMonth", iMonth + "");
						error = error.replace("cName", abMap.get("cName").toString());
						error = error.replace("cCode", abMap.get("cCode").toString());
						error = error.replaceAll("accountBookName", Constants.STR_ACCTBOOKNAME_WANGLAI);
						error = error + OutputFormatUtil.doFormat(iInitQTY_dif, "qty");

						if (errorMessage.length() > 0) {
							errorMessage = errorMessage + "<br>";
						}
						errorMessage = errorMessage + error;
					}

					// Removal leaves only assist accounts with no contact row for the check below.
					assistBookMap.remove(cAcctGUID);
				}
			}

			// Ini_IniCheckDetail
			if (Prefer.get(Constants.STR_PARAM_IsIniCheckDetail).equalsIgnoreCase("y")
					|| Prefer.get(Constants.STR_PARAM_IsIniCheckDetail).equalsIgnoreCase("true")) {
				// 往来核算标志为1且期初值不为0时，提示未录入往来账
				for (Map.Entry entry : assistBookMap.entrySet()) {
					Map m = (Map)entry.getValue();

					// Leftover assist rows are filtered by their iContact flag, under the same
					// preference gate as in checkZZAndWL.
					if (m.get("iContact").toString().equals("1")) {
						// 往来核算项
						BigDecimal iInitAMT_X = (BigDecimal)m.get("iInitAMT");
						BigDecimal iInitQTY_X = (BigDecimal)m.get("iInitQTY");

						if (iInitAMT_X.signum() == 0 && iInitQTY_X.signum() == 0) {
							continue;
						}

						String error = Constants.STR_ERROR_CHECK_NOTEXSIT;
						error = error.replaceAll("acctBookName", Constants.STR_ACCTBOOKNAME_FUZHU);
						error = error.replaceAll("iYear", iYear + "");
						error = error.replaceAll("iMonth", iMonth + "");
						error = error.replace("cName", m.get("cName").toString());
						error = error.replace("cCode", m.get("cCode").toString());
						error = error.replaceAll("accountBookName", Constants.STR_ACCTBOOKNAME_WANGLAI);

						if (errorMessage.length() > 0) {
							errorMessage = errorMessage + "<br>";
						}
						errorMessage = errorMessage + error;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}

		return errorMessage;
	}
}
