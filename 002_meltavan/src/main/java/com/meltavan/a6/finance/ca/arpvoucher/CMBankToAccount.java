/*
 * Handles cascading choices on a form. Choosing a bank reloads the bank-account list with that
 * bank's lines where icloseflag is 1. Choosing a bank-account line fills in its linked account and
 * locks that field.
 */
package com.meltavan.a6.finance.ca.arpvoucher;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

public class CMBankToAccount extends SqlPlugin implements SubmitListener {



	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		String sql1 = null;
		String sql2 = null;
		String cBank = null;
		String cbankAcct = null;
		// A null bank value becomes an empty string, which skips the reload.
		cBank = bus.getString("bank") == null?"":bus.getString("bank").toString();
		if(!cBank.equals("")){
			sql1 = "select cm.cGUID as code, cm.caccount name from cm_bankline cm inner join CM_Bank cb on cm.cHeadGUID=cb.cGUID where icloseflag=1 and cb.cGUID=?";
			form.updateWidgetLocalData("cBankAcctNub", this.getDbService().getListResult(sql1, new Object[]{cBank}));
		}
		
		cbankAcct = bus.getString("cBankAcctNub")==null?"":bus.getString("cBankAcctNub").toString();
		if(!cbankAcct.equals("")){
			sql2 = "select cAccountGUID from cm_bankline where cGUID=?";
			form.updateWidgetLocalData("cAcctGUID", this.getDbService().getStringResult(sql2, new Object[]{cbankAcct}));
			// The account is locked so it stays matched to the chosen bank line.
			form.disableWidget("cAcctGUID", true);
		}
		
	}

	
	@Override
	public void setValue(String key, String value) {
		
	}

}
