package com.meltavan.a6.finance.business.base.service;
import com.meltavan.platform.core.SqlPlugin;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Checks whether an account is still referenced by other records. Each check
 * returns "rtnflag" = "false" with "rtnmsg" naming the first referencing
 * record found, or "rtnflag" = "true" when nothing references it.
 */
public class DictManager extends SqlPlugin {

	/**
	 * Runs the checks in a fixed order and returns at the first hit, so "rtnmsg" names only the
	 * earliest referencing source. Reordering the checks changes which message a caller sees.
	 * "rtnflag" is the string "true" or "false", and "rtnmsg" is set only when the flag is
	 * "false".
	 */
	public HashMap checkUse_GL_Account_0(String id) {
		HashMap rtnMap = new HashMap();
		boolean ifUse = false;
		String sql_0 = "select iInitAMT_F,iYearDebitAMT_F,iYearCreditAMT_F,iDebitAMT_F,iCreditAMT_F,  iInitAMT,iYearDebitAMT,iYearCreditAMT,iDebitAMT,iCreditAMT  from GL_AccountBook where cAcctGUID=?";
		String sql_6 = "select cGUID from gl_voucherline where cAcctGUID=?";
		String sql_2 = "select cGUID from CA_BankStatement where cAccountGUID=?";
		String sql_3 = "select cGUID from GL_TransferVoucherLine where cAcctGUID=?";
		String sql_4 = "select cGUID from GL_MulColAcctBookSet where cAcctGUID=?";
		String sql_5 = "select cGUID from GL_Summary where cRelaAcct=?";
		String sql_7 = "select cGUID from CA_ChequeMgt where cAccountGUID=?";
		// Reads every voucher type without a filter. Matching against id happens in Java in the
		// loop further down.
		String sql_8 = "select cAcctLimit from gl_VoucherType";
		String sql_9 = "select cGUID from CA_CorpStatement where cAccountGUID=?";
		String sql_10 = "select cGUID from CA_InitBankBookPara where cAccountGUID=?";
		List tea_0 = this.getList(sql_0, new Object[] { id });
		// A GL_AccountBook row does not block the account by itself; only a row with at least one
		// nonzero amount does. Rows whose ten amounts are all zero or null fall through to the
		// remaining checks.
		ifUse = !tea_0.isEmpty();
		if (ifUse) {
			for (int i = 0; i < tea_0.size(); i++) {
				Map map = (Map) tea_0.get(i);
				// A null column becomes the string "null" through concatenation and is read as 0.
				// Any other value is parsed from its toString, so a non-numeric text value throws
				// NumberFormatException rather than counting as unused. Example: null gives 0,
				// "0.00" gives 0 and passes, "12.5" blocks.
				Double db_0 = (map.get("iInitAMT_F") + "").equalsIgnoreCase("null") ? 0 : (Double) Double.parseDouble(map.get("iInitAMT_F") + "");
				Double db_1 = (map.get("iYearDebitAMT_F") + "").equalsIgnoreCase("null") ? 0 : (Double) Double.parseDouble(map.get("iYearDebitAMT_F") + "");
				Double db_2 = (map.get("iYearCreditAMT_F") + "").equalsIgnoreCase("null") ? 0 : (Double) Double.parseDouble(map.get("iYearCreditAMT_F") + "");
				Double db_3 = (map.get("iDebitAMT_F") + "").equalsIgnoreCase("null") ? 0 : (Double) Double.parseDouble(map.get("iDebitAMT_F") + "");
				Double db_4 = (map.get("iCreditAMT_F") + "").equalsIgnoreCase("null") ? 0 : (Double) Double.parseDouble(map.get("iCreditAMT_F") + "");
				Double db_5 = (map.get("iInitAMT") + "").equalsIgnoreCase("null") ? 0 : (Double) Double.parseDouble(map.get("iInitAMT") + "");
				Double db_6 = (map.get("iYearDebitAMT") + "").equalsIgnoreCase("null") ? 0 : (Double) Double.parseDouble(map.get("iYearDebitAMT") + "");
				Double db_7 = (map.get("iYearCreditAMT") + "").equalsIgnoreCase("null") ? 0 : (Double) Double.parseDouble(map.get("iYearCreditAMT") + "");
				Double db_8 = (map.get("iDebitAMT") + "").equalsIgnoreCase("null") ? 0 : (Double) Double.parseDouble(map.get("iDebitAMT") + "");
				Double db_9 = (map.get("iCreditAMT") + "").equalsIgnoreCase("null") ? 0 : Double.parseDouble(map.get("iCreditAMT") + "");
				if (db_0 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "被科目总账引用");
					return rtnMap;
				}
				if (db_1 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "被科目总账引用");
					return rtnMap;
				}
				if (db_2 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "被科目总账引用");
					return rtnMap;
				}
				if (db_3 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "被科目总账引用");
					return rtnMap;
				}
				if (db_4 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "被科目总账引用");
					return rtnMap;
				}
				if (db_5 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "被科目总账引用");
					return rtnMap;
				}
				if (db_6 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "被科目总账引用");
					return rtnMap;
				}
				if (db_7 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "被科目总账引用");
					return rtnMap;
				}
				if (db_8 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "被科目总账引用");
					return rtnMap;
				}
				if (db_9 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "被科目总账引用");
					return rtnMap;
				}
			}
		}
		// Unlike the balance query, any gl_assistbook row counts as a reference, whatever its
		// amounts.
		String sql_1 = "select cGUID from gl_assistbook where cAcctGUID=?";
		List tea_1 = this.getList(sql_1, new Object[] { id });
		ifUse = !tea_1.isEmpty();
		if (ifUse) {
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", "被科目辅助项目总账引用");
			return rtnMap;
		}
		List tea_2 = this.getList(sql_2, new Object[] { id });
		ifUse = !tea_2.isEmpty();
		if (ifUse) {
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", "被银行账期初引用");
			return rtnMap;
		}
		List tea_3 = this.getList(sql_3, new Object[] { id });
		ifUse = !tea_3.isEmpty();
		if (ifUse) {
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", "被转账凭证引用");
			return rtnMap;
		}
		List tea_4 = this.getList(sql_4, new Object[] { id });
		ifUse = !tea_4.isEmpty();
		if (ifUse) {
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", "被多栏账定义引用");
			return rtnMap;
		}
		List tea_5 = this.getList(sql_5, new Object[] { id });
		ifUse = !tea_5.isEmpty();
		if (ifUse) {
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", "被常用摘要引用");
			return rtnMap;
		}
		List tea_6 = this.getList(sql_6, new Object[] { id });
		ifUse = !tea_6.isEmpty();
		if (ifUse) {
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", "被凭证引用");
			return rtnMap;
		}
		List tea_7 = this.getList(sql_7, new Object[] { id });
		ifUse = !tea_7.isEmpty();
		if (ifUse) {
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", "被支票登记簿引用");
			return rtnMap;
		}
		// cAcctLimit holds a comma-separated list of account ids
		List tea_8 = this.getList(sql_8);
		if (!tea_8.isEmpty()) {
			for (int i = 0; i < tea_8.size(); i++) {
				Map m = (Map) tea_8.get(i);
				// A null cAcctLimit turns into the single entry "null". Entries are compared
				// whole, ignoring case and without trimming. So "A1,B2" matches id "a1", but "A1,
				// B2" does not match "B2".
				String[] accArr = (m.get("cAcctLimit") + "").split(",");
				for (int j = 0; j < accArr.length; j++) {
					ifUse = accArr[j].equalsIgnoreCase(id);
					if (ifUse) {
						rtnMap.put("rtnflag", "false");
						rtnMap.put("rtnmsg", "被凭证类别引用");
						return rtnMap;
					}
				}
			}
		}
		List tea_9 = this.getList(sql_9, new Object[] { id });
		ifUse = !tea_9.isEmpty();
		if (ifUse) {
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", "被单位日记账引用");
			return rtnMap;
		}
		List tea_10 = this.getList(sql_10, new Object[] { id });
		ifUse = !tea_10.isEmpty();
		if (ifUse) {
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", "被期初银行账参数引用");
			return rtnMap;
		}
		rtnMap.put("rtnflag", "true");
		return rtnMap;
	}

	/**
	 * Checks a narrower set than checkUse_GL_Account_0: ledger balances, voucher lines,
	 * CA_InitBankBookPara and CM_BankLine only. An account that passes here may still be
	 * referenced elsewhere.
	 */
	public HashMap checkUse_GL_Account_1(String id) {

		HashMap rtnMap = new HashMap();
		boolean ifUse = false;
		String sql = "select iInitAMT_F,iYearDebitAMT_F,iYearCreditAMT_F,iDebitAMT_F,iCreditAMT_F,  iInitAMT,iYearDebitAMT,iYearCreditAMT,iDebitAMT,iCreditAMT from GL_AccountBook where cAcctGUID=?";
		String sql_1 = "select cGUID from gl_voucherline where cAcctGUID=?";
		String sql_10 = "select cGUID from CA_InitBankBookPara where cAccountGUID=?";
		List tea = this.getList(sql, new Object[] { id });
		ifUse = !tea.isEmpty();
		if (ifUse) {
			for (int i = 0; i < tea.size(); i++) {
				Map map = (Map) tea.get(i);
				Double db_0 = (map.get("iInitAMT_F") + "").equalsIgnoreCase("null") ? 0 : (Double) Double.parseDouble(map.get("iInitAMT_F") + "");
				Double db_1 = (map.get("iYearDebitAMT_F") + "").equalsIgnoreCase("null") ? 0 : (Double) Double.parseDouble(map.get("iYearDebitAMT_F") + "");
				Double db_2 = (map.get("iYearCreditAMT_F") + "").equalsIgnoreCase("null") ? 0 : (Double) Double.parseDouble(map.get("iYearCreditAMT_F") + "");
				Double db_3 = (map.get("iDebitAMT_F") + "").equalsIgnoreCase("null") ? 0 : (Double) Double.parseDouble(map.get("iDebitAMT_F") + "");
				Double db_4 = (map.get("iCreditAMT_F") + "").equalsIgnoreCase("null") ? 0 : (Double) Double.parseDouble(map.get("iCreditAMT_F") + "");
				// All five _F amounts are tested before the other five are parsed, so a nonzero _F
				// amount returns without reading the rest of the row.
				if (db_0 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "被科目总账引用");
					return rtnMap;
				}
				if (db_1 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "被科目总账引用");
					return rtnMap;
				}
				if (db_2 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "被科目总账引用");
					return rtnMap;
				}
				if (db_3 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "被科目总账引用");
					return rtnMap;
				}
				if (db_4 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "被科目总账引用");
					return rtnMap;
				}
				Double db_5 = (map.get("iInitAMT") + "").equalsIgnoreCase("null") ? 0 : (Double) Double.parseDouble(map.get("iInitAMT") + "");
				Double db_6 = (map.get("iYearDebitAMT") + "").equalsIgnoreCase("null") ? 0 : (Double) Double.parseDouble(map.get("iYearDebitAMT") + "");
				Double db_7 = (map.get("iYearCreditAMT") + "").equalsIgnoreCase("null") ? 0 : (Double) Double.parseDouble(map.get("iYearCreditAMT") + "");
				Double db_8 = (map.get("iDebitAMT") + "").equalsIgnoreCase("null") ? 0 : (Double) Double.parseDouble(map.get("iDebitAMT") + "");
				Double db_9 = (map.get("iCreditAMT") + "").equalsIgnoreCase("null") ? 0 : Double.parseDouble(map.get("iCreditAMT") + "");
				if (db_5 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "被科目总账引用");
					return rtnMap;
				}
				if (db_6 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "被科目总账引用");
					return rtnMap;
				}
				if (db_7 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "被科目总账引用");
					return rtnMap;
				}
				if (db_8 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "被科目总账引用");
					return rtnMap;
				}
				if (db_9 != 0) {
					rtnMap.put("rtnflag", "false");
					rtnMap.put("rtnmsg", "被科目总账引用");
					return rtnMap;
				}
			}
		}
		List tea_1 = this.getList(sql_1, new Object[] { id });
		ifUse = !tea_1.isEmpty();
		if (ifUse) {
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", "被凭证引用");
			return rtnMap;
		}
		List tea_10 = this.getList(sql_10, new Object[] { id });
		ifUse = !tea_10.isEmpty();
		if (ifUse) {
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", "被银行账期初参数引用");
			return rtnMap;
		}
		String sql_11 = "select cGUID from CM_BankLine where cAcctGUID=?";
		List tea_11 = this.getList(sql_11, new Object[] { id });
		ifUse = !tea_11.isEmpty();
		if (ifUse) {
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", "被银行账号引用");
			return rtnMap;
		}
		rtnMap.put("rtnflag", "true");
		return rtnMap;

	}

	/**
	 * Looks only at the CA_ tables and CM_BankLine. No ledger balance or voucher check is made
	 * here, so a "true" result says nothing about GL usage.
	 */
	public HashMap checkUse_GL_Account_2(String id) {

		HashMap rtnMap = new HashMap();
		boolean ifUse = false;
		String sql_1 = "select cGUID from CA_BankStatement where cAccountGUID=?";
		String sql_2 = "select cGUID from CA_ChequeMgt where cAccountGUID=?";
		String sql_3 = "select cGUID from CA_CorpStatement where cAccountGUID=?";
		String sql_4 = "select cGUID from CA_InitBankBookPara where cAccountGUID=?";
		StringBuffer sql_5 = new StringBuffer();
		sql_5.append("select cGUID from CM_BankLine where cAcctGUID=?");
		List tea_1 = this.getList(sql_1, new Object[] { id });
		ifUse = !tea_1.isEmpty();
		if (ifUse) {
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", "被银行账期初引用");
			return rtnMap;
		}
		// CA_ChequeMgt and CM_BankLine hits return the same message, so a caller cannot tell them
		// apart from "rtnmsg".
		List tea_2 = this.getList(sql_2, new Object[] { id });
		ifUse = !tea_2.isEmpty();
		if (ifUse) {
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", "被银行账号引用");
			return rtnMap;
		}
		List tea_3 = this.getList(sql_3, new Object[] { id });
		ifUse = !tea_3.isEmpty();
		if (ifUse) {
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", "被单位日记账引用");
			return rtnMap;
		}
		List tea_4 = this.getList(sql_4, new Object[] { id });
		ifUse = !tea_4.isEmpty();
		if (ifUse) {
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", "被银行账期初参数引用");
			return rtnMap;
		}
		List tea_5 = this.getList(sql_5.toString(), new Object[] { id });
		ifUse = !tea_5.isEmpty();
		if (ifUse) {
			rtnMap.put("rtnflag", "false");
			rtnMap.put("rtnmsg", "被银行账号引用");
			return rtnMap;
		}
		rtnMap.put("rtnflag", "true");
		return rtnMap;
	}

}
