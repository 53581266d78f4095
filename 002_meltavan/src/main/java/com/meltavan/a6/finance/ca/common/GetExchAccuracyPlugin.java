/*
 * Returns, as a string, the exchange-rate precision setting that CashUtil reports for the currency
 * in the bus field cCurGUID. The plugin reads no configuration.
 */
package com.meltavan.a6.finance.ca.common;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

/**
 * <code>GetExchAccuracyPlugin</code>类：用于获得汇率精度设置信息
 * 
 */
public class GetExchAccuracyPlugin extends Plugin implements SubmitListener {
	@Override
	public void setValue(String name, String value) {
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		String cCurGUID = bus.getString("cCurGUID");
		form.setReturn(CashUtil.getExchAccuracy(cCurGUID).toString());
	}
}
