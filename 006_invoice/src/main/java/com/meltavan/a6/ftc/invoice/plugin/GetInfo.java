/*
 * On submit, reads one TX_InputAuthInfo row with cSystemType 1 and pushes its values into form
 * widgets. Only when the data bus action is "GetInfo" does it also fill the account name and tax
 * number from co_corporationinfo, and the sub-system type. The cpath widget is set on every submit
 * that finds an auth row.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.Map;

public class GetInfo extends SqlPlugin implements SubmitListener  {
	
	public void setValue(String key, String value) {	
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus dataBus) {
		
		DbSvr db = this.getDbService();
		// The row is queried before the action check so the cpath update at the end can use it for
		// any action.
		Map<String, Object> iAuthInfo = db.getOneRecorder("select top 1 cSubSysType,cPath from TX_InputAuthInfo where cSystemType = 1");
		
		// The null test comes before equals, so a missing action skips this block instead of
		// throwing.
		if (dataBus.getString("pt_control_action")!=null&&dataBus.getString("pt_control_action").equals("GetInfo")) {
		
		Map<String , Object> companyInfo=db.getOneRecorder("select top 1 cAccName,cTAXNo from co_corporationinfo");
		
		if (companyInfo != null) {
		form.updateWidgetValue("cAccname", companyInfo.get("cAccName"));
		form.updateWidgetValue("cTaxRegNo", companyInfo.get("cTAXNo"));
		}
		if (iAuthInfo != null) {
		form.updateWidgetValue("cSubSysType", iAuthInfo.get("cSubSysType"));
		}
		
		}
		// This sits outside the action check, so cpath is refreshed on every submit, not only for
		// "GetInfo".
		if (iAuthInfo != null) {
		form.updateWidgetValue("cpath", iAuthInfo.get("cpath"));
		}
	}

	
}
