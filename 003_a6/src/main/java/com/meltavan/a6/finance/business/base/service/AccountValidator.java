/*
 * Validates account (科目) records and reports where an account is already referenced. Format checks
 * (a regex plus CommonValidator) and duplicate lookups feed checkAccount, which ends with
 * checkBusinessRules for code length and parent currency. The checkAccountUsed family runs named
 * DbSvr queries and appends a bracketed tag for each hit, so an empty string means nothing was
 * found. checkAcctItem combines the flag rules for auxiliary items with those usage probes, then
 * throws BusinessException, returns a confirmation text, or returns "".
 * checkVoucherInPeriodAndOther walks the subtree under an account and reports its result in a map
 * instead of throwing.
 */
package com.meltavan.a6.finance.business.base.service;

import com.meltavan.a6.finance.business.base.util.BaseUtil;
import com.meltavan.aos.account.util.AccountsUtil;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.ObjectUtils;

/**
 * 科目校验的基础类
 */
public class AccountValidator {

	/**
	 * 检查cCode是否符合规范(0-9和字母)
	 * @param cCode
	 */
	public static void checkAcctCode(String cCode) {
		// matches() needs the whole string to fit the pattern, so "A1b2" passes while "A-1" or ""
		// fails, because + needs at least one character. CommonValidator.isValid is consulted only
		// after the pattern passes, and either failure raises the same BusinessException.
		Pattern p = Pattern.compile("[0-9a-zA-Z]+");
		Matcher m = p.matcher(cCode);
		boolean isvalid = m.matches();
		if (isvalid) {
			isvalid = CommonValidator.isValid(cCode);
		}
		if (!isvalid) {
			throw new BusinessException("科目编码只能是数字或字母。");
		}
	}

	/**
	 * 检查cName是否符合规范
	 * @param cName
	 */
	public static void checkAcctName(String cName) {
		// Accepted characters are ASCII letters and digits, the punctuation | - / _ . ( ) # $ % *
		// + ! [ ], whitespace, and any character above \xff such as Chinese text. For example,
		// "现金-A(1)" passes, but "a&b" or "a,b" fails because & and the comma are not listed. An
		// empty name fails the + quantifier.
		Pattern p = Pattern.compile("(([a-zA-Z0-9\\|\\-/_.\\(\\)#$%*+!\\[\\]])|([^\\x00-\\xff])|([\\s]))+");
		Matcher m = p.matcher(cName);
		boolean isvalid = m.matches();
		if (isvalid) {
			isvalid = CommonValidator.isValid(cName);
		}
		if (!isvalid) {
			throw new BusinessException("科目名称中的字符不符合规范。");
		}
	}
	
	public static void main(String[] args) {
		checkAcctName("1adfA!#+-_爱好[]()A12d3");
	}

	/**
	 * 检查重复，科目编码重复，科目名称重复
	 * @param db
	 * @param cFullCode 科目全编码
	 * @param cFullName 科目全名称
	 * @param cGUID 当前科目的pk
	 */
	public static void checkRepaet(DbSvr db, String cFullCode, String cFullName, String cGUID) {
		// A null id means no account has this full code. An id equal to cGUID is the record being
		// edited, so an unchanged account does not collide with its own row. The name lookup below
		// follows the same rule.
		String id = db.queryIdForString("account_search.guerycGUIDbyCode", cFullCode);
		if (id != null && !id.equals(cGUID)) {
			throw new BusinessException("科目编码不允许重复。");
		}
		id = db.queryIdForString("account_search.guerycGUIDbyName", cFullName);
		if (id != null && !id.equals(cGUID)) {
			throw new BusinessException("科目名称不允许重复。");
		}
	}

	public static void checkAccount(DbSvr db, Map acctMap) {
		// Emptiness is checked for cCode first and cName second, so a record missing both reports
		// only the code message. A key that is present with a null value must not occur, because
		// toString is called on it.
		if (acctMap.containsKey("cCode") && acctMap.get("cCode").toString().length() != 0) {
			if (acctMap.containsKey("cName") && acctMap.get("cName").toString().length() != 0) {
				checkAcctCode(acctMap.get("cCode").toString());
				checkAcctName(acctMap.get("cName").toString());
				// The short code is checked through its own named query before checkRepaet tests
				// the full code and full name. cGUID, cFullCode and cFullName must all be present
				// and non-null, since toString is called on each.
				String id = db.queryIdForString("account_search.checkCodeRepaet", acctMap.get("cCode").toString());
				if (id != null && !id.equals(acctMap.get("cGUID").toString())) {
					throw new BusinessException("科目编码不允许重复。");
				}
				checkRepaet(db, acctMap.get("cFullCode").toString(), acctMap.get("cFullName").toString(), acctMap
						.get("cGUID").toString());
				// Business rules run last, only after every format and duplicate check has passed.
				checkBusinessRules(db, acctMap);
			} else {
				throw new BusinessException("科目名称不能为空。");
			}
		} else {
			throw new BusinessException("科目编码不能为空。");
		}
	}

	/**
	 * 检查科目编码是否以上级科目编码开头
	 * @param conn
	 * @param cParentId 上级科目pk
	 * @param cCode 科目code
	 */
	public static void checkCode(DbSvr conn, String cParentId, String cCode) {
		String sql = "select cCode from GL_Account where cGUID=?";
		// If the parent id finds no row, no prefix rule is applied and the method returns quietly;
		// otherwise only the first row's cCode is used.
		List<Map> list = conn.getListResult(sql, cParentId);
		if (list != null && !list.isEmpty()) {
			// ObjectUtils.toString turns a null parent code into "", which every code starts with.
			// Example: parent code 1001 accepts 100101 and rejects 1102.
			String cParentcode = ObjectUtils.toString(list.get(0).get("cCode"));
			if (!cCode.startsWith(cParentcode)) {
				throw new BusinessException("上级编码:" + cParentcode + ",新增代码必须以" + cParentcode + "开始!");
			}
		}
	}

