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

/**
 * Sends the comma-separated voucher ids to AutoAddCashflowService.autoAddCashflow and returns its
 * result map to the form.
 */
public class AutoAddCFPlugin extends SqlPlugin implements SubmitListener {
	@Override
	public void setValue(String key, String value) {
	}

	@Override
	public void doSubmitAction(AbstractForm from, DataMsgBus bus) {
		String ids =bus.getString("ids");
		String[] ids1 = null;
		List<String> iiids = new ArrayList<String>();
		if(ids!= null){
			// split drops trailing empties, so "a,b," gives [a, b], but "" still gives one empty
			// id.
			ids1 = ids.split(",");
			for(String str:ids1){
				iiids.add(str);
			}
		}
		Map<String, Object> retMap = new HashMap<String, Object>();
		// Only a missing "ids" leaves the list empty, and then the form gets null.
		if(iiids==null||iiids.size()==0){//如果传入的凭证ids为空，直接返回null
			from.setReturn(null);
			return;
		}
		AutoAddCashflowService autoAddService = new AutoAddCashflowService();
		retMap = autoAddService.autoAddCashflow(iiids);
		from.setReturn(retMap);
	}

}
