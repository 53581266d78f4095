/*
 * Fills the iYear and iMonth widgets from a date on the bus, resolved through Util.getTimeMap.
 * outputGetPeriod uses dInvoiceDate and inputGetPeriod uses iCheckTime. The form gets 1 when a
 * period is found and 0 otherwise.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.a6.ftc.invoice.service.Util;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.Map;

/**
 * 处理期间的类
 */
public class DealPeriodPlugin extends SqlPlugin implements
		SubmitListener {
	@Override
	public void setValue(String name, String value) {
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		DbSvr db = this.getDbService();
		if(bus.isAction("outputGetPeriod")){
			Map m = Util.getTimeMap(db, bus.getString("dInvoiceDate"));
			// A null or empty map leaves both widgets unchanged and returns 0.
			if(m !=null && !m.isEmpty()){
				form.updateWidgetValue("iYear", m.get("iYear"));
				form.updateWidgetValue("iMonth", m.get("iMonth"));
				form.setReturn(1);
			}else{
				form.setReturn(0);
			}
		}
		// Tested separately from the first action rather than as an else-branch.
		if(bus.isAction("inputGetPeriod")){
			Map m = Util.getTimeMap(db, bus.getString("iCheckTime"));
			if(m !=null && !m.isEmpty()){
				form.updateWidgetValue("iYear", m.get("iYear"));
				form.updateWidgetValue("iMonth", m.get("iMonth"));
				form.setReturn(1);
			}else{
				form.setReturn(0);
			}
		}
	}

}
