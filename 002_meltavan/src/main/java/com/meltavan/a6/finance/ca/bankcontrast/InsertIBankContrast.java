/*
 * Before each record is processed, iDefine2 is derived from iBankContrast. A missing or blank
 * value gives null and "2" gives 2.
 */
package com.meltavan.a6.finance.ca.bankcontrast;

import com.meltavan.platform.bill.IBeforeEach;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 每一笔记录处理前，对账标记为空时iDefine2置为null，对账标记为2时iDefine2置为2
 */
public class InsertIBankContrast implements IBeforeEach,SubmitListener {

	@Override
	public boolean doBeforeEach(DataMsgBus bus, Map params) {
		// Other iBankContrast values leave iDefine2 as it is, and every record returns true.
		if((!params.containsKey("iBankContrast")) | StringUtils.isBlank((String) params.get("iBankContrast"))){
			params.put("iDefine2", null);
		}
		if("2".equalsIgnoreCase((String) params.get("iBankContrast"))){
			params.put("iDefine2", 2);
		}
		return true;
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {

	}

}
