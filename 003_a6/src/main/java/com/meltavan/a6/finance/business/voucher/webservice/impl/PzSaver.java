/*
 * Saves an imported voucher XML as a submit listener: the constructor fixes the account, user and
 * XML, and doSubmitAction saves through the voucher service and stores the reply. getRtn returns
 * that reply afterwards, or null before the action has run.
 */
package com.meltavan.a6.finance.business.voucher.webservice.impl;

import com.meltavan.a6.finance.business.voucher.service.VouCrudExcludeRService;
import com.meltavan.a6.finance.business.voucher.util.Tools;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.Date;
import java.util.Map;

public class PzSaver implements SubmitListener{
	private String accountID = null;
	private String userID = null;
	private String importXML = null;
	private String result = null;
	
	public PzSaver(String accountID, String userID, String importXML) {
		this.accountID = accountID;
		this.userID = userID;
		this.importXML = importXML;
	}
	
	public String getRtn(){
		return this.result;
	}

	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		VouCrudExcludeRService pzService = new VouCrudExcludeRService();
		// Today's date, formatted as yyyy-MM-dd, is passed to the save as the login date.
		String loginDate = Tools.formatDate(new Date(),"yyyy-MM-dd");
		DbSvr db= DbSvr.getDbService(this.accountID);
		Map rtnM = pzService.saveWbVoucher(db ,this.userID, loginDate, this.importXML);
		if(rtnM.get("msg") !=null ){
			System.out.println(rtnM.get("msg"));
			
		}
		
		// The stored result is the map's xml entry as a string, while a msg entry is only printed
		// and never returned.
		this.result =rtnM.get("xml").toString();
		System.out.println(this.result);
	}
}
