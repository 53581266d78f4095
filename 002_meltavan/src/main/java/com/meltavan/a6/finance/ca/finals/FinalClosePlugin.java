/*
 * Closes the cash and bank journals for one accounting period and then moves the system to the
 * next period, starting from a form submit. doSubmitAction resolves the next period, runs two
 * validation-only passes, then two passes that write rows, then advances the period and records
 * the close under a fresh key. Each pass walks an account list, sends that account's keys and
 * computed amounts to the shared DataMsgBus, and builds every SQL statement from the bus by id. A
 * statement therefore sees whatever the most recent send left on the bus. The small getters turn
 * query results into BigDecimal amounts and use zero where a value is absent.
 */
package com.meltavan.a6.finance.ca.finals;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.a6.finance.business.util.SqlUtil;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds no fields, so all state for one close lives on the bus passed to doSubmitAction.
 */
public class FinalClosePlugin extends SqlPlugin implements SubmitListener {
	public FinalClosePlugin() {

	}

	/**
	 * Ignores both arguments; nothing is stored.
	 */
	public void setValue(String name, String value) {

	}

	/**
	 * Order matters here. The next period is resolved first, so a failure there stops the close
	 * before any row is written. closeCorp and updateCash only check amount limits and write
	 * nothing. closeCash and updateCorp check the same limits and then write the current and next
	 * period rows. So the bank and cash limits are both checked before any journal row changes.
	 */
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		// These bus values are used only to find the next period; the four passes below take the
		// year and period from CashUtil instead.
		String curYear = bus.getString("curYear");
		String curPeriod = bus.getString("curPeriod");
		try {
			// Any failure here, checked or unchecked, becomes a CodeException with no arguments
			// and no cause; at this point nothing has been written.
			Map nextPeriodMap = CashUtil.getNextPeriodMap(curYear, curPeriod);
			bus.send("nextYear", nextPeriodMap.get("nextYear"));
			bus.send("nextPeriod", nextPeriodMap.get("nextPeriod"));
		} catch (Exception e) {
			throw new CodeException("finance_ca_finals_finalclose.nextPeriod",
					new String[0]);
		}
		// A BusinessException from either validation pass leaves doSubmitAction unchanged, with no
		// journal statement run.
		closeCorp(bus);
		updateCash(bus);

		closeCash(bus);
		updateCorp(bus);

		// Runs only after both journals have their current-period and next-period rows. The bus
		// still holds nextYear and nextPeriod, plus the keys left by the last account handled in
		// updateCorp.
		Eso eso = createSqlWithId("finance_ca_finals_finalclose.updateToNextPeriod")
				.getEso(bus);
		getDbService().execute(eso);

