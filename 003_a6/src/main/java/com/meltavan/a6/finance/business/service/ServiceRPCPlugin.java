/*
 * Submit plugin that exposes ServicePool to forms. The list action fills the list widget with the
 * loaded services and the failed classes, and the load action rebuilds the pool. Any other action
 * name is used as a service id with the bus as its parameter map, and the result is returned to
 * the form.
 */
package com.meltavan.a6.finance.business.service;

import com.meltavan.a6.finance.business.accountbook.util.MapUtil;
import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.util.StringUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ServiceRPCPlugin extends Plugin implements SubmitListener {

	public ServiceRPCPlugin() {
		super();
	}

	public void setValue(String name, String value) {
	}

	public void doSubmitAction(AbstractForm sourceForm, DataMsgBus bus) {

		if (bus.isAction("list")) {
			showAllServiceList(sourceForm, bus);
		} else if (bus.isAction("load")) {
			ServicePool.reload();
		} else {
			// An action that matches no service returns null to the form.
			sourceForm.setReturn(ServicePool.doService(bus.getCurrentAction(), bus));
		}
	}

	/**
	 * Loaded services come first, marked Y with their description. Failed classes follow, marked N
	 * with an empty id and the load error as the description.
	 */
	private void showAllServiceList(AbstractForm sourceForm, DataMsgBus bus) {
		List<Map> serviceInfoList = new ArrayList<Map>();
		for (Iterator<String> serviceIdIter = ServicePool.getServiceIds(); serviceIdIter.hasNext();) {
			String serviceId = serviceIdIter.next();
			IService service = ServicePool.getService(serviceId);
			serviceInfoList.add(createServiceRow(serviceId, service.getClass().getName(), "Y", service.getDesc()));
		}
		for (Iterator<String> initErrClassIter = ServicePool.getInitErrClasses(); initErrClassIter.hasNext();) {
			String className = initErrClassIter.next();
			String errmsg = ServicePool.getInitErrMsg(className);
			serviceInfoList.add(createServiceRow("", className, "N", errmsg));
		}
		sourceForm.updateWidgetValue("list", serviceInfoList, bus);

	}

	private Map createServiceRow(String id, String className, String state, String desc) {
		Map serviceRow = MapUtil.newInstance();
		serviceRow.put("serviceid", id);
		serviceRow.put("serviceclass", className);
		serviceRow.put("servicestate", state);
		serviceRow.put("servicedesc", desc);
		// Rows with a blank id, which here are the failed classes, get a red background style.
		if (StringUtil.isBlank(id)) {
			serviceRow.put("_style", "background:#FF0000");
		}
		return serviceRow;
	}

}
