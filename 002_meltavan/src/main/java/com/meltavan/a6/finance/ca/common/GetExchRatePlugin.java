/*
 * Looks up the exchange rate for the bus currency cCurGUID on the date dDate and returns it as
 * text. It refuses the submit when no rate is set.
 */
package com.meltavan.a6.finance.ca.common;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.math.BigDecimal;

/**
 * <code>GetExchRatePlugin</code>类：用于获得汇率
 * 
 */
public class GetExchRatePlugin extends Plugin implements SubmitListener {
	@Override
	public void setValue(String name, String value) {

	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		String cCurGUID = bus.getString("cCurGUID");
		String dDate = bus.getString("dDate");
		BigDecimal exchRate = CashUtil.getExchRate(cCurGUID, dDate);
		// compareTo ignores scale, so a stored 0.0000 also counts as zero and raises the
		// missing-rate message.
		if (exchRate.compareTo(BigDecimal.ZERO) == 0) {
			throw new BusinessException("科目有外币核算,目前没有汇率,请先设置汇率。");
		}
		form.setReturn(exchRate.toString());
	}

}
