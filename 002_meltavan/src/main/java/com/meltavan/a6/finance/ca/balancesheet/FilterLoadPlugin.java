/*
 * Fills the balance sheet filter form from the chosen bank account and period: the currency
 * choices, the closing date and the balance direction, all through CashUtil lookups. The currency
 * list is always replaced. The closing date and the direction are skipped when their inputs are
 * blank or not found.
 */
package com.meltavan.a6.finance.ca.balancesheet;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class FilterLoadPlugin extends SqlPlugin implements SubmitListener {

	@Override
	public void setValue(String key, String value) {
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		//币种
		String cBankAcctGUID = bus.getString("cBankAcctGUID");//银行账号
		Map<String, Object> currency = CashUtil.getCurrencyMap(cBankAcctGUID);
		List<Map<String, Object>> currencyList = new ArrayList<Map<String, Object>>();
		// The account's currency comes first when found. The native currency is added after it
		// unless it is that same currency, so a native-currency account lists one entry and a
		// foreign one lists two. An account with no currency gives no code, so only the native
		// currency is listed.
		if(!currency.isEmpty())
			currencyList.add(currency);
		if(!CashUtil.getNativeCurrencyGUID().equals(currency.get("code")))
			currencyList.add(CashUtil.getNativeCurrency());
		form.updateWidgetLocalData("currency", currencyList);
		
		//期间
		String iYear = bus.getString("iYear");
		String iPeriod = bus.getString("iPeriod");
		// Both year and period must be non-blank; the closing date is that period's dEndDate.
		if(StringUtils.isNotBlank(iYear) && StringUtils.isNotBlank(iPeriod)){
			Map<String,Object> dateMap = CashUtil.getDateMap(iYear, iPeriod);
			form.updateWidgetValue("dClosingDate", dateMap.get("dEndDate").toString());
		}
		
		//余额方向
		Map<String, Object> bankAcct = CashUtil.getBankAcctMap(cBankAcctGUID);
		// The direction is copied only when the account record is found.
		if(!bankAcct.isEmpty()){
			form.updateWidgetValue("iBalanceDir", bankAcct.get("iBalanceDir").toString());
		}
	}

}
