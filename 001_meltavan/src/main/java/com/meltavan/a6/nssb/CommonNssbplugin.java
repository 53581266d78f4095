/*
 * On submit, wraps the bus in an NssbParam and fetches reportServiceBean from the platform context
 * as an A6RepDataGetter. It then returns the filled report text to the form, using the web root
 * path as the template base.
 */
package com.meltavan.a6.nssb;

import com.meltavan.a6.utils.A6RepDataGetter;
import com.meltavan.platform.core.ProductInfo;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

public class CommonNssbplugin extends SqlPlugin implements SubmitListener{

	/**
	 * Takes no configuration; every key is ignored.
	 */
	@Override
	public void setValue(String key, String content) {
		
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		String webRealPath = ProductInfo.getWebRealPath();
		NssbParam param = new NssbParam(bus);
		A6RepDataGetter reportService = (A6RepDataGetter) Context.getBean("reportServiceBean");
		String reportData = reportService.getReportData(param, webRealPath);
		form.setReturn(reportData);
	}
	
	
}
