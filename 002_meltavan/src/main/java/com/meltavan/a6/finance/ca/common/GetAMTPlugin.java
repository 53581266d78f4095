/*
 * Converts the foreign-currency amount iAMT_F to a local amount and returns it as text. The
 * business state decides where the rate comes from. In view, or with no state, CashUtil finds the
 * rate for the currency on dDate. In modify, the exchange rate already on the bus is used.
 */
package com.meltavan.a6.finance.ca.common;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;
import com.meltavan.u3Common.busutil.ApUtil;

import java.math.BigDecimal;

/**
 * <code>GetAMTPlugin</code>类：用于取本币值
 * 
 */
public class GetAMTPlugin extends Plugin implements SubmitListener {
	@Override
	public void setValue(String name, String value) {

	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		Number iAMT_F = ApUtil.getNumber(bus.get("iAMT_F"));// 原币金额
		String cCurGUID = bus.getString("cCurGUID");// 币种
		String dDate = bus.getString("dDate");// 日期
		String state = bus.getString("state") == null ? "" : bus
				.getString("state");// 业务态
		Number iExchRate_F = ApUtil.getNumber(bus.get("iExchRate"));// 汇率
		BigDecimal iAMT = null;
		if (state.equals("view") || state.equals("")) {
			iAMT = CashUtil.getAMT(iAMT_F, cCurGUID, dDate);// 本币金额
		}
		if (state.equals("modify")) {
			iAMT = CashUtil.getAMT(iAMT_F, iExchRate_F, cCurGUID);// 本币金额
		}
		// Any other state leaves iAMT null, so the form receives an empty string.
		form.setReturn(iAMT == null ? "" : iAMT.toString());// 本币金额
	}

}
