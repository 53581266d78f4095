/*
 * setValue stores three update statements by key, ignoring any other key, and doSubmitAction runs
 * them in that order with the session's userID as their single parameter. Any failure is printed
 * and rethrown as a RuntimeException, which ends the submit.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.SessUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

/**
 * 销项发票导入后，按配置的SQL用当前登录用户更新开票人、审核人、付款人。
 */
public class ImportFormKPAfterPlugin extends SqlPlugin implements SubmitListener{
	
	String sql_cCreator;
	String sql_cChecker;
	String sql_cPayee;
	
	
	public void setValue(String key, String value) {
		if(key.equals("sql_cCreator")){
			sql_cCreator = value;
		}
		if(key.equals("sql_cChecker")){
			sql_cChecker = value;
		}
		if(key.equals("sql_cPayee")){
			sql_cPayee = value;
		}
    }
	
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		
		try{
			DbSvr db = DbSvr.getDbService(null);
			Object currentLoginUser = SessUtil.getSessionValue("userID");
			// Each configured statement must have exactly one placeholder, which is filled with
			// the user ID.
			db.update(sql_cCreator, new Object[]{ currentLoginUser });
			db.update(sql_cChecker, new Object[]{ currentLoginUser });
			db.update(sql_cPayee, new Object[]{ currentLoginUser });
		}catch(Exception e){
			System.out.println("销项发票（开票系统）导入后，处理开票人、审核人、付款人出错......");
			e.printStackTrace();
			throw new RuntimeException("销项发票（开票系统）导入后，处理开票人、审核人、付款人出错", e);
		}
					
	}

}