	/**
	 * 检查业务规则
	 * @param db
	 * @param acctMap 科目数据
	 */
	public static void checkBusinessRules(DbSvr db, Map acctMap) {
		// 检查code的长度
		String cParentID = acctMap.get("cParentID").toString();
		// A cParentID equal to "000000" takes the first-level branch, which compares against
		// getCodeLength(1); a result of -1 disables the length check. Example: with 4 returned,
		// code 1001 passes and 10011 throws.
		if (cParentID.equals("000000")) {
			int i = new CodeLengthService().getCodeLength(1);
			if (i != -1 && acctMap.get("cCode").toString().length() != i) {
				throw new BusinessException("第一级科目代码长度必须为" + i);
			}
		} else {
			// iLevel must be a numeric string, or Integer.valueOf throws NumberFormatException
			// before any rule is checked.
			int iLevle = Integer.valueOf(acctMap.get("iLevel").toString());
			int codeRealLength = new CodeLengthService().getCodeRealLength(iLevle);
			if (acctMap.get("cCode").toString().length() != codeRealLength) {
				// A length mismatch is tolerated only when getCodeRealLength returns 49; any other
				// mismatch throws. Example: at level 2 with a real length of 6, code 1001011 is
				// rejected.
				if (codeRealLength != 49) 
					throw new BusinessException("第" + iLevle + "级科目代码长度必须为" + codeRealLength);
			}
			// When the parent's currency GUID is non-null, it must equal cCurGUID under
			// String.equals, so a child with a null or different cCurGUID is rejected. A parent
			// with no currency puts no constraint on the child.
			String fatherCurGUID = new AccountService().getAcctCur(cParentID); 
			if (fatherCurGUID != null && !fatherCurGUID.equals(acctMap.get("cCurGUID"))) {
				throw new BusinessException("上级科目为外币核算，下级科目也必须为相同外币核算");
			}
		}
	}

	/**
	 * 检查科目在其他地方的使用
	 * @param db
	 * @param cGUID 科目pk
	 * @return 如果科目没有使用，则返回空字符串("")
	 */
	public static String checkAccountUsed(DbSvr db, String cGUID) {
		// Tags are appended in a fixed order, and each probe contributes either its tag or "". For
		// example, an account found in vouchers and bank accounts yields "【凭证】【银行账号】". The
		// assist-book, current-period voucher and cash-journal probes are not part of this
		// aggregate.
		StringBuffer msg = new StringBuffer(200);
		msg.append(checkAccountUsed_AccountBook(db, cGUID));
		msg.append(checkAccountUsed_VoucherType(db, cGUID));
		msg.append(checkAccountUsed_Voucher(db, cGUID));
		msg.append(checkAccountUsed_BankInit(db, cGUID));
		msg.append(checkAccountUsed_BankLine(db, cGUID));// 是否被银行账号引用
		msg.append(checkOArefer(db, cGUID));
		msg.append(checkAccountUsed_Other(db, cGUID));
		return msg.toString();

	}


	/**
	 * 检查父科目是否有外币设置
	 * @param db
	 * @param cGUID 父科目guid
	 * @return 如果返回true,则说明父科目有外币核算设置
	 */
	@SuppressWarnings("unchecked")
	public static boolean checkParentHasCur(DbSvr db, String cGUID) {
		boolean b = false;
		// Returns true exactly when the named query yields at least one row for the parent GUID.
		if (db.queryIdHasResult("account_search.queryParentHasCur", cGUID)) {
			b= true;
		}
		return b;
	}

	/**
	 * 检查数量科目
	 * @param db
	 * @param cGUID 父科目guid
	 * @return 如果返回true,则说明父科目有数量核算设置
	 */
	@SuppressWarnings("unchecked")
	public static boolean checkParentHasUOM(DbSvr db, String cGUID) {
		boolean b = false;
		if
		(db.queryIdHasResult("account_search.queryParentHasUOM", cGUID)) {
			b = true;
		}
		return b;
	}

	/**
	 * 检查会计账簿
	 * @param db
	 * @param cGUID
	 * @return
	 */
	public static String checkAccountUsed_AccountBook(DbSvr db, String cGUID) {
		// Each probe of this shape reduces a named count query to a tag. A count above zero
		// returns the bracketed label and zero returns "", so callers test usage with length() >
		// 0, as checkAcctItem does.
		Number count=db.queryIdForNumber("account_search.queryAccountBookCount_noZero", cGUID);
		if (count.intValue() > 0) {
			return "【总账】";
		}
		return "";
	}

	/**
	 * 检查凭证字
	 * @param db
	 * @param cGUID
	 * @return
	 */
	public static String checkAccountUsed_VoucherType(DbSvr db, String cGUID) {
		Number count=db.queryIdForNumber("account_search.queryVoucherType", cGUID);
		if (count.intValue() > 0) {
			return "【凭证字】";
		}
		return "";
	}

	/**
	 * 检查应收付款单
	 * @param db
	 * @param cGUID
	 * @return
	 */
	public static String checkAPVoucherUsed(DbSvr db, String cGUID) {
		// Unlike the count probes, this one wraps whatever text the query returns in brackets; a
		// null or empty result yields "".
		String msg = db.queryIdForString("account_search.queryApVoucher", cGUID);
		if (msg != null && msg.length() > 0) {
			return "【" + msg + "】";
		}
		return "";
	}

	/**
	 * 检查辅助账
	 * @param db
	 * @param cGUID
	 * @return
	 */
	public static String checkAccountUsed_AssistBook(DbSvr db, String cGUID) {
		// Not included in checkAccountUsed. checkAcctItem calls it to learn whether the account
		// has assist-book data.
		Number count=db.queryIdForNumber("account_search.queryAssistBookCount", cGUID);
		if (count.intValue() > 0) {
			return "【辅助账】";
		}
		return "";
	}

	/**
	 * 检查凭证
	 * @param db
	 * @param cGUID
	 * @return
	 */
	public static String checkAccountUsed_Voucher(DbSvr db, String cGUID) {
		Number count=db.queryIdForNumber("account_search.queryVLCount", cGUID);
		if (count.intValue() > 0) {
			return "【凭证】";
		}
		return "";
	}

	/**
	 * 检查当前期间凭证
	 * @param db
	 * @param cGUID
	 * @return
	 */
	public static String checkAccountUsed_NowVoucher(DbSvr db, String cGUID) {
		// checkAcctItem uses a hit here to forbid any item change when the ledger is terminated
		// and the account already had items.
		Number count=db.queryIdForNumber("account_search.queryNVLCount", cGUID);
		if (count.intValue() > 0) {
			return "【当前期间凭证】";
		}
		return "";
	}
	
