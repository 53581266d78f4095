/*
 * A plugin and submit listener whose two methods have empty bodies, so attaching it changes
 * neither config nor data.
 */
package com.meltavan.a6.finance.ca.bankstatement;

import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

public class VoucherImportPlugin extends Plugin implements SubmitListener {

	@Override
	public void setValue(String key, String value) {
		
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
	}
	
}
