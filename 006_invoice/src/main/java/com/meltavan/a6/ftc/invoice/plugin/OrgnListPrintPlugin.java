/*
 * Prints the organisation list by reusing SimpleExportPlugin. Its orgData builds the rows, and
 * Print.setPrintList hands them to the print.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.a6.ftc.invoice.export.SimpleExportPlugin;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.print.Print;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.List;
import java.util.Map;

public class OrgnListPrintPlugin extends SqlPlugin implements SubmitListener{
	
	SimpleExportPlugin export = new SimpleExportPlugin();
	
	/**
	 * Every setting is forwarded, so printing uses exactly the export plugin's configuration.
	 */
	@Override
	public void setValue(String name, String value) {
		export.setValue(name, value);
	}
	
	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		List<Map> result = export.orgData(form, bus);
		Print.setPrintList(bus, result);
		
	}
}
