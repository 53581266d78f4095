/*
 * Looks up the currency of the account whose value sits in the bus field named by accountField,
 * then writes it into one or more form widgets named by currencyField. The platform fills both
 * names through setValue before doSubmitAction runs. A blank currencyField makes the submit update
 * nothing.
 */
package com.meltavan.a6.finance.ca.common;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import org.apache.commons.lang.StringUtils;

/**
 * 根据账户取币种，并更新到指定的币种字段（可用逗号分隔多个字段）
 * 
 */
public class CashAccountAndCurrencyUpdate extends SqlPlugin implements
		SubmitListener {
	public String accountField;
	public String currencyField;

	@Override
	public void setValue(String name, String value) {
		if ("accountField".equals(name)) {
			accountField = value;
		} else if ("currencyField".equals(name)) {
			currencyField = value;
		}
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		String accountGUID = CashUtil.getCurrency(bus.getString(accountField));
		String[] fields;
		if (StringUtils.isNotBlank(currencyField)) {
			// A split happens only when a comma sits after index 0: "a,b" updates widgets a and b,
			// while ",b" is passed whole as one widget name.
			if (currencyField.indexOf(",") > 0) {
				fields = currencyField.split(",");
				for (String e : fields) {
					form.updateWidgetValue(e, accountGUID);
				}
			} else {
				form.updateWidgetValue(currencyField, accountGUID);
			}
		}
	}
}
