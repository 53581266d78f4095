/*
 * Loads bank accounts through a named SQL statement and sets them as the local options of the
 * configured bankAcctField widget.
 */
package com.meltavan.a6.finance.ca.common;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.List;

public class BankAcctDisplay extends SqlPlugin implements SubmitListener {

	public String bankAcctField;

	public void setValue(String beanId, String value) {
		if ("bankAcctField".equals(beanId)) {
			this.bankAcctField = value;
		}
	}

	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {

		Eso sql = createSqlWithId("finance_ca_common.bankAccountForStatement").getEso(bus);
		// The "notDisplayAll" action switches to the NotClose variant of the query; any other
		// action uses the full list.
		if (("notDisplayAll").equals(bus.getCurrentAction())) {
			sql = createSqlWithId("finance_ca_common.bankAccountForStatementNotClose").getEso(bus);
		}
		List l = getDbService().executeQuery(sql);
		form.updateWidgetLocalData(bankAcctField, l);
	}

}
