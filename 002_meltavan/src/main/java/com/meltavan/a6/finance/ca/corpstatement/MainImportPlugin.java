/*
 * Submit listener for importing journals; neither of its methods reads its arguments or changes
 * any state.
 */
package com.meltavan.a6.finance.ca.corpstatement;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

/**
 * 引入日记账
 */
public class MainImportPlugin extends SqlPlugin implements SubmitListener{

	public void setValue(String parameter, String value) {
	
	}

	public void doSubmitAction(AbstractForm container, DataMsgBus eventMsgBus) {
	
	}

}
