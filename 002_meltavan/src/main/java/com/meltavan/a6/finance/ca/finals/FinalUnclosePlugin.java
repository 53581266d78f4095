/*
 * Reopens the last closed period. doSubmitAction derives the previous year and period from curYear
 * and curPeriod and checks that a closing record exists. It then rolls back cash accounts and bank
 * accounts one by one, and finally moves the current period back and deletes the closing record.
 * All steps share the bus: each loop writes account, currency and, for banks, cBankAcctGUID into
 * it before running its delete and update queries.
 */
package com.meltavan.a6.finance.ca.finals;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.a6.finance.business.util.SqlUtil;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class FinalUnclosePlugin extends SqlPlugin implements SubmitListener {
	@Override
	public void setValue(String property, String value) {
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		Map map = CashUtil.getPrePeriodMap(bus.getString("curYear"), bus.getString("curPeriod"));
		bus.send("preYear", map.get("preYear"));
		bus.send("prePeriod", map.get("prePeriod"));

		Eso eso = createSqlWithId("finance_ca_finals_finalunclose.selectCosysclosing").getEso(bus);
		String closedate = this.getDbService().exeEsoForString(eso);
		// A blank close date means no closing record was found, so nothing is changed and a
		// BusinessException is thrown.
		if (StringUtils.isBlank(closedate)) {
			throw new BusinessException("期间未结账，不能进行反结账！");
		}
		this.uncloseCash(bus);
		this.uncloseCorp(bus);

		// These two queries run after both account loops, so the closing record is removed only
		// after every account has been processed.
		eso = createSqlWithId("finance_ca_finals_finalunclose.updateToPrePeriod").getEso(bus);
		this.getDbService().execute(eso);

		eso = createSqlWithId("finance_ca_finals_finalunclose.deleteCosysclosing").getEso(bus);
		this.getDbService().execute(eso);
	}

	public void uncloseCash(DataMsgBus bus) {
		List<String> cashAccountList = new ArrayList<String>();
		// A checked Exception from FinalCloseUtil means no cash accounts were found, so this step
		// is skipped; runtime exceptions still propagate.
		try {
			cashAccountList = FinalCloseUtil.getCashAccount();
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			return;
		}
		for (String account : cashAccountList) {
			bus.send("account", account);

			String currency = CashUtil.getCurrency(account);
			bus.send("currency", currency);

			// For each account, the current period's rows are deleted before the previous period's
			// rows are updated.
			Eso eso = createSqlWithId("finance_ca_finals_finalunclose.deleteCurCash").getEso(bus);
			this.getDbService().execute(eso);

			eso = createSqlWithId("finance_ca_finals_finalunclose.updatePreCash").getEso(bus);
			this.getDbService().execute(eso);
		}
	}

	public void uncloseCorp(DataMsgBus bus) {
		List<Map> accounts = new ArrayList<Map>();
		try {
			accounts = FinalCloseUtil.getBankAccount();
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			return;
		}
		for (Map map : accounts) {
			String account = map.get("cAccountGUID").toString();
			bus.send("account", account);

			String currency = CashUtil.getCurrency(account);
			bus.send("currency", currency);

			// The row's bank account id is placed on the bus next to the account before the delete
			// and update queries run.
			bus.send("cBankAcctGUID", map.get("cBankAcctGUID"));
			Eso eso = createSqlWithId("finance_ca_finals_finalunclose.deleteCurCorp").getEso(bus);
			this.getDbService().execute(eso);

			eso = createSqlWithId("finance_ca_finals_finalunclose.updatePreCorp").getEso(bus);
			this.getDbService().execute(eso);
		}
	}

	/**
	 * Runs the named query with the bus values and returns the map from SqlUtil.exeForMap.
	 */
	public Map getCashInitPeriodMap(DataMsgBus bus) {
		Eso eso = createSqlWithId("finance_ca_finals_finalunclose.cashInitPeriod").getEso(bus);
		return SqlUtil.exeForMap(eso);
	}

	public Map getCorpInitPeriodMap(DataMsgBus bus) {
		Eso eso = createSqlWithId("finance_ca_finals_finalunclose.corpInitPeriod").getEso(bus);
		return SqlUtil.exeForMap(eso);
	}

	public Map getCashStatement(DataMsgBus bus) {
		Eso eso = createSqlWithId("finance_ca_finals_finalunclose.cashStatement").getEso(bus);
		return SqlUtil.exeForMap(eso);
	}

	public Map getCorpStatement(DataMsgBus bus) {
		Eso eso = createSqlWithId("finance_ca_finals_finalunclose.corpStatement").getEso(bus);
		return SqlUtil.exeForMap(eso);
	}

}
