/*
 * Checks whether the chosen vouchers already carry cash flow, using the same id handling as the
 * automatic-add submit. "ids" is split on commas, and an absent value returns null. Otherwise the
 * map from AutoAddCashflowService.checkHasCF is returned to the form.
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
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		String ids =bus.getString("ids");
		String[] idArray = null;
		List<String> idList = new ArrayList<String>();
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
		// The empty map made above is replaced, and whatever checkHasCF builds is handed to
		// form.setReturn as is.
		retMap = autoAddService.checkHasCF(idList);
		form.setReturn(retMap);
	}

}
