/*
 * Returns the saved report's cGUID and cReportName to the form as a map, but only when the submit
 * created the report.
 */
package com.meltavan.u3.finance.re.plugin;

import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.HashMap;
import java.util.Map;

public class ReportAfterSaved implements SubmitListener {

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		// cCreator is sent by ReportBeforeSaved only when cGUID was blank, so an edit of an
		// existing report returns nothing.
		if (bus.getValue("cCreator") != null) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("cGUID", (String) bus.getValue("cGUID"));
			map.put("cReportName", (String) bus.getValue("cReportName"));
			form.setReturn(map);
		}
	}
}
