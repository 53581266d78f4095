/*
 * On submit, looks up a party by tax number: the first CM_Customer or CM_Supplier row whose
 * cRegCode equals the bus value. It sets the cCustGUID or cSupGUID widget to a map holding code,
 * name and value, where value is the cGUID. A null tax number leaves the widget untouched. Errors
 * are printed and swallowed.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.Map;

public class UpdateCustPlugin extends SqlPlugin implements SubmitListener{
	
	@Override
	public void setValue(String key, String value) {
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		try {
			DbSvr db = this.getDbService();
			String item = bus.getString("item");
			if(item.equals("cust")){
				String cCustTaxNo = bus.getString("cCustTaxNo");
				if(cCustTaxNo!=null){
					Map custMap = db.getOneRecorder("select top 1 cCode code,cName name,cGUID value from CM_Customer where cRegCode=?", new Object[]{cCustTaxNo});
					form.updateWidgetValue("cCustGUID", custMap, bus);
				}
			}else if(item.equals("sup")){
				String cSupTaxNo = bus.getString("cSupTaxNo");
				if(cSupTaxNo!=null){
					Map custMap = db.getOneRecorder("select top 1 cCode code,cName name,cGUID value from CM_Supplier where cRegCode=?", new Object[]{cSupTaxNo});
					form.updateWidgetValue("cSupGUID", custMap, bus);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
