/*
 * Handles a submit that adds cash flow automatically for a set of vouchers. The comma-separated
 * "ids" value from the bus is split into a list and passed to
 * AutoAddCashflowService.autoAddCashflow, and the map it returns becomes the form's return value.
 */
package com.meltavan.a6.finance.gl.cashflowoppacct.plugin;

import com.meltavan.a6.finance.gl.cashflowoppacct.service.AutoAddCashflowService;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AutoAddCFPlugin extends SqlPlugin implements SubmitListener {
	@Override
	public void setValue(String key, String value) {
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		String ids =bus.getString("ids");
		String[] idArray = null;
		List<String> idList = new ArrayList<String>();
		// When "ids" is absent, the list stays empty and the method returns null below. An empty
		// string splits into one empty element, so it still reaches the service.
		if(ids!= null){
			idArray = ids.split(",");
			for(String id:idArray){
				idList.add(id);
			}
		}
		Map<String, Object> retMap = new HashMap<String, Object>();
		if(idList==null||idList.size()==0){//如果传入的凭证ids为空，直接返回null
			form.setReturn(null);
			return;
		}
		AutoAddCashflowService autoAddService = new AutoAddCashflowService();
		retMap = autoAddService.autoAddCashflow(idList);
		form.setReturn(retMap);
	}

}
