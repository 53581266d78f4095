/*
 * Reverses one voucher as a submit listener: the constructor fixes the account, user and voucher
 * ID, and doSubmitAction runs the reversal against that account's database and stores a result.
 * getRtn reads that result afterwards and returns null if the action has not run yet.
 */
package com.meltavan.a6.finance.business.voucher.webservice.impl;

import com.meltavan.a6.finance.business.voucher.service.VouCrudExcludeRService;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

public class PzReder implements SubmitListener{
	private String accountID = null;
	private String userID = null;
	private String pzGUID = null;
	private String result = null;
	
	public PzReder(String accountID, String userID, String pzGUID) {
		this.accountID = accountID;
		this.userID = userID;
		this.pzGUID = pzGUID;
	}
	
	public String getRtn(){
		return this.result;
	}

	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		VouCrudExcludeRService pzService = new VouCrudExcludeRService();
		String newPzGUID = "";
				
		DbSvr dbSvr = null;
		dbSvr = DbSvr.getDbService(this.accountID);
		//冲销凭证，失败时按错误信息返回错误码
		try{
			newPzGUID = pzService.redVoucher(dbSvr,this.userID, this.pzGUID);
			System.out.println("冲销凭证成功" + newPzGUID);
			// On success the stored result is the original voucher ID that was passed in, not the
			// ID of the new reversing voucher.
			this.result = this.pzGUID;
		} catch(Exception ex){
			// Codes err001 and err002 mark messages saying the voucher was already deleted or
			// already reversed. Any other failure, including one with a null message, yields
			// err000 followed by the message, for example err000_null.
			String tmp = ex.getMessage();
			if(tmp != null && tmp.indexOf("凭证已经被删除")>=0){
				this.result = "err001_" + tmp; 
			}else if(tmp != null && tmp.indexOf("凭证已经被冲销")>=0){
				this.result = "err002_" + tmp;
			}else{
				this.result = "err000_" + tmp;
			}
		}
		
	}
}
