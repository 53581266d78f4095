/*
 * Loads one row by cGUID from a configurable table, by default TX_InputVATInvoice, and returns it
 * to the form as a map. Before returning, dInvoiceDate, and for the input-invoice table also
 * iCheckTime, are cut to their first ten characters.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.Map;

@Deprecated
public class LoadDataPlugin extends SqlPlugin implements SubmitListener{

	private DbSvr db ;

	private String tableName;
	
	@Override
	public void setValue(String name, String value) {
		// The table name is reset to the default on every setValue call, so a later call with any
		// other name reverts an earlier tableName setting.
		tableName = "TX_InputVATInvoice";
		if(name != null && "tableName".equalsIgnoreCase(name)) {
			tableName = value;
		}
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		db = this.getDbService();
		
		String cGUID = bus.getString("cGUID");
		
		Map rtnM = db.getOneRecorder("select top 1 * from " + tableName + " where cGUID=?",new Object[]{cGUID});
		if(rtnM != null && rtnM.size() > 0) {
			// Keeping ten characters leaves the date part of a "YYYY-MM-DD hh:mm:ss" value. A null
			// dInvoiceDate, or one shorter than ten characters, throws here.
			String dInvoiceDate = rtnM.get("dInvoiceDate").toString().substring(0,10);
			String iCheckTime = "";
			//特殊处理 进项 认证时间
			if("TX_InputVATInvoice".equalsIgnoreCase(tableName)) {
				// An empty or missing check time becomes null, so the form gets no value instead
				// of an empty string.
				if(null == rtnM.get("iCheckTime") || rtnM.get("iCheckTime").toString().equals("")) {
					rtnM.put("iCheckTime",null);
				}else {
					iCheckTime = rtnM.get("iCheckTime").toString().substring(0,10);
					rtnM.put("iCheckTime",iCheckTime);
				}
			}
			rtnM.put("dInvoiceDate", dInvoiceDate);
		}
		
    	// When no row is found, the null or empty map is returned unchanged.
    	form.setReturn(rtnM);
	}
}
