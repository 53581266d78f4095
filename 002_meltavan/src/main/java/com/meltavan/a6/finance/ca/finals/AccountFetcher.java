/*
 * Refills the account choice list when the form is submitted. A type1 of "1" runs the bank account
 * query and "2" runs the cash account query, both bound to the bus values. The rows go to the
 * account widget, and the currency widget is cleared so no currency stays selected from the
 * previous list.
 */
package com.meltavan.a6.finance.ca.finals;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.List;

public class AccountFetcher extends SqlPlugin implements SubmitListener {
	@Override
	public void setValue(String property, String value) {
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		Eso eso = null;
		String type1 = bus.getString("type1");
		if ("1".equals(type1)) {// 银行现金
			SqlInfo sqlinfo = createSqlWithId("finance_ca_common.bankAccountLeaf");
			eso = sqlinfo.getEso(bus);

		} else if ("2".equals(type1)) {// 日记账
			SqlInfo sqlinfo = createSqlWithId("finance_ca_common.cashAccountForStatement");
			eso = sqlinfo.getEso(bus);

		}
		List list = this.getDbService().executeQuery(eso);
		form.updateWidgetLocalData("account", list);
		form.updateWidgetValue("currency", "");
	}

}
