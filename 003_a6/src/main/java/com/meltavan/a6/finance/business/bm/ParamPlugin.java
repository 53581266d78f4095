/*
 * Answers two form actions. getParam returns the preference stored under the bus's code, or 0 when
 * the code is blank. checkBill returns an auto-audit setting for the form's business code, read
 * from the named query, from the U3_GL_AutoCheck preference, or from a preference whose key is
 * built from the type name.
 */
package com.meltavan.a6.finance.business.bm;

import com.meltavan.aos.bill.common.BillUtils;
import com.meltavan.aos.preference.common.Prefer;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import org.apache.commons.lang.StringUtils;

/**
 * 参数插件：查询参数及单据是否自动审核
 */
public class ParamPlugin implements SubmitListener {
	
	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		String code = bus.getString("code");
		String action = bus.getCurrentAction();
		if("getParam".equals(action)){
			if(StringUtils.isNotBlank(code)){
				form.setReturn(Prefer.get(code));
			}else{
				form.setReturn(0);
			}
		}else if("checkBill".equals(action)){
			String checkType = bus.getString("typeName");
			String cBusCode = form.getAttribute("cBusCode");
			String returnValue = null;
			BillUtils.getBillVoByCode(cBusCode);
			if("forCode".equals(checkType)){
				code = cBusCode;
				DbSvr svr = DbSvr.getDbService(null);
				returnValue=svr.queryIdForString("finance_bm_ctrl.bm_isautoaudit",new Object[]{cBusCode});
			}else if("U3_GL_AutoCheck".equals(checkType)){
				code = checkType;
				returnValue = Prefer.get(code);
			}else{
				// For typeName T and business code B, the key is A6_BM_T_B.
				code = "A6_BM_"+checkType+"_"+cBusCode;
				returnValue = Prefer.get(code);
			}
			form.setReturn(returnValue);
		}
	}

}
