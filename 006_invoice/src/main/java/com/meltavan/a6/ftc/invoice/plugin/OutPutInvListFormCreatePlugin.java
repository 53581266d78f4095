/*
 * On form creation, builds a connection-style string from the current data source link and stores
 * it in the page bus as importKPDBInfos, with the session login date as loginDate.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.aos.system.SessionHelper;
import com.meltavan.platform.config.xmlObject.Link;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.jdbc.datasource.Dm;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.FormCreateListener;

/**
 * 销项发票列表
 * 
 */
public class OutPutInvListFormCreatePlugin extends SqlPlugin implements FormCreateListener {

	@Override
	public void onFormCreate(AbstractForm form, DataMsgBus bus) {
		DbSvr db = this.getDbService();
		
		Link l = Dm.searchDs(db.getDsId()) .getLink();
		String ip = l.getIp();
		String port = l.getPort();
		String dbname = l.getDbname();
		String user = l.getUser();
		String pwd = l.getPwd();
		
		String date = SessionHelper.getLoginDate();
		
		// The format is "Address=<ip>,<port>;DATABASE=<dbname>;User ID=<user>;PWD=<pwd>" with no
		// spaces added. Any null part appears as the text "null".
		String dbInfos = "Address="+ip+","+port+";"+"DATABASE="+dbname+";"+"User ID="+user+";"+"PWD="+pwd;
		
		form.storeIntoPageBus("importKPDBInfos",dbInfos);
		form.storeIntoPageBus("loginDate",date);
		
	}
	 

}
