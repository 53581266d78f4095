/*
 * On submit, loads the rows of query outputInvImport.getSA_TaxInv with the bus as parameters and
 * puts them in the form's list widget, calling EncryptService.beforeQuery before the query and
 * afterQuery after it.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.service.EncryptService;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.List;
import java.util.Map;

public class QuerySaInvoicePlugin extends SqlPlugin implements SubmitListener{
	
	@Override
	public void setValue(String name, String value) {

	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		DbSvr dbSvr = DbSvr.getDbService(null);
		EncryptService es = new EncryptService();
		// Failures of beforeQuery and afterQuery are swallowed, so the query and the widget update
		// run either way.
		try {
			es.beforeQuery(dbSvr);
		} catch (Exception e) {}
		
		List<Map> reslist = dbSvr.queryIdForList("outputInvImport.getSA_TaxInv",bus);
		
		try {
			es.afterQuery(dbSvr);
		} catch (Exception e) {}
		form.updateWidgetValue("list", reslist);
	}

}
