/*
 * Defaults the filter's year and month to the current period of the configured subsystem when the
 * form opens.
 */
package com.meltavan.a6.finance.ca.Exchange.plugin;

import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.FormCreateListener;
import com.meltavan.u3Common.busutil.ApUtil;

import java.util.HashMap;
import java.util.Map;

public class InitExchFilterPlugin extends Plugin implements FormCreateListener {

	private Map<String, Object> settings = new HashMap<String, Object>();

	public void setValue(String name, String value) {
		settings.put(name, value);
	}

	public void onFormCreate(AbstractForm form, DataMsgBus bus) {
		bus.sendout(settings);
		
		// cSubSysCode comes from the injected settings, not the bus. Defaults are written only
		// when both year and month are absent, so a given year or month is kept.
		Map curPeriod = ApUtil.getCurPeriod(settings.get("cSubSysCode").toString());
		if ((bus.getValue("year") == null) && (bus.getValue("month")==null)) {
			bus.send("year", curPeriod.get("iYear").toString());
			bus.send("month", curPeriod.get("iMonth").toString());
		}

	}
}
