/*
 * Refreshes the form from the chosen account, start date and foreign-currency amounts. It looks up
 * the account's currency and sets cCurGUID. It writes back the parsed foreign year debit, year
 * credit and opening amounts. It fills the matching local amounts, which CashUtil.getAMT converts
 * with that currency and the start date and which are formatted for display.
 */
package com.meltavan.a6.finance.ca.init.cashinit;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.a6.finance.business.ca.util.NumberUtil;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.math.BigDecimal;

public class MaintainerUpdatePlugin  extends SqlPlugin implements SubmitListener{

	@Override
	public void setValue(String name, String value) {
		
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus msgBus) {
		// The conversions below use this looked-up currency, not whatever cCurGUID the form held
		// before.
		String cCurGUID = CashUtil.getCurrency(msgBus.getString("cAccountGUID"));
		String dStartDate = msgBus.getString("dStartDate");
		form.updateWidgetValue("cCurGUID", cCurGUID);
		String idebit_f = msgBus.getString("iYDebitAMT_F");
		String icredit_f = msgBus.getString("iYCreditAMT_F");
		String init_f = msgBus.getString("iInitAMT_F");
		BigDecimal idebit_BG = NumberUtil.unFormat(idebit_f);
		BigDecimal icredit_BG = NumberUtil.unFormat(icredit_f);
		BigDecimal init_BG = NumberUtil.unFormat(init_f);
		BigDecimal idebit_BG2 = CashUtil.getAMT(idebit_BG, cCurGUID, dStartDate);
		BigDecimal icredit_BG2 = CashUtil.getAMT(icredit_BG, cCurGUID, dStartDate);
		BigDecimal init_BG2 = CashUtil.getAMT(init_BG, cCurGUID, dStartDate);
		// Foreign fields get the parsed BigDecimal as it is, while the local fields get
		// formatToFinancial text.
		form.updateWidgetValue("iYDebitAMT_F", idebit_BG);
		form.updateWidgetValue("iYCreditAMT_F", icredit_BG);
		form.updateWidgetValue("iInitAMT_F", init_BG);
		form.updateWidgetValue("iYDebitAMT", NumberUtil.formatToFinancial(idebit_BG2));
		form.updateWidgetValue("iYCreditAMT", NumberUtil.formatToFinancial(icredit_BG2));
		form.updateWidgetValue("iInitAMT", NumberUtil.formatToFinancial(init_BG2));
	}

}
