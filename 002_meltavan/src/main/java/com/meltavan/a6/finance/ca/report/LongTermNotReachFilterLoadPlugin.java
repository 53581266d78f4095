/*
 * On submit, fills the local options of the "currency" widget from the bank account in
 * cBankAcctGUID. It lists the account's currency map when one is found, plus the native currency
 * whenever that map's "code" differs from the native currency GUID. An empty map has no "code", so
 * only the native currency is listed in that case.
 */
package com.meltavan.a6.finance.ca.report;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LongTermNotReachFilterLoadPlugin extends SqlPlugin implements SubmitListener {

	@Override
	public void setValue(String key, String value) {
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		Map currency = CashUtil.getCurrencyMap(bus.getString("cBankAcctGUID"));
		List currencyList = new ArrayList();
		if(!currency.isEmpty()){
			currencyList.add(currency);
		}
		if(!CashUtil.getNativeCurrencyGUID().equals(currency.get("code"))){
			currencyList.add(CashUtil.getNativeCurrency());
		}
		form.updateWidgetLocalData("currency", currencyList);
	}

}
