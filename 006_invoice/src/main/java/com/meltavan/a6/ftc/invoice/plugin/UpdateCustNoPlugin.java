/*
 * On submit, fills party details from master data according to item. For cust, it copies the tax
 * number, name, freight address and account of the CM_Customer row with the given cCustGUID into
 * the form. For sup, it copies the tax number and name of the matching CM_Supplier row. A null
 * GUID clears only the name field. Any error, including a null item, is printed and swallowed, so
 * widget updates made before the failure remain.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.Map;

public class UpdateCustNoPlugin extends SqlPlugin implements SubmitListener{
	
	@Override
	public void setValue(String key, String value) {
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		try {
			DbSvr db = this.getDbService();
			String item = bus.getString("item");
			if(item.equals("cust")){//客户
				String cCustGUID = bus.getString("cCustGUID");
				if(cCustGUID!=null){
					Map cust = db.getOneRecorder("select top 1 cRegCode,cName,ckpFreightAddress,cCustInoAdd,cAccount from CM_Customer where cGUID=?", new Object[]{cCustGUID});
					form.updateWidgetValue("cCustTaxNo", cust.get("cRegCode"), bus);
					form.updateWidgetValue("cCustName", cust.get("cName"), bus);
					form.updateWidgetValue("cAddTel", cust.get("ckpFreightAddress"), bus);
					form.updateWidgetValue("cAccount", cust.get("cAccount"), bus);
				}else{
					form.updateWidgetValue("cCustName", null, bus);
				}
			}else if(item.equals("sup")){//供应商
				String cSupGUID = bus.getString("cSupGUID");
				if(cSupGUID!=null){
					Map sup = db.getOneRecorder("select top 1 cRegCode,cName from CM_Supplier where cGUID=?", new Object[]{cSupGUID});
					form.updateWidgetValue("cSupTaxNo", sup.get("cRegCode"), bus);
					form.updateWidgetValue("cSupName", sup.get("cName"), bus);
				}else{
					form.updateWidgetValue("cSupName", null, bus);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
