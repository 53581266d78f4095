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
 * 用于判断所选中的凭证是否已有现金流量
 * 调用AutoAddCashflowService中的checkHasCF方法进行判断，返回提示信息
 *
 */
public class HasCFPlugin extends SqlPlugin implements SubmitListener {
	@Override
	public void setValue(String key, String value) {
	}

	@Override
	public void doSubmitAction(AbstractForm from, DataMsgBus bus) {
		String ids =bus.getString("ids");
		String[] ids1 = null;
		List<String> iiids = new ArrayList<String>();
		if(ids!= null){
			// A null "ids" skips this. "" still adds one empty id, and trailing commas add none.
			ids1 = ids.split(",");
			for(String str:ids1){
				iiids.add(str);
			}
		}
		Map<String, Object> retMap = new HashMap<String, Object>();
		// In practice only a null "ids" reaches this early return.
		if(iiids==null||iiids.size()==0){//如果传入的凭证ids为空，直接返回null
			from.setReturn(null);
			return;
		}
		AutoAddCashflowService autoAddService = new AutoAddCashflowService();
		// The service's result map replaces the empty map built above.
		retMap = autoAddService.checkHasCF(iiids);
		from.setReturn(retMap);
	}

}