		// The key must be sent before the insert statement is built, because getEso reads the bus
		// when it is called.
		String s = SimpleKey.getInstance().genKey();
		bus.send("sysclosingguid", s);
		Eso eso1 = createSqlWithId("finance_ca_finals_finalclose.insertIntoCosysclosing")
				.getEso(bus);
		getDbService().execute(eso1);

	}

	/**
	 * 取得现金日记账初期余额 und
	 * 
	 * @param map
	 * @return
	 */
	public BigDecimal getCashInitAmt(Map map) {
		// An absent iInitAMT counts as zero, so an account with no opening value starts from a
		// zero balance; a null map would throw NullPointerException.
		BigDecimal bigDecimal = (BigDecimal) map.get("iInitAMT");
		if (bigDecimal == null) {
			return new BigDecimal(0);
		} else {
			return bigDecimal;
		}
	}

	/**
	 * 取得现金日记账初期余额 fnd
	 * 
	 * @param map
	 * @return
	 */
	public BigDecimal getCashInitAmt_F(Map map) {
		// Same zero default as getCashInitAmt, for the iInitAMT_F column.
		BigDecimal bigDecimal = (BigDecimal) map.get("iInitAMT_F");
		if (bigDecimal == null) {
			return new BigDecimal(0);
		} else {
			return bigDecimal;
		}
	}

	/**
	 * 取得现金日记账初期余额Map
	 * 
	 * @param bus
	 * @return
	 */
	public Map getCashInitMap(DataMsgBus bus) {
		// getEso reads the bus, so the result depends on the account, currency, preYear and
		// prePeriod sent just before the call.
		Eso eso = createSqlWithId("finance_ca_finals_finalclose.cashInit").getEso(bus);
		return SqlUtil.exeForMap(eso);
	}

	/**
	 * 取得银行日记账初期余额 und
	 * 
	 * @param map
	 * @return
	 */
	public BigDecimal getCorpInitAmt(Map map) {
		// Body matches getCashInitAmt; absent means zero.
		BigDecimal bigDecimal = (BigDecimal) map.get("iInitAMT");
		if (bigDecimal == null) {
			return new BigDecimal(0);
		} else {
			return bigDecimal;
		}
	}

	/**
	 * 取得银行日记账初期余额 fnd
	 * 
	 * @param map
	 * @return
	 */
	public BigDecimal getCorpInitAmt_F(Map map) {
		// Body matches getCashInitAmt_F; absent means zero.
		BigDecimal bigDecimal = (BigDecimal) map.get("iInitAMT_F");
		if (bigDecimal == null) {
			return new BigDecimal(0);
		} else {
			return bigDecimal;
		}
	}

	/**
	 * 取得银行日记账初期余额Map
	 * 
	 * @param bus
	 * @return
	 */
	public Map getCorpInitMap(DataMsgBus bus) {
		// Built after the bank passes send account, currency, cBankAcctGUID, dStartDate and the
		// pre-period keys.
		Eso eso = createSqlWithId("finance_ca_finals_finalclose.corpInit").getEso(bus);
		return SqlUtil.exeForMap(eso);
	}

	/**
	 * und 获取现金日记帐一个期间的借方发生金额
	 * 
	 * @param list
	 * @return
	 */
	public BigDecimal getCashDebitAmount(List<Map> list) {

		for (Map map : list) {
			// Matches on the string form of idcdir, so both a numeric 1 and the text "1" count as
			// the debit row. Only the first matching row is used, so a later duplicate is ignored.
			// A null idcdir throws NullPointerException.
			if ("1".equals(map.get("idcdir").toString())) {
				return (BigDecimal) map.get("iamount");
			}
		}

		// An empty list, or one with no debit row, gives zero movement.
		return new BigDecimal(0);
	}

	/**
	 * fnd 获取现金日记帐一个期间的借方发生金额
	 * 
	 * @param list
	 * @return
	 */
	public BigDecimal getCashDebitAmount_F(List<Map> list) {

		for (Map map : list) {
			if ("1".equals(map.get("idcdir").toString())) {
				// Picks the same row as getCashDebitAmount but returns its iamount_f column.
				return (BigDecimal) map.get("iamount_f");
			}
		}

		return new BigDecimal(0);
	}

	/**
	 * und 获取现金日记帐一个期间的贷方发生金额
	 * 
	 * @param list
	 * @return
	 */
	public BigDecimal getCashCreditAmount(List<Map> list) {

		for (Map map : list) {
			// "-1" marks the credit row, and again only the first match counts.
			if ("-1".equals(map.get("idcdir").toString())) {
				return (BigDecimal) map.get("iamount");
			}
		}

		// An empty list, or one with no credit row, gives zero.
		return new BigDecimal(0);
	}

	/**
	 * fnd 获取现金日记帐一个期间的贷方发生金额
	 * 
	 * @param list
	 * @return
	 */
	public BigDecimal getCashCreditAmount_F(List<Map> list) {

		for (Map map : list) {
			if ("-1".equals(map.get("idcdir").toString())) {
				// Same row choice as getCashCreditAmount, returning iamount_f.
				return (BigDecimal) map.get("iamount_f");
			}
		}

		return new BigDecimal(0);
	}

	/**
	 * 取得现金日记账一个期间的发生金额List
	 * 
	 * @param bus
	 * @return
	 */
	public List<Map> getCashAmountList(DataMsgBus bus) {
		Eso eso = createSqlWithId("finance_ca_finals_finalclose.cashAmount").getEso(bus);
		// The getters each stop at the first match, so one row per direction is used. For example,
		// rows (idcdir 1, iamount 50) and (idcdir -1, iamount 30) give a debit of 50 and a credit
		// of 30.
		return SqlUtil.exeForList(eso);
	}

	/**
	 * und 获取银行日记帐一个期间的借方发生金额
	 * 
	 * @param list
	 * @return
	 */
	public BigDecimal getCorpDebitAmount(List<Map> list) {

		for (Map map : list) {
			// Same row rule as getCashDebitAmount, applied to bank rows.
			if ("1".equals(map.get("idcdir").toString())) {
				return (BigDecimal) map.get("iamount");
			}
		}
		return new BigDecimal(0);
	}

	/**
	 * fnd 获取银行日记帐一个期间的借方发生金额
	 * 
	 * @param list
	 * @return
	 */
	public BigDecimal getCorpDebitAmount_F(List<Map> list) {

		for (Map map : list) {
			if ("1".equals(map.get("idcdir").toString())) {
				// First "1" row, iamount_f column; zero if none.
				return (BigDecimal) map.get("iamount_f");
			}
		}
		return new BigDecimal(0);
	}

	/**
	 * und 获取银行日记帐一个期间的贷方发生金额
	 * 
	 * @param list
	 * @return
	 */
	public BigDecimal getCorpCreditAmount(List<Map> list) {

		for (Map map : list) {
			if ("-1".equals(map.get("idcdir").toString())) {
				// First "-1" row, iamount column; zero if none.
				return (BigDecimal) map.get("iamount");
			}
		}

		return new BigDecimal(0);
	}

	/**
	 * fnd 获取银行日记帐一个期间的贷方发生金额
	 * 
	 * @param list
	 * @return
	 */
	public BigDecimal getCorpCreditAmount_F(List<Map> list) {

		for (Map map : list) {
			if ("-1".equals(map.get("idcdir").toString())) {
				// First "-1" row, iamount_f column; zero if none.
				return (BigDecimal) map.get("iamount_f");
			}
		}

		return new BigDecimal(0);
	}

	/**
	 * 取得银行日记账一个期间的发生金额List
	 * 
	 * @param bus
	 * @return
	 */
	public List<Map> getCorpAmountList(DataMsgBus bus) {
		Eso eso = createSqlWithId("finance_ca_finals_finalclose.corpAmount").getEso(bus);
		// The bus holds cBankAcctGUID here, which the cash passes never send.
		return SqlUtil.exeForList(eso);
	}

	/**
	 * 获取 现金日记账本年借贷方发生总金额Map
	 * 
	 * @param bus
	 * @return
	 */
	public Map getCashCurYearAmountMap(DataMsgBus bus) {
		Eso eso = createSqlWithId("finance_ca_finals_finalclose.cashCurYAmount").getEso(bus);
		// Year-to-date totals before this period; callers use zero for any of the four columns
		// that is absent.
		return SqlUtil.exeForMap(eso);
	}

	/**
	 * 获取 银行日记账本年借贷方发生总金额Map
	 * 
	 * @param bus
	 * @return
	 */
	public Map getCorpCurYearAmountMap(DataMsgBus bus) {
		Eso eso = createSqlWithId("finance_ca_finals_finalclose.corpCurYAmount").getEso(bus);
		// Same as the cash version; absent columns become zero in the callers.
		return SqlUtil.exeForMap(eso);
	}

	/**
	 * 现金日记账结帐
	 * 
	 * @param bus
	 */
	public void closeCash(DataMsgBus bus) {
		List<String> accountList = new ArrayList<String>();

		// Taken from CashUtil, not the bus, so every account in this pass is closed against the
		// same period.
		String curYear = CashUtil.getCurYear();
		String curPeriod = CashUtil.getCurPeriod();

		try {
			// Unchecked failures stop the whole close. A checked failure ends this pass with no
			// cash rows written, and doSubmitAction goes on to updateCorp.
			accountList = FinalCloseUtil.getCashAccount();
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			return;
		}

		// 循环得出现金各个币种 或第一币种按照币种顺序 结帐
		for (String account : accountList) {
			String accountStartDate = CashUtil.getCashStartDate(account);

			// If the account's start date falls inside the period being closed, that period itself
			// is sent as the previous one; otherwise CashUtil's period before it is sent. For an
			// account opened in the current period, the opening query is built from the current
			// period.
			boolean startInPeriod = CashUtil.dateInPeriod(accountStartDate,curYear, curPeriod);

			if (startInPeriod) {
				bus.send("preYear", curYear);
				bus.send("prePeriod", curPeriod);
			} else {
				Map prePeriodMap = CashUtil.getPrePeriodMap(curYear, curPeriod);
				bus.send("preYear", prePeriodMap.get("preYear"));
				bus.send("prePeriod", prePeriodMap.get("prePeriod"));
			}

			// These overwrite the previous account's values. Every statement later in this
			// iteration is built after these sends.
			bus.send("account", account);
			bus.send("currency", CashUtil.getCurrency(account));

			// 现金初期余额Map
			Map cashInitMap = this.getCashInitMap(bus);
			BigDecimal iInitAMT = this.getCashInitAmt(cashInitMap);
			BigDecimal iInitAMT_F = this.getCashInitAmt_F(cashInitMap);

			// 现金发生额List
			List<Map> cashAmountList = this.getCashAmountList(bus);
			BigDecimal idebitA = this.getCashDebitAmount(cashAmountList);
			BigDecimal idebitAMT_F = this.getCashDebitAmount_F(cashAmountList);
			BigDecimal icreditA = this.getCashCreditAmount(cashAmountList);
			BigDecimal icreditAMT_F = this.getCashCreditAmount_F(cashAmountList);

			// 本年借贷方发生合计
			Map cashCurYearAmountMap = this.getCashCurYearAmountMap(bus);

			// Each year total falls back to zero when absent, so the additions below never receive
			// null from this map.
			BigDecimal iydebitamt = (BigDecimal) cashCurYearAmountMap.get("iydebitamt");
			if (iydebitamt == null) {
				iydebitamt = new BigDecimal(0);
			}
			BigDecimal iydebitamt_f = (BigDecimal) cashCurYearAmountMap.get("iydebitamt_f");
			if (iydebitamt_f == null) {
				iydebitamt_f = new BigDecimal(0);
			}
			BigDecimal iycreditamt = (BigDecimal) cashCurYearAmountMap.get("iycreditamt");
			if (iycreditamt == null) {
				iycreditamt = new BigDecimal(0);
			}
			BigDecimal iycreditamt_f = (BigDecimal) cashCurYearAmountMap.get("iycreditamt_f");
			if (iycreditamt_f == null) {
				iycreditamt_f = new BigDecimal(0);
			}

			// 附加查询所需字段
			BigDecimal ibalance; // 本期末余额
			BigDecimal ibalance_f;
			BigDecimal iydebit = new BigDecimal(0); // 本年累计借方发生
			BigDecimal iydebit_f = new BigDecimal(0);
			BigDecimal iycredit = new BigDecimal(0); // 本年累计贷方发生
			BigDecimal iycredit_f = new BigDecimal(0);

			// 计算期末余额
			ibalance = iInitAMT.add(idebitA).subtract(icreditA);
			// Closing balance is opening plus debit minus credit, computed for both column sets.
			// For example, opening 100, debit 50 and credit 30 give 120.
			ibalance_f = iInitAMT_F.add(idebitAMT_F).subtract(icreditAMT_F);

			// Exact string equality: only "1" resets the year totals to this period's amounts and
			// ignores the queried totals. Any other text, including "01", adds the period to them;
			// for example, a year debit of 200 plus a period debit of 50 gives 250.
			if (curPeriod.equals("1")) {
				iydebit = idebitA;
				iydebit_f = idebitAMT_F;
				iycredit = icreditA;
				iycredit_f = icreditAMT_F;
			} else {
				iydebit = iydebitamt.add(idebitA);
				iydebit_f = iydebitamt_f.add(idebitAMT_F);
				iycredit = iycreditamt.add(icreditA);
				iycredit_f = iycreditamt_f.add(icreditAMT_F);
			}

			// 金额上限：整数12位，小数9位
			BigDecimal maxAmount = new BigDecimal("999999999999.999999999");

			// compareTo > 0, so a value equal to the limit passes, and only the upper side is
			// tested. The base or the _F column alone exceeding the limit fails the check. The
			// checks run in the order shown, and the first one exceeded throws.
			if (idebitA.compareTo(maxAmount) > 0 || idebitAMT_F.compareTo(maxAmount) > 0) {
				throw new BusinessException("现金日记账本期借方发生总金额过大,不能结账。");
			}

			if (icreditA.compareTo(maxAmount) > 0 || icreditAMT_F.compareTo(maxAmount) > 0) {
				throw new BusinessException("现金日记账本期贷方发生总金额过大,不能结账。");
			}

			if (iydebit.compareTo(maxAmount) > 0 || iydebit_f.compareTo(maxAmount) > 0) {
				throw new BusinessException("现金日记账本年借方发生总金额过大,不能结账。");
			}

			if (iycredit.compareTo(maxAmount) > 0 || iycredit_f.compareTo(maxAmount) > 0) {
				throw new BusinessException("现金日记账本年贷方发生总金额过大,不能结账。");
			}

			if (ibalance.compareTo(maxAmount) > 0 || ibalance_f.compareTo(maxAmount) > 0) {
				throw new BusinessException("现金日记账期末余额总金额过大,不能结账。");
			}

			// Sent only after all five checks pass for this account, so a failing account writes
			// nothing. Accounts earlier in the list have already been written by then.
			bus.send("debit", idebitA);
			bus.send("credit", icreditA);
			bus.send("debit_f", idebitAMT_F);
			bus.send("credit_f", icreditAMT_F);
			bus.send("iydebit", iydebit);
			bus.send("iycredit", iycredit);
			bus.send("iydebit_f", iydebit_f);
			bus.send("iycredit_f", iycredit_f);
			bus.send("ibalance", ibalance);
			bus.send("ibalance_f", ibalance_f);
			// 更新当前期新纪录本年累计 及 期末余额
			Eso eso = createSqlWithId("finance_ca_finals_finalclose.updateCurCash").getEso(bus);
			// The current-period row is updated before the next-period row is added from the same
			// closing values.
			getDbService().execute(eso);

			// 设定新记录guid
			String cguid = SimpleKey.getInstance().genKey();
			// A new key for each account, so no next-period row reuses an earlier account's cguid.
			bus.send("cguid", cguid);
			// 增加下一期新纪录
			Eso eso1 = createSqlWithId("finance_ca_finals_finalclose.updateNextCash").getEso(bus);
			// Built after cguid is sent; the closing values for this account are still on the bus.
			getDbService().execute(eso1);

		}

	}

	/**
	 * 校验现金日记账各项金额是否超出上限
	 * 
	 * @param bus
	 */
	public void updateCash(DataMsgBus bus) {
		// Repeats closeCash's queries and arithmetic without writing, so a cash limit failure
		// shows up before any row changes. The two methods must compute the same values for that
		// to hold.
		List<String> accountList = new ArrayList<String>();

		String curYear = CashUtil.getCurYear();
		String curPeriod = CashUtil.getCurPeriod();

		try {
			// Every exception here, unchecked ones included, ends the check without an error,
			// unlike closeCash, which rethrows unchecked ones.
			accountList = FinalCloseUtil.getCashAccount();
		} catch (Exception e) {
			return;
		}

		// 循环得出现金各个币种 或第一币种按照币种顺序 校验
		for (String account : accountList) {
			String accountStartDate = CashUtil.getCashStartDate(account);

			// Same previous-period choice as closeCash.
			boolean startInPeriod = CashUtil.dateInPeriod(accountStartDate,curYear, curPeriod);

			if (startInPeriod) {
				bus.send("preYear", curYear);
				bus.send("prePeriod", curPeriod);
			} else {
				Map prePeriodMap = CashUtil.getPrePeriodMap(curYear, curPeriod);
				bus.send("preYear", prePeriodMap.get("preYear"));
				bus.send("prePeriod", prePeriodMap.get("prePeriod"));
			}

			bus.send("account", account);
			// Same keys as closeCash sends, so the queries return the same rows.
			bus.send("currency", CashUtil.getCurrency(account));

			// 现金初期余额Map
			Map cashInitMap = this.getCashInitMap(bus);
			BigDecimal iInitAMT = this.getCashInitAmt(cashInitMap);
			BigDecimal iInitAMT_F = this.getCashInitAmt_F(cashInitMap);

			// 现金发生额List
			List<Map> cashAmountList = this.getCashAmountList(bus);
			BigDecimal idebitA = this.getCashDebitAmount(cashAmountList);
			BigDecimal idebitAMT_F = this.getCashDebitAmount_F(cashAmountList);
			BigDecimal icreditA = this.getCashCreditAmount(cashAmountList);
			BigDecimal icreditAMT_F = this.getCashCreditAmount_F(cashAmountList);

			// 本年借贷方发生合计
			Map cashCurYearAmountMap = this.getCashCurYearAmountMap(bus);

			BigDecimal iydebitamt = (BigDecimal) cashCurYearAmountMap.get("iydebitamt");
			if (iydebitamt == null) {
				iydebitamt = new BigDecimal(0);
			}
			BigDecimal iydebitamt_f = (BigDecimal) cashCurYearAmountMap.get("iydebitamt_f");
			if (iydebitamt_f == null) {
				iydebitamt_f = new BigDecimal(0);
			}
			BigDecimal iycreditamt = (BigDecimal) cashCurYearAmountMap.get("iycreditamt");
			if (iycreditamt == null) {
				iycreditamt = new BigDecimal(0);
			}
			BigDecimal iycreditamt_f = (BigDecimal) cashCurYearAmountMap.get("iycreditamt_f");
			if (iycreditamt_f == null) {
				iycreditamt_f = new BigDecimal(0);
			}

			// 附加查询所需字段
			BigDecimal ibalance; // 本期末余额
			BigDecimal ibalance_f;
			BigDecimal iydebit = new BigDecimal(0); // 本年累计借方发生
			BigDecimal iydebit_f = new BigDecimal(0);
			BigDecimal iycredit = new BigDecimal(0); // 本年累计贷方发生
			BigDecimal iycredit_f = new BigDecimal(0);

			// 计算期末余额
			ibalance = iInitAMT.add(idebitA).subtract(icreditA);
			ibalance_f = iInitAMT_F.add(idebitAMT_F).subtract(icreditAMT_F);

			// Same period-1 reset as closeCash.
			if (curPeriod.equals("1")) {
				iydebit = idebitA;
				iydebit_f = idebitAMT_F;
				iycredit = icreditA;
				iycredit_f = icreditAMT_F;
			} else {
				iydebit = iydebitamt.add(idebitA);
				iydebit_f = iydebitamt_f.add(idebitAMT_F);
				iycredit = iycreditamt.add(icreditA);
				iycredit_f = iycreditamt_f.add(icreditAMT_F);
			}

			// 金额上限：整数12位，小数9位
			BigDecimal maxAmount = new BigDecimal("999999999999.999999999");

			// Same limits and order as closeCash; this method writes nothing, so a failure here
			// leaves every row as it was.
			if (idebitA.compareTo(maxAmount) > 0 || idebitAMT_F.compareTo(maxAmount) > 0) {
				throw new BusinessException("现金日记账本期借方发生总金额过大,不能结账。");
			}

			if (icreditA.compareTo(maxAmount) > 0 || icreditAMT_F.compareTo(maxAmount) > 0) {
				throw new BusinessException("现金日记账本期贷方发生总金额过大,不能结账。");
			}

			if (iydebit.compareTo(maxAmount) > 0 || iydebit_f.compareTo(maxAmount) > 0) {
				throw new BusinessException("现金日记账本年借方发生总金额过大,不能结账。");
			}

			if (iycredit.compareTo(maxAmount) > 0 || iycredit_f.compareTo(maxAmount) > 0) {
				throw new BusinessException("现金日记账本年贷方发生总金额过大,不能结账。");
			}

			if (ibalance.compareTo(maxAmount) > 0 || ibalance_f.compareTo(maxAmount) > 0) {
				throw new BusinessException("现金日记账期末余额总金额过大,不能结账。");
			}

		}

	}
	
	/**
	 * 校验银行日记账各项金额是否超出上限
	 * 
	 * @param bus
	 */
	public void closeCorp(DataMsgBus bus) {
		// Validates the bank journal without writing; updateCorp repeats the same steps and then
		// writes.
		List<Map> accountList = new ArrayList<Map>();

		String curYear = CashUtil.getCurYear();
		String curPeriod = CashUtil.getCurPeriod();

		try {
			// Every exception, unchecked included, ends the check silently.
			accountList = FinalCloseUtil.getBankAccount();
		} catch (Exception e) {
			return;
		}

		// 循环得出不同银行账号(根据币种优先) 校验
		for (Map map : accountList) {
			// Both cAccountGUID and cBankAcctGUID are read with toString, so a row lacking either
			// throws NullPointerException.
			String account = map.get("cAccountGUID").toString();

			// The start date is looked up by bank account and account together.
			String accountStartDate = CashUtil.getBankStartDate(map.get(
					"cBankAcctGUID").toString(),account);
			// dStartDate is sent only in the bank passes.
			bus.send("dStartDate", accountStartDate);
			
			boolean startInPeriod = CashUtil.dateInPeriod(accountStartDate,curYear, curPeriod);

			if (startInPeriod) {
				bus.send("preYear", curYear);
				bus.send("prePeriod", curPeriod);
			} else {
				Map prePeriodMap = CashUtil.getPrePeriodMap(curYear, curPeriod);
				bus.send("preYear", prePeriodMap.get("preYear"));
				bus.send("prePeriod", prePeriodMap.get("prePeriod"));
			}

			bus.send("account", account);
			bus.send("currency", CashUtil.getCurrency(account));
			// Sent so that the bank statements built next have the bank account on the bus.
			bus.send("cBankAcctGUID", map.get("cBankAcctGUID"));

			// 银行日记账初期余额Map
			Map corpInitMap = this.getCorpInitMap(bus);
			BigDecimal iInitAMT = this.getCorpInitAmt(corpInitMap);
			BigDecimal iInitAMT_F = this.getCorpInitAmt_F(corpInitMap);

			// 银行日记账 发生额List
			List<Map> corpAmountList = this.getCorpAmountList(bus);
			BigDecimal idebitA = this.getCorpDebitAmount(corpAmountList);
			BigDecimal idebitAMT_F = this.getCorpDebitAmount_F(corpAmountList);
			BigDecimal icreditA = this.getCorpCreditAmount(corpAmountList);
			BigDecimal icreditAMT_F = this.getCorpCreditAmount_F(corpAmountList);

			// 本年借贷方发生合计
			Map corpCurYearAmountMap = this.getCorpCurYearAmountMap(bus);

			// Zero defaults as in the cash passes.
			BigDecimal iydebitamt = (BigDecimal) corpCurYearAmountMap.get("iydebitamt");
			if (iydebitamt == null) {
				iydebitamt = new BigDecimal(0);
			}
			BigDecimal iydebitamt_f = (BigDecimal) corpCurYearAmountMap.get("iydebitamt_f");
			if (iydebitamt_f == null) {
				iydebitamt_f = new BigDecimal(0);
			}
			BigDecimal iycreditamt = (BigDecimal) corpCurYearAmountMap.get("iycreditamt");
			if (iycreditamt == null) {
				iycreditamt = new BigDecimal(0);
			}
			BigDecimal iycreditamt_f = (BigDecimal) corpCurYearAmountMap.get("iycreditamt_f");
			if (iycreditamt_f == null) {
				iycreditamt_f = new BigDecimal(0);
			}

			// 附加查询所需字段
			BigDecimal ibalance; // 本期末余额
			BigDecimal ibalance_f;
			BigDecimal iydebit = new BigDecimal(0); // 本年累计借方发生
			BigDecimal iydebit_f = new BigDecimal(0);
			BigDecimal iycredit = new BigDecimal(0); // 本年累计贷方发生
			BigDecimal iycredit_f = new BigDecimal(0);

			// 计算期末余额
			ibalance = iInitAMT.add(idebitA).subtract(icreditA);
			ibalance_f = iInitAMT_F.add(idebitAMT_F).subtract(icreditAMT_F);

			// Same period-1 reset rule as the cash passes.
			if (curPeriod.equals("1")) {
				iydebit = idebitA;
				iydebit_f = idebitAMT_F;
				iycredit = icreditA;
				iycredit_f = icreditAMT_F;
			} else {
				iydebit = iydebitamt.add(idebitA);
				iydebit_f = iydebitamt_f.add(idebitAMT_F);
				iycredit = iycreditamt.add(icreditA);
				iycredit_f = iycreditamt_f.add(icreditAMT_F);
			}

			// 金额上限：整数12位，小数9位
			BigDecimal maxAmount = new BigDecimal("999999999999.999999999");

			// Same limits as the cash checks; only the message names the bank journal.
			if (idebitA.compareTo(maxAmount) > 0 || idebitAMT_F.compareTo(maxAmount) > 0) {
				throw new BusinessException("银行日记账本期借方发生总金额过大,不能结账。");
			}

			if (icreditA.compareTo(maxAmount) > 0 || icreditAMT_F.compareTo(maxAmount) > 0) {
				throw new BusinessException("银行日记账本期贷方发生总金额过大,不能结账。");
			}

			if (iydebit.compareTo(maxAmount) > 0 || iydebit_f.compareTo(maxAmount) > 0) {
				throw new BusinessException("银行日记账本年借方发生总金额过大,不能结账。");
			}

			if (iycredit.compareTo(maxAmount) > 0 || iycredit_f.compareTo(maxAmount) > 0) {
				throw new BusinessException("银行日记账本年贷方发生总金额过大,不能结账。");
			}

			if (ibalance.compareTo(maxAmount) > 0 || ibalance_f.compareTo(maxAmount) > 0) {
				throw new BusinessException("银行日记账期末余额总金额过大,不能结账。");
			}

			
		}
	}
    /**
	 * 
	 * 银行日记账结帐
	 * @param bus
	 */
	public void updateCorp(DataMsgBus bus) {
		// Writes the bank rows. It runs last among the four passes, after closeCash has already
		// run its statements.
		List<Map> accountList = new ArrayList<Map>();

		String curYear = CashUtil.getCurYear();		
		String curPeriod = CashUtil.getCurPeriod();

		try {
			// A failed query stops the close; without bank accounts there is nothing to close.
			accountList = FinalCloseUtil.getBankAccount();
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			// A checked failure ends the bank pass with no bank rows written. The period advance
			// and the closing insert in doSubmitAction still run.
			return;
		}

		// 循环得出不同银行账号(根据币种优先) 结帐
		for (Map map : accountList) {
			String account = map.get("cAccountGUID").toString();
			// Same lookup as closeCorp; a missing cBankAcctGUID throws here.
			String accountStartDate = CashUtil.getBankStartDate(map.get("cBankAcctGUID").toString(),account);
			bus.send("dStartDate", accountStartDate);
			boolean startInPeriod = CashUtil.dateInPeriod(accountStartDate,curYear, curPeriod);

			if (startInPeriod) {
				// Same previous-period choice as closeCorp.
				bus.send("preYear", curYear);
				bus.send("prePeriod", curPeriod);
			} else {
				Map prePeriodMap = CashUtil.getPrePeriodMap(curYear, curPeriod);
				bus.send("preYear", prePeriodMap.get("preYear"));
				bus.send("prePeriod", prePeriodMap.get("prePeriod"));
			}

			bus.send("account", account);
			bus.send("currency", CashUtil.getCurrency(account));
			// Overwrites the previous account's bank key on the shared bus.
			bus.send("cBankAcctGUID", map.get("cBankAcctGUID"));

			// 银行日记账初期余额Map
			Map corpInitMap = this.getCorpInitMap(bus);
			BigDecimal iInitAMT = this.getCorpInitAmt(corpInitMap);
			BigDecimal iInitAMT_F = this.getCorpInitAmt_F(corpInitMap);

			// 银行日记账 发生额List
			List<Map> corpAmountList = this.getCorpAmountList(bus);
			BigDecimal idebitA = this.getCorpDebitAmount(corpAmountList);
			BigDecimal idebitAMT_F = this.getCorpDebitAmount_F(corpAmountList);
			BigDecimal icreditA = this.getCorpCreditAmount(corpAmountList);
			BigDecimal icreditAMT_F = this.getCorpCreditAmount_F(corpAmountList);

			// 本年借贷方发生合计
			Map corpCurYearAmountMap = this.getCorpCurYearAmountMap(bus);

			// Absent year totals become zero.
			BigDecimal iydebitamt = (BigDecimal) corpCurYearAmountMap.get("iydebitamt");
			if (iydebitamt == null) {
				iydebitamt = new BigDecimal(0);
			}
			BigDecimal iydebitamt_f = (BigDecimal) corpCurYearAmountMap.get("iydebitamt_f");
			if (iydebitamt_f == null) {
				iydebitamt_f = new BigDecimal(0);
			}
			BigDecimal iycreditamt = (BigDecimal) corpCurYearAmountMap.get("iycreditamt");
			if (iycreditamt == null) {
				iycreditamt = new BigDecimal(0);
			}
			BigDecimal iycreditamt_f = (BigDecimal) corpCurYearAmountMap.get("iycreditamt_f");
			if (iycreditamt_f == null) {
				iycreditamt_f = new BigDecimal(0);
			}

			// 附加查询所需字段
			BigDecimal ibalance; // 本期末余额
			BigDecimal ibalance_f;
			BigDecimal iydebit = new BigDecimal(0); // 本年累计借方发生
			BigDecimal iydebit_f = new BigDecimal(0);
			BigDecimal iycredit = new BigDecimal(0); // 本年累计贷方发生
			BigDecimal iycredit_f = new BigDecimal(0);

			// 计算期末余额
			ibalance = iInitAMT.add(idebitA).subtract(icreditA);
			ibalance_f = iInitAMT_F.add(idebitAMT_F).subtract(icreditAMT_F);

			// Period "1" resets the year totals, exactly as in closeCorp.
			if (curPeriod.equals("1")) {
				iydebit = idebitA;
				iydebit_f = idebitAMT_F;
				iycredit = icreditA;
				iycredit_f = icreditAMT_F;
			} else {
				iydebit = iydebitamt.add(idebitA);
				iydebit_f = iydebitamt_f.add(idebitAMT_F);
				iycredit = iycreditamt.add(icreditA);
				iycredit_f = iycreditamt_f.add(icreditAMT_F);
			}

			// 金额上限：整数12位，小数9位
			BigDecimal maxAmount = new BigDecimal("999999999999.999999999");

			// When these checks run, closeCash has already executed its cash statements; a failure
			// here throws after that.
			if (idebitA.compareTo(maxAmount) > 0 || idebitAMT_F.compareTo(maxAmount) > 0) {
				throw new BusinessException("银行日记账本期借方发生总金额过大,不能结账。");
			}

			if (icreditA.compareTo(maxAmount) > 0 || icreditAMT_F.compareTo(maxAmount) > 0) {
				throw new BusinessException("银行日记账本期贷方发生总金额过大,不能结账。");
			}

			if (iydebit.compareTo(maxAmount) > 0 || iydebit_f.compareTo(maxAmount) > 0) {
				throw new BusinessException("银行日记账本年借方发生总金额过大,不能结账。");
			}

			if (iycredit.compareTo(maxAmount) > 0 || iycredit_f.compareTo(maxAmount) > 0) {
				throw new BusinessException("银行日记账本年贷方发生总金额过大,不能结账。");
			}

			if (ibalance.compareTo(maxAmount) > 0 || ibalance_f.compareTo(maxAmount) > 0) {
				throw new BusinessException("银行日记账期末余额总金额过大,不能结账。");
			}

			// Sent only after this account passes every check.
			bus.send("debit", idebitA);
			bus.send("credit", icreditA);
			bus.send("debit_f", idebitAMT_F);
			bus.send("credit_f", icreditAMT_F);
			bus.send("iydebit", iydebit);
			bus.send("iycredit", iycredit);
			bus.send("iydebit_f", iydebit_f);
			bus.send("iycredit_f", iycredit_f);
			bus.send("ibalance", ibalance);
			bus.send("ibalance_f", ibalance_f);
			// 更新当前期新纪录本年累计 及 期末余额
			Eso eso = createSqlWithId("finance_ca_finals_finalclose.updateCurCorp").getEso(bus);
			// The current-period bank row is updated first; the next-period row is built
			// afterwards from the same values.
			getDbService().execute(eso);

			// 设定新记录guid
			String cguid = SimpleKey.getInstance().genKey();
			// A new key for each bank account's next-period row.
			bus.send("cguid", cguid);
			// 增加下一期新纪录
			Eso eso1 = createSqlWithId("finance_ca_finals_finalclose.updateNextCorp").getEso(bus);
			// After the last account, its keys and amounts remain on the bus for the statements
			// doSubmitAction runs next.
			getDbService().execute(eso1);
		}
	}	
	

}
