/*
 * Resolves the cguid of an aos_system row from the form id on the data bus and returns it to the
 * form. The system code is VO by default, VI for ftc_bi_inputInit and VT for ftc_bi_otherInit.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.Map;

public class GetSysCodePlugin extends Plugin implements SubmitListener  {

	@Override
	public void setValue(String key, String value) {
		
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus dataBus) {
		
		
		DbSvr db = DbSvr.getDbService(null);
		// This default applies to any other form id, including a null one.
		String syscode="VO";
		
		
		if(dataBus.getString("pt_control_c_fid")!=null&&dataBus.getString("pt_control_c_fid").equals("ftc_bi_inputInit")){
			syscode = "VI";
		}else if(dataBus.getString("pt_control_c_fid")!=null&&dataBus.getString("pt_control_c_fid").equals("ftc_bi_otherInit")){
			syscode = "VT";
		}
		
		Map m = db.getOneRecorder("select v.cguid as cguid from aos_system v where v.ccode='"+syscode+"'");
		
		// When no row or an empty row comes back, setReturn is never called.
		if(m != null && m.size() > 0){
			form.setReturn(m.get("cguid"));
		}
	}

}