	/**
	 * 检查科目是否在银行期初使用
	 * @param db
	 * @param cGUID
	 * @return
	 */
	public static String checkAccountUsed_BankInit(DbSvr db, String cGUID) {
		Number count=db.queryIdForNumber("account_search.queryBankBookCount", cGUID);
		if (count.intValue() > 0) {
			return "【银行账期初】";
		}
		return "";
	}

	/**
	 * 检查科目是否在银行账号中使用
	 * @param db
	 * @param cGUID 
	 * @return
	 */
	public static String checkAccountUsed_BankLine(DbSvr db, String cGUID) {
		Number count=db.queryIdForNumber("account_search.queryBankLineCount", cGUID);
		if (count.intValue() > 0) {
			return "【银行账号】";
		}
		return "";
	}

	/**
	 * 检查是否在现金日记账或单位日记账中使用
	 * @param db
	 * @param cGUID
	 * @return
	 */
	public static boolean checkAccountUsed_Cash(DbSvr db, String cGUID) {
		// Uses direct SQL rather than a named query and returns on the first positive count, so
		// the corporate journal is queried only when the cash journal has no rows.
		Number cashCount=db.getNumberResult("select count(*) from ca_cashstatement where cAccountGUID=?",cGUID);
		if (cashCount.intValue() > 0) {
			return true;
		}
		Number corpCount=db.getNumberResult("select count(*) from ca_corpstatement where cAccountGUID=?",cGUID);
		if (corpCount.intValue() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * 检查OA数据
	 * @param db
	 * @param cGUID
	 * @return
	 */
	public static String checkOArefer(DbSvr db, String cGUID) {
		StringBuffer msg = new StringBuffer(200);
		// Tags can repeat. 【接口设置】 is appended once for each of the three interface queries that
		// hits, and 【报销申请】 once for each of the two expense queries, so the result may read
		// "【接口设置】【接口设置】".
		Number count=db.queryIdForNumber("account_search.queryOA_InterfaceLoanSet", cGUID);
		if (count.intValue() > 0) {
			msg.append("【接口设置】");
		}
		count=db.queryIdForNumber("account_search.queryOA_InterfaceExpenseSet", cGUID);
		if (count.intValue() > 0) {
			msg.append("【接口设置】");
		}
		count=db.queryIdForNumber("account_search.queryOA_InterfaceSettleSet", cGUID);
		if (count.intValue() > 0) {
			msg.append("【接口设置】");
		}
		count=db.queryIdForNumber("account_search.queryOA_LoanBill", cGUID,cGUID);
		if (count.intValue() > 0) {
			msg.append("【借款申请】");
		}
		count=db.queryIdForNumber("account_search.queryOA_ExpenseAccountBill", cGUID);
		if (count.intValue() > 0) {
			msg.append("【报销申请】");
		}
		count=db.queryIdForNumber("account_search.queryOA_ExpenseAccLine", cGUID);
		if (count.intValue() > 0) {
			msg.append("【报销申请】");
		}
		count=db.queryIdForNumber("account_search.queryOA_ReturnBill", cGUID,cGUID);
		if (count.intValue() > 0) {
			msg.append("【还款申请】");
		}
		return msg.toString();
	}

	/**
	 * 检查科目是否在其他地方使用
	 * @param db
	 * @param cGUID
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static String checkAccountUsed_Other(DbSvr db, String cGUID) {
		StringBuffer msg = new StringBuffer(200);
		// ObjectUtils.toString maps a missing cwebversion to "", which does not start with "A6",
		// so the A3-suffixed query variants are used when the version is absent.
		String versionCode=ObjectUtils.toString(AccountsUtil.getSysVertion().get("cwebversion"));
		Number count;
		if(versionCode.startsWith("A6"))
			count=db.queryIdForNumber("account_search.queryMaterialAccountCount", cGUID);
		else count=db.queryIdForNumber("account_search.queryMaterialAccountCountA3", cGUID);
		if (count.intValue() > 0) {
			msg.append("【物品科目】");
		}
		if(versionCode.startsWith("A6"))
			count=db.queryIdForNumber("account_search.queryOppositeAccountCount", cGUID,cGUID);
		else count=db.queryIdForNumber("account_search.queryOppositeAccountCountA3", cGUID,cGUID);
		if (count.intValue() > 0) {
			msg.append("【对方科目】");
		}
		// From here on, the same query serves both versions, except for the item-setting lines and
		// the budget probe.
		count=db.queryIdForNumber("account_search.queryATAccountCount", cGUID,cGUID);
		if (count.intValue() > 0) {
			msg.append("【分摊类型科目】");
		}
		count=db.queryIdForNumber("account_search.queryAllocationDataCount", cGUID,cGUID);
		if (count.intValue() > 0) {
			msg.append("【工资分摊数据】");
		}
		count=db.queryIdForNumber("account_search.queryCAlterModeCount", cGUID);
		if (count.intValue() > 0) {
			msg.append("【变动方式】");
		}
		count=db.queryIdForNumber("account_search.queryCardDeptCount", cGUID);
		if (count.intValue() > 0) {
			msg.append("【卡片部门】");
		}
		count=db.queryIdForNumber("account_search.queryCardFundAcctCount", cGUID);
		if (count.intValue() > 0) {
			msg.append("【卡片修购基金科目】");
		}
		count=db.queryIdForNumber("account_search.queryDeprLineDeptCount", cGUID);
		if (count.intValue() > 0) {
			msg.append("【折旧费用部门分配】");
		}
		count=db.queryIdForNumber("account_search.queryDeptAcctCount", cGUID);
		if (count.intValue() > 0) {
			msg.append("【部门折旧费用科目】");
		}
		count=db.queryIdForNumber("account_search.queryCheckAcctCount", cGUID,cGUID,cGUID);
		if (count.intValue() > 0) {
			msg.append("【对账科目设置】");
		}
		count=db.queryIdForNumber("account_search.queryCardsCount", cGUID,cGUID,cGUID,cGUID);
		if (count.intValue() > 0) {
			msg.append("【卡片】");
		}
		count=db.queryIdForNumber("account_search.queryCardTypeCount", cGUID,cGUID,cGUID,cGUID,cGUID,cGUID);
		if (count.intValue() > 0) {
			msg.append("【卡片类别】");
		}
		count=db.queryIdForNumber("account_search.queryAPAccountCount", cGUID);
		if (count.intValue() > 0) {
			msg.append("【应收(付)总账】");
		}
		count=db.queryIdForNumber("account_search.queryAPPaymentCount", cGUID);
		if (count.intValue() > 0) {
			msg.append("【收(付)款单】");
		}
		count=db.queryIdForNumber("account_search.queryAPDetailAccountCount", cGUID);
		if (count.intValue() > 0) {
			msg.append("【应收(付)明细账】");
		}
		count=db.queryIdForNumber("account_search.queryAPVoucherCount", cGUID,cGUID);
		if (count.intValue() > 0) {
			msg.append("【其他应收(付)单】");
		}
		// The A6 and A3 variants take different numbers of cGUID arguments, each passed
		// positionally to its own named query.
		if(versionCode.startsWith("A6"))
			count=db.queryIdForNumber("account_search.queryAPAcctSetLineCount", cGUID,cGUID,cGUID,
				cGUID,cGUID,cGUID,cGUID,cGUID,cGUID,cGUID,cGUID,cGUID,cGUID,cGUID,cGUID,cGUID);
		else count=db.queryIdForNumber("account_search.queryAPAcctSetLineCountA3", cGUID,cGUID,
			cGUID,cGUID,cGUID,cGUID,cGUID,cGUID,cGUID,cGUID,cGUID,cGUID,cGUID,cGUID,cGUID,cGUID,cGUID);
		if (count.intValue() > 0) {
			msg.append("【科目设置】");
		}
		count=db.queryIdForNumber("account_search.queryCABankBalanceCount", cGUID);
		if (count.intValue() > 0) {
			msg.append("【银行存款总账】");
		}
		count=db.queryIdForNumber("account_search.queryCABankCheckParaCount", cGUID);
		if (count.intValue() > 0) {
			msg.append("【银行对账设置】");
		}
		count=db.queryIdForNumber("account_search.queryCABankStatementCount", cGUID);
		if (count.intValue() > 0) {
			msg.append("【银行对账单】");
		}
		count=db.queryIdForNumber("account_search.queryCACashBalanceCount", cGUID);
		if (count.intValue() > 0) {
			msg.append("【现金总账】");
		}
		count=db.queryIdForNumber("account_search.queryCAChequeMgtCount", cGUID);
		if (count.intValue() > 0) {
			msg.append("【支票管理】");
		}
		count=db.queryIdForNumber("account_search.queryCACorpStatementCount", cGUID);
		if (count.intValue() > 0) {
			msg.append("【单位日记账】");
		}
		count=db.queryIdForNumber("account_search.queryCAInitBankBookParaCount", cGUID);
		if (count.intValue() > 0) {
			msg.append("【期初银行账参数设置】");
		}
		count=db.queryIdForNumber("account_search.queryCACashStatementCount", cGUID,cGUID);
		if (count.intValue() > 0) {
			msg.append("【现金日记账】");
		}
		// Re-reads cwebversion; only a version starting with "A6" runs the budget probe, and a
		// missing value skips it.
		String version=ObjectUtils.toString(AccountsUtil.getSysVertion().get("cwebversion"));
		if(version.startsWith("A6")){
			count=db.queryIdForNumber("account_search.queryBMBudgetItem", cGUID);
			if (count.intValue() > 0) {
				msg.append("【预算】");
			}
		}
		count=db.queryIdForNumber("account_search.queryTXAccount", cGUID);
		if (count.intValue() > 0) {
			msg.append("【涉税科目】");
		}
		count=db.queryIdForNumber("account_search.queryPUInvoice", cGUID);
		if (count.intValue() > 0) {
			msg.append("【采购发票】");
		}
		return msg.toString();
	}

	/**
	 * 检查科目是否被gl_voucherline表中使用（cDeptGUID... cAccItemGUID10）
	 * @param db
	 * @param id
	 * @return
	 */
	public static String checkUse_GL_AcctItem_1(DbSvr db,String id) {
		// The six checkUse_GL_AcctItem_n methods select the same sixteen item columns from
		// different tables and delegate to checkUse_GL_AcctItemOne. The last three filter on
		// cAccountGUID instead of cAcctGUID.
		String sql_1 = "select cDeptGUID,cCustGUID,cSupGUID,cEmpGUID,cMateGUID,cStorGUID,"
						+ "cAccItemGUID1,cAccItemGUID2,cAccItemGUID3,cAccItemGUID4,cAccItemGUID5,"
						+ "cAccItemGUID6,cAccItemGUID7,cAccItemGUID8,cAccItemGUID9,cAccItemGUID10"
						+ " from gl_voucherline where cAcctGUID=?";
		return checkUse_GL_AcctItemOne(db.getListResult(sql_1, id));
	}
	
	/**
	 * 检查科目是否被GL_TransferVoucherLine表中使用（cDeptGUID... cAccItemGUID10）
	 * @param db
	 * @param id
	 * @return
	 */
	public static String checkUse_GL_AcctItem_2(DbSvr db,String id) {
		String sql_2 = "select cDeptGUID,cCustGUID,cSupGUID,cEmpGUID,cMateGUID,cStorGUID,"
						+ "cAccItemGUID1,cAccItemGUID2,cAccItemGUID3,cAccItemGUID4,cAccItemGUID5,"
						+ "cAccItemGUID6,cAccItemGUID7,cAccItemGUID8,cAccItemGUID9,cAccItemGUID10"
						+ " from GL_TransferVoucherLine where cAcctGUID=?";
		return checkUse_GL_AcctItemOne(db.getListResult(sql_2, id));
	}
	
	/**
	 * 检查科目是否被GL_AcctCheckInit 表中使用（cDeptGUID... cAccItemGUID10）
	 * @param db
	 * @param id
	 * @return
	 */
	public static String checkUse_GL_AcctItem_3(DbSvr db,String id) {
		String sql_3 = "select cDeptGUID,cCustGUID,cSupGUID,cEmpGUID,cMateGUID,cStorGUID,"
						+ "cAccItemGUID1,cAccItemGUID2,cAccItemGUID3,cAccItemGUID4,cAccItemGUID5,"
						+ "cAccItemGUID6,cAccItemGUID7,cAccItemGUID8,cAccItemGUID9,cAccItemGUID10"
						+ " from GL_AcctCheckInit where cAcctGUID=?";
		return checkUse_GL_AcctItemOne(db.getListResult(sql_3, id));
	}
	
	/**
	 * 检查科目是否被BM_AcctItemBudget表中使用（cDeptGUID... cAccItemGUID10）
	 * @param db
	 * @param id
	 * @return
	 */
	public static String checkUse_GL_AcctItem_4(DbSvr db,String id) {
		String sql_4 = "select cDeptGUID,cCustGUID,cSupGUID,cEmpGUID,cMateGUID,cStorGUID,"
						+ "cAccItemGUID1,cAccItemGUID2,cAccItemGUID3,cAccItemGUID4,cAccItemGUID5,"
						+ "cAccItemGUID6,cAccItemGUID7,cAccItemGUID8,cAccItemGUID9,cAccItemGUID10"
						+ " from BM_AcctItemBudget where cAccountGUID=?";
		return checkUse_GL_AcctItemOne(db.getListResult(sql_4, id));
	}
	
	/**
	 * 检查科目是否被BM_AcctItemBudgetControl表中使用（cDeptGUID... cAccItemGUID10）
	 * @param db
	 * @param id
	 * @return
	 */
	public static String checkUse_GL_AcctItem_5(DbSvr db,String id) {
		String sql_5 = "select cDeptGUID,cCustGUID,cSupGUID,cEmpGUID,cMateGUID,cStorGUID,"
						+ "cAccItemGUID1,cAccItemGUID2,cAccItemGUID3,cAccItemGUID4,cAccItemGUID5,"
						+ "cAccItemGUID6,cAccItemGUID7,cAccItemGUID8,cAccItemGUID9,cAccItemGUID10"
						+ " from BM_AcctItemBudgetControl where cAccountGUID=?";
		return checkUse_GL_AcctItemOne(db.getListResult(sql_5, id));
	}
	
	/**
	 * 检查科目是否被BM_AdjBudget表中使用（cDeptGUID... cAccItemGUID10）
	 * @param db
	 * @param id
	 * @return
	 */
	public static String checkUse_GL_AcctItem_6(DbSvr db,String id) {
		String sql_6 = "select cDeptGUID,cCustGUID,cSupGUID,cEmpGUID,cMateGUID,cStorGUID,"
						+ "cAccItemGUID1,cAccItemGUID2,cAccItemGUID3,cAccItemGUID4,cAccItemGUID5,"
						+ "cAccItemGUID6,cAccItemGUID7,cAccItemGUID8,cAccItemGUID9,cAccItemGUID10"
						+ " from BM_AdjBudget where cAccountGUID=?";
		return checkUse_GL_AcctItemOne(db.getListResult(sql_6, id));
	}
	

	/**
	 * 判断记录中是否有任一辅助核算项有值
	 * @param list
	 * @return 有则返回"true"，否则返回"false"
	 */
	public static String checkUse_GL_AcctItemOne(List list) {
		String ret = "false";
		// Returns the string "false", not a boolean, for a blank list; callers compare the result
		// with "true".equalsIgnoreCase.
		if (BaseUtil.isBlank(list)) {
			return ret;
		} else {
			for (int i = 0; i < list.size(); i++) {
				
				Map m = (Map) list.get(i);
				// A column counts as set when value+"" is not "null" (ignoring case). So a SQL
				// null or a missing key is unset, an empty string counts as set, and a stored
				// literal "null" counts as unset. The first set column in any row returns "true"
				// at once.
				ret=(m.get("cDeptGUID")+"").equalsIgnoreCase("null")?"false":"true";
				if(ret.equals("true")){
					return ret;
				}
				ret=(m.get("cCustGUID")+"").equalsIgnoreCase("null")?"false":"true";
				if(ret.equals("true")){
					return ret;
				}
				ret=(m.get("cSupGUID")+"").equalsIgnoreCase("null")?"false":"true";
				if(ret.equals("true")){
					return ret;
				}
				ret=(m.get("cEmpGUID")+"").equalsIgnoreCase("null")?"false":"true";
				if(ret.equals("true")){
					return ret;
				}
				ret=(m.get("cMateGUID")+"").equalsIgnoreCase("null")?"false":"true";
				if(ret.equals("true")){
					return ret;
				}
				ret=(m.get("cStorGUID")+"").equalsIgnoreCase("null")?"false":"true";
				if(ret.equals("true")){
					return ret;
				}
				// j runs from 1 to 10, covering cAccItemGUID1 through cAccItemGUID10. If no row
				// has any set column, the last assignment leaves "false".
				for (int j = 1; j < 11; j++) {
					String tem = "cAccItemGUID" + j;
					ret = (m.get(tem)+"").equalsIgnoreCase("null") ? "false" : "true";
					if(ret.equals("true")){
						return ret;
					}
				}
			}
			return ret;
		}
	}
	
	
	/**
	 * 检查辅助核算项设置的合理性
	 * @param db
	 * @param bus
	 */
	public static void checkAcctItem(DbSvr db, DataMsgBus bus) {
		String oldItems = "";
		String newItems = ""; // 该科目的新辅助核算项汇总(用";"分割)
		String msg = "";
		String cGUID = bus.getString("cGUID");
		// equalsIgnoreCase is called on the literal, so a missing flag reads as false instead of
		// throwing.
		boolean iContact = "true".equalsIgnoreCase(bus.getString("iContact"));
		boolean iAcctItem = "true".equalsIgnoreCase(bus.getString("iAcctItem")); 
		boolean iUnit = "true".equalsIgnoreCase(bus.getString("iUnit")); 
		List<Map> newItemList = (List<Map>) bus.get("itemGrid");
		// Builds a name list such as "客户;部门;" from the rows whose bCheck is "1", in grid order.
		// bCheck must be non-null in every row, because toString is called on it.
		for (Map m : newItemList) {
			if (m.get("bCheck").toString().equals("1")) {
				newItems += m.get("cName") + ";";
			}
		}
		// An account flagged for contact or item accounting needs at least one item; a contact
		// account must include 客户 or 供应商, and a non-contact one must not. With neither flag, items
		// are allowed only when iUnit is set, and even then 客户 and 供应商 are refused.
		if (iContact||iAcctItem) {
			if (newItems.length() ==0) {
				throw new BusinessException("往来业务核算或其他辅助核算的科目必须选择辅助核算项目。");
			} else {
				if(iContact){
					if(!(newItems.contains("客户;") || newItems.contains("供应商;"))){
						throw new BusinessException("往来业务核算的科目必须选择客户或者供应商。");
					}
				}
				if(!iContact && (newItems.contains("客户;") || newItems.contains("供应商;"))){
					throw new BusinessException("非往来业务核算科目不能选择客户或者供应商。");
				}
			}
		} else {
			if (newItems.length() > 0&&!iUnit) {
				throw new BusinessException("非往来业务核算或其他辅助核算的科目不能选择辅助核算项目。");
			}
			if ((iUnit)&&(newItems.contains("客户;") || newItems.contains("供应商;"))) {
				throw new BusinessException("非往来业务核算科目不能选择客户或者供应商。");
			}
		}
	}

	/**
	 * 检查辅助核算项修改的合理性
	 * @param db
	 * @param form
	 * @param bus
	 * @return 需要用户确认的提示信息，无需确认时为空字符串
	 */
	public static String checkAcctItem(DbSvr db, AbstractForm form, DataMsgBus bus) {
		String oldItems = "";// 该科目的老辅助核算项汇总(用";"分割)
		String newItems = ""; // 该科目的新辅助核算项汇总(用";"分割)
		String msg = "";
		String cGUID = bus.getString("cGUID");
		// Here the call is made on the bus value itself, so iContact, iAcctItem and iUnit must all
		// be present, or a NullPointerException results.
		boolean iContact = bus.getString("iContact").equalsIgnoreCase("true");
		boolean iAcctItem = bus.getString("iAcctItem").equalsIgnoreCase("true"); 
		boolean iUnit = bus.getString("iUnit").equalsIgnoreCase("true"); 
		List<Map> newItemList = (List<Map>) bus.get("itemGrid");
		for (Map m : newItemList) {
			if (m.get("bCheck").toString().equals("1")) {
				newItems += m.get("cName") + ";";
			}
		}
		if (iContact||iAcctItem) {
			if (newItems.length() ==0) {
				throw new BusinessException("往来业务核算或其他辅助核算的科目必须选择辅助核算项目。");
			} else {
				if(iContact){
					if(!(newItems.contains("客户;") || newItems.contains("供应商;"))){
						throw new BusinessException("往来业务核算的科目必须选择客户或者供应商。");
					}
				}
				if(!iContact && (newItems.contains("客户;") || newItems.contains("供应商;"))){
					throw new BusinessException("非往来业务核算科目不能选择客户或者供应商。");
				}
				if(iAcctItem){
					// 除客户、供应商外，必须至少选择一个其他辅助核算项
					boolean accFlag = true;
					for(int i=0;i<newItemList.size();i++){
						String guidTem=ObjectUtils.toString(newItemList.get(i).get("cGUID"));
						// A checked row counts only when its cGUID matches neither of the two
						// listed literals. If every checked row is one of those two, accFlag stays
						// true and the exception fires.
						if(!guidTem.equalsIgnoreCase("000000000000000004")
								&&!guidTem.equalsIgnoreCase("000000000000000001")
								&&(newItemList.get(i).get("bCheck") + "").equalsIgnoreCase("1")){
							accFlag = false;
						}
					}
					if(accFlag){
						throw new BusinessException("往来业务核算或其他辅助核算的科目必须选择辅助核算项目。");
					}
				}
			}
		} else {
			if (newItems.length() > 0&&!iUnit) {
				throw new BusinessException("非往来业务核算或其他辅助核算的科目不能选择辅助核算项目。");
			}
			if ((iUnit)&&(newItems.contains("客户;") || newItems.contains("供应商;"))) {
				throw new BusinessException("非往来业务核算科目不能选择客户或者供应商。");
			}
		}

		// 2、检查是否修改了辅助核算项目
		List<Map> oldItmeList = new AccountService().getAllItems(bus.getString("cGUID"));// 获得辅助核算项
		for (Map m : oldItmeList) {
			if (m.get("bCheck").toString().equals("1")) {
				oldItems += m.get("cName") + ";";
			}
		}
		// 如果修改过辅助核算项，则需要进行控制
		if (!oldItems.equals(newItems)) {
			boolean b = true; // 标示是否只在原有辅助核算项基础上做了增加
			if (oldItems.length() != 0) {
				// split drops the trailing empty piece, so "客户;部门;" gives two names. b stays true
				// when there were no old items, or when there are at least as many new names and
				// each old name occurs in newItems as a substring. Example: old "客户;" with new
				// "客户;部门;" keeps b true, while old "客户;部门;" with new "客户;" sets it false.
				String[] oldItemArr = oldItems.split(";");
				String[] newItemArr = newItems.split(";");
				if(oldItemArr.length <= newItemArr.length){
					for (int i = 0; i < oldItemArr.length; i++) {
						if (!newItems.contains(oldItemArr[i])) {
							b = false;
							break;
						}
					}
				}else{
					b = false;
				}
			}

			// All usage probes run before the branching, so every item change issues these queries
			// even when only some results are consulted.
			boolean terminated = new UtilService().isTerminated("GL"); // 判断是否结账
			boolean useAccountBook = checkAccountUsed_AccountBook(db, cGUID).length() > 0; // 判断是否在会计账簿中使用
			boolean useAssistBook = checkAccountUsed_AssistBook(db, cGUID).length() > 0; // 判断是否在辅助账中使用
			boolean useVoucher = checkAccountUsed_Voucher(db, cGUID).length() > 0; // 判断是否在凭证中使用
			boolean useNowVoucher = checkAccountUsed_NowVoucher(db, cGUID).length() > 0; // 判断是否在当前期间凭证中使用
			// 是否在其他表中使用辅助核算项
			String useVoucherOther = checkUse_GL_AcctItem_1(db,cGUID);
			String useTransferVoucher = checkUse_GL_AcctItem_2(db,cGUID);
			String useAcctCheckInit = checkUse_GL_AcctItem_3(db,cGUID);
			String useAcctItemBudget =  checkUse_GL_AcctItem_4(db,cGUID);
			String useAcctItemBudgetControl =  checkUse_GL_AcctItem_5(db,cGUID);
			String useAdjBudget = checkUse_GL_AcctItem_6(db,cGUID);
			// Terminated ledger: with no old items, the only outcome is a warning when the account
			// is in the account book or vouchers. With old items, a current-period voucher forbids
			// the change. Otherwise, assist-book, voucher or budget use allows only pure additions
			// (b), with a warning.
			if (terminated) { // 若已结账
				if (oldItems.length() == 0) { // 1原来的科目辅助核算项为空
					if (useAccountBook || useVoucher) {
						msg = "该科目已经录入凭证/账表/辅助账，此修改可能造成无法记账/反记账或对账不平等数据错误请慎重增加已使用科目的辅助核算，如必须增加，建议月结后再执行此操作，是否确认继续？";
					}
				} else {
					if (useNowVoucher) { // 2原有的科目辅助核算不为空
						throw new BusinessException("该科目在当前期间已经录入带核算项目的凭证，不允许修改核算项目。");
					} else if (useAssistBook || useVoucher) {
						if (b) { // 2.1判断是在只在原有科目基础上添加辅助核算项 还是 其他修改
							msg = "该科目已经录入凭证/账表/辅助账，此修改可能造成无法记账/反记账或对账不平等数据错误请慎重增加已使用科目的辅助核算，如必须增加，建议月结后再执行此操作，是否确认继续？";
						} else {
							throw new BusinessException("该科目已经录入带核算项目的凭证/辅助账，只允许在原辅助核算基础上增加新的辅助核算。");
						}
					//是否在预算使用
					}else if("true".equalsIgnoreCase(useAcctItemBudget)||"true".equalsIgnoreCase(useAcctItemBudgetControl)
							||"true".equalsIgnoreCase(useAdjBudget)){
						if (b) { // 2.1判断是在只在原有科目基础上添加辅助核算项 还是 其他修改
							msg = "该科目已经录入凭证/账表/辅助账，此修改可能造成无法记账/反记账或对账不平等数据错误请慎重增加已使用科目的辅助核算，如必须增加，建议月结后再执行此操作，是否确认继续？";
						} else {
							throw new BusinessException("该科目已经录入带核算项目的预算，只允许在原辅助核算基础上增加新的辅助核算。");
						}
					}
				}
			} else { // 若未结账
				// Open ledger: item-bearing voucher lines, transfer lines, check-init rows or
				// assist-book data, and then budget rows, allow only additions, with a warning.
				// With none of those, any account-book or voucher use blocks the change outright,
				// and an unused account returns "".
				if (useAssistBook || "true".equalsIgnoreCase(useVoucherOther) ||
						"true".equalsIgnoreCase(useTransferVoucher) || "true".equalsIgnoreCase(useAcctCheckInit)) {
					if (b) {
						msg = "该科目已经录入凭证/账表/辅助账，此修改可能造成无法记账/反记账或对账不平等数据错误请慎重增加已使用科目的辅助核算，如必须增加，建议月结后再执行此操作，是否确认继续？";
					} else {
						throw new BusinessException("该科目已经录入带核算项目的凭证/辅助账，只允许在原辅助核算基础上增加新的辅助核算。");
					}
				} else if(useAcctItemBudget.equalsIgnoreCase("true")||"true".equalsIgnoreCase(useAcctItemBudgetControl)
						||"true".equalsIgnoreCase(useAdjBudget)) {
					if (!b) {
						throw new BusinessException("该科目已经录入带核算项目的预算，只允许在原辅助核算基础上增加新的辅助核算。");
					} else {
						msg = "该科目已经录入凭证/账表/辅助账，此修改可能造成无法记账/反记账或对账不平等数据错误请慎重增加已使用科目的辅助核算，如必须增加，建议月结后再执行此操作，是否确认继续？";
					}
				} else {
					if (useAccountBook || useVoucher) { // 如果已使用该科目
						throw new BusinessException("请先删除相关凭证或将账表科目初始额设置为0！");
					}
				}
			}
		}

		// msg is "" when the change needs no confirmation; a non-empty value is the text the
		// caller asks the user to confirm.
		return msg;

	}
	
	/**
	 * 检查科目是否在单据引用了（凭证、辅助账）
	 * @param dbCon
	 * @param bus
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static Map checkVoucherInPeriodAndOther(DbSvr dbCon,DataMsgBus bus){
		Map<String,Object> rtnMap = new HashMap<String,Object>();
		// A missing cGUID becomes the string "null" here.
		String id = bus.get("cGUID") + "";
		String nowPeriod = getNowPeriod(dbCon);			//当前会计期，格式为 年-月
		// The period must contain "-" so that strArr[1] exists once the voucher queries run. For
		// example, "Y-M" splits into year Y and month M, which are bound as strings.
		String[] strArr = nowPeriod.split("-");
		
		//根据父科目ID来查找其下的所有子末级科目ID
		String sql_1 = "select cGUID from GL_Account where iLeaf=1 and cParentID=?";
		String sql_4 = "select cGUID from GL_Account where iLeaf=0 and cParentID=?";
		String accItemFirst= "";
		// rows_1 starts with the direct leaf children and rows_4 with the non-leaf ones.
		// checkVouAndFzhs then grows both lists in place with deeper levels.
		List<Map> rows_1 = BaseUtil.getRealList(dbCon.getListResult(sql_1, id));
		List<Map> rows_4 = BaseUtil.getRealList(dbCon.getListResult(sql_4, id));
		
		checkVouAndFzhs(dbCon, rows_1, rows_4);
		
		// Each leaf is tested in order, and the first failure returns a map with sucflag "false"
		// and a msg. The checks run in this order: current-period vouchers, later-period vouchers,
		// bank or cash journal rows, then whether the leaf's item types match the first leaf's.
		for(int i = 0; i < rows_1.size(); i ++){
			Map m = rows_1.get(i);
			String cGuid = m.get("cGUID") + "";
			if("".equals(cGuid)){
				continue;
			}
			
			String sql_2 = "select glvl.cGUID from GL_Voucher glv INNER JOIN GL_VoucherLine glvl ON glv.cGUID = glvl.cVouGUID where glv.iYear = ?"+
							" and glv.iMonth = ? and glvl.cAcctGUID = ?";
			boolean ifUse = !BaseUtil.isBlank(dbCon.getListResult(sql_2, strArr[0], strArr[1], cGuid));
			// Later means a greater year, or the same year with a greater month. For period Y-M,
			// year Y+1 month 1 counts and year Y month M does not.
			String sql_5 = "select glvl.cGUID from GL_Voucher glv INNER JOIN GL_VoucherLine glvl ON glv.cGUID = glvl.cVouGUID where (" +
							"glv.iYear > ? or (" +
							"glv.iYear = ? and glv.iMonth > ?)) " +
							"and glvl.cAcctGUID = ?";
			boolean ifUseAfter = !BaseUtil.isBlank(dbCon.getListResult(sql_5, strArr[0], strArr[0], strArr[1], cGuid));
			
			String sqlIfCash = "select 1 from CA_BankStatement cabs where cabs.cAccountGUID = ?" +
								" UNION select 1 from CA_CorpStatement cacs where cacs.cAccountGUID = ?" +
								" UNION select 1 from CA_CashStatement caca where caca.cAccountGUID = ?";
			boolean ifCash = !BaseUtil.isBlank(dbCon.getListResult(sqlIfCash, cGuid, cGuid, cGuid));
			if(ifUse){
				//在当前期间发生了凭证,则提示不允许操作
				rtnMap.put("sucflag", "false");
				rtnMap.put("msg", "在当前期间发生了凭证");
				return rtnMap;
			}
			if(ifUseAfter){
				//在以后期间发生了凭证,则提示不允许操作
				rtnMap.put("sucflag", "false");
				rtnMap.put("msg", "在以后期间发生了凭证");
				return rtnMap;
			}
			if(ifCash){
				rtnMap.put("sucflag", "false");
				rtnMap.put("msg", "在银行对账单/银行存款日记账/现金日记账中存在相关记录");
				return rtnMap;
			}
			//判断该科目下属的末级科目的辅助核算是否都相同
			StringBuffer sbTemp = new StringBuffer();
			String sql_3 = "select cAcctItemTypeGUID from GL_AccountLine where cAcctGUID = ?";
			List<Map> accItem = dbCon.getListResult(sql_3, cGuid);
			if(!BaseUtil.isBlank(accItem)){
				for(Map mItem : accItem){
					// Builds a signature such as "g1-g2-" from the item type GUIDs in query order.
					// Leaves match only if their signatures are identical, order included.
					sbTemp.append(mItem.get("cAcctItemTypeGUID") + "-");
				}
			}
			// The first leaf sets the reference signature and is reported as sonGuid; every later
			// leaf is compared against it.
			if(i == 0){
				accItemFirst = sbTemp.toString();
				rtnMap.put("sonGuid", cGuid);		//赋值第一个末级科目
				//此处不进行问题的抛出，只判断遍历中下一个是否与第一个的核算项相同
			}else if(!accItemFirst.equals(sbTemp.toString())){
				//其父科目所包含的选择科目的辅助核算项到中级科目时，出现不同的情况。
				rtnMap.put("sucflag", "false");
				rtnMap.put("msg", "辅助核算不同");
				return rtnMap;
			}
		}
		// Adds one placeholder per leaf, so three leaves give "in(?,?,?)". With no leaves the
		// query is not run and sameRows stays null.
		StringBuffer sqlCheckSame = new StringBuffer();
		sqlCheckSame.append("select DISTINCT cCurGUID,cUOMGUID from GL_Account where cGUID in(");
		Object[] sameParams = new Object[rows_1.size()];
		for(int k = 0; k < rows_1.size(); k ++){
			Map mCruUom = rows_1.get(k);
			sameParams[k] = mCruUom.get("cGUID");
			if(k !=  rows_1.size() - 1){
				sqlCheckSame.append("?,");
			}else{
				sqlCheckSame.append("?)");
			}
		}
		List sameRows = rows_1.isEmpty() ? null : dbCon.getListResult(sqlCheckSame.toString(), sameParams);
		//结果记录若大于1，则表示有两种以上的情况，则不允许下一步操作。
		boolean ifSame = sameRows != null && sameRows.size() > 1 ? true: false;
		if(ifSame){
			rtnMap.put("sucflag", "false");
			rtnMap.put("msg", "的币种，数量单位不同");
			return rtnMap;
		}
		// fzhsFlag is "yes" when the reference signature is empty, meaning the first leaf had no
		// item lines or no leaf was found; otherwise fzhsArr carries the signature.
		if("".equals(accItemFirst)){
			rtnMap.put("fzhsFlag", "yes");
		}else{
			rtnMap.put("fzhsFlag", "no");
			rtnMap.put("fzhsArr", accItemFirst);
		}
		rtnMap.put("sucflag", "true");
		return rtnMap;
	}
	
	/**
	 * 递归收集下级科目：末级科目加入rows_1，非末级科目加入rows_4
	 * @param dbCon
	 * @param rows_1
	 * @param rows_4
	 */
	public static void checkVouAndFzhs(DbSvr dbCon,List rows_1,List rows_4){
		// Appends leaves to rows_1 and non-leaves to rows_4, both in place, and recurses into each
		// newly found non-leaf level.
		if(!BaseUtil.isBlank(rows_4)){
			// The loop re-reads rows_4.size() on each pass, so non-leaf rows appended during the
			// pass are visited by this loop as well as by the recursive call on lLeaf0. The
			// recursion ends when a level has no non-leaf children.
			for(int i = 0; i < rows_4.size(); i ++){
				Map m = (Map)rows_4.get(i);
				String id = m.get("cGUID") + "";
				String sql1 = "select cGUID from GL_Account where iLeaf=1 and cParentID=?";
				String sql0 = "select cGUID from GL_Account where iLeaf=0 and cParentID=?";
				List lLeaf1 = BaseUtil.getRealList(dbCon.getListResult(sql1, id));
				List lLeaf0 = BaseUtil.getRealList(dbCon.getListResult(sql0, id));
				rows_1.addAll(lLeaf1);
				rows_4.addAll(lLeaf0);
				checkVouAndFzhs(dbCon,rows_1,lLeaf0);
			}
		}
	}
	
	/**
	 * 获得当前会计期间
	 * @param dbCon
	 * @return
	 */
	public static String getNowPeriod(DbSvr dbCon){
		StringBuffer rtnStr = new StringBuffer();
		// Reads the GL subsystem's period from CO_SysInit, matching the subsystem code in either
		// case.
		String sqlFindQj = "select iYear,iMonth from CO_SysInit where cSubSysCode='GL' or cSubSysCode='gl'";
		List<Map> listPeriod = dbCon.getListResult(sqlFindQj);
		if(listPeriod != null && !listPeriod.isEmpty()){
			for (Map m : listPeriod) {
				// Each row appends "iYear-iMonth" with no separator between rows, so one row with
				// year Y and month M yields "Y-M", and no rows yield "".
				rtnStr.append(m.get("iYear") + "").append("-").append(m.get("iMonth") + "");
			}
		}
		return rtnStr.toString();
	}
	
	
}
