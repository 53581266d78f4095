/*
 * Fills a fresh bank statement form for the bank account on the bus. It sets the start date, the
 * current period's dates, year and period, the creator from loginid, the current balance, the
 * balance direction and an empty grid. mountPlugin keeps a mounted BankFormat; other extensions
 * are ignored.
 */
package com.meltavan.a6.finance.ca.bankstatement;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.platform.core.ExtendPoint;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.ArrayList;
import java.util.Map;

public class NewFormLoadPlugin extends SqlPlugin implements SubmitListener, ExtendPoint {
	
	private BankFormat bankFormat;

	public void setValue(String xpath, String value) {
	}

	public void doSubmitAction(AbstractForm absForm, DataMsgBus bus) {
		
		//银行账号
		String cBankAcctGUID = bus.getString("cBankAcctGUID");
		//账户信息
		Map queryBankAcctMap = CashUtil.getBankAcctMap(cBankAcctGUID);
		//期初日期
		String dStartDate = queryBankAcctMap.get("dStartDate").toString().substring(0, 10);
		// Only the first ten characters of the account's dStartDate are kept, so its text must be
		// at least that long.
		absForm.updateWidgetValue("dStartDate", dStartDate);
		
		//当前日期的开始日期和结束日期、年和期间
		Map curDateMap = CashUtil.getCurDateMap();
		Object dStaDate = curDateMap.get("dBeginDate");
		Object dEndDate = curDateMap.get("dEndDate");
		absForm.updateWidgetValue("beginDate", dStaDate);
		absForm.updateWidgetValue("endDate", dEndDate);
		String iYear = CashUtil.getCurYear();
		absForm.updateWidgetValue("curYear", iYear);
		String iPeriod = CashUtil.getCurPeriod();
		absForm.updateWidgetValue("curPeriod", iPeriod);
		
		String cCreatorGUID = bus.getString("loginid");
		absForm.updateWidgetValue("cCreatorGUID", cCreatorGUID);
		
		
		//当前余额
		Number iRemain = getDbService().queryForNumber("finance_ca_bankstatement_main.loadRemain", bus);
		// When loadRemain returns null, the balance widget shows 0.
		if (iRemain != null) {
			absForm.updateWidgetValue("iRemain", iRemain);
		} else {
			absForm.updateWidgetValue("iRemain", 0);
		}
		
		Map rs = getDbService().queryFirstRow("finance_ca_bankstatement_main.initparam", bus);
		// Only iBalanceDir is taken from the first initparam row.
		absForm.updateWidgetValue("iBalanceDir", rs.get("iBalanceDir"));
		
		absForm.updateWidgetValue("grid", new ArrayList());
		
	}

	public void mountPlugin(Object extend) {
		if(extend instanceof BankFormat) {
			bankFormat = (BankFormat) extend;
		}
	}

}
