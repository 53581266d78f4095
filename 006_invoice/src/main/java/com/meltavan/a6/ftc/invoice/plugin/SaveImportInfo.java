/*
 * Save hook for import settings: it writes the subsystem type and path from the bus onto every
 * TX_InputAuthInfo row with cSystemType 1, then fills the company name and tax number widgets from
 * a corporation record and reports success.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.Map;

public class SaveImportInfo extends SqlPlugin implements SubmitListener{

	public void setValue(String name, String value) {
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		DbSvr db = getDbService();
		Eso updEso = new Eso("update TX_InputAuthInfo set cSubSysType = ? ,cPath = ? where "
				+ "cSystemType = 1" ,new String[]{bus.getString("cSubSysType"),bus.getString("cpath")});
		db.execute(updEso);
		// select top 1 is SQL Server syntax; only the first row's cAccName and cTAXNo are used.
		Map<String, Object> companyInfo = db.getOneRecorder("select top 1 cAccName,cTAXNo from co_corporationinfo");
		form.updateWidgetValue("cAccname", companyInfo.get("cAccName"));
		form.updateWidgetValue("cTaxRegNo", companyInfo.get("cTAXNo"));
		form.sendMessage("保存成功!");
	}
}
