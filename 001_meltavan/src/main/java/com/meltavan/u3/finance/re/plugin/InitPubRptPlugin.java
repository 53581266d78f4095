/*
 * On form creation, sends the ids of every report variable held by the "formulaForge" bean to the
 * bus as one string under "reportvar".
 */
package com.meltavan.u3.finance.re.plugin;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.FormCreateListener;
import com.meltavan.u3.finance.re.forge.FormulaForge;
import com.meltavan.u3.finance.re.var.IReportVar;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class InitPubRptPlugin extends SqlPlugin implements FormCreateListener {

	public InitPubRptPlugin() {
		super();
	}

	public void setValue(String key, String value) {

	}
	public void onFormCreate(AbstractForm formListener, DataMsgBus bus) {
		ArrayList rptvars = ((FormulaForge)Context.getBean("formulaForge")).getReportvar();
		String[] ids = new String[rptvars.size()];
		for(int i=0;i<rptvars.size();i++){
			ids[i] = ((IReportVar)rptvars.get(i)).getId();
		}
		// Ids are joined with ";", so variables A and B give "A;B", and an empty list gives an
		// empty string.
		bus.send("reportvar", StringUtils.join(ids, ";"));
	}
}
