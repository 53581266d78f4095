/*
 * On submit, runs a query given by configuration and writes the result to the form's linelist
 * widget. setValue must supply sql or sqlid before doSubmitAction runs; names are matched
 * case-insensitively. doSubmitAction builds the SqlInfo from these values and queries through
 * EncryptService with the bus parameters.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.service.EncryptService;
import com.meltavan.platform.util.SqlUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.ValueInf;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.List;

public class QueryOutPutLinePlugin implements SubmitListener,ValueInf{

	private String sql;
	private String sqlid;
	@Override
	public void setValue(String name, String value) {
  		if ("sql".equalsIgnoreCase(name)) {
  				sql = value;
		}
  		if ("sqlid".equalsIgnoreCase(name)) {
				sqlid = value;
		}
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		DbSvr dbSvr = DbSvr.getDbService(null);
		EncryptService es = new EncryptService();
		SqlInfo si = SqlUtil.createSqlInfo(dbSvr,sql,sqlid);

		// When no SqlInfo can be built, the widget is set to an empty string instead of a list.
		if(si==null){
			//no result!
			form.updateWidgetValue("linelist", "");
		}else{
			List lineList = es.query(dbSvr,si.getEso(bus));	
		
			form.updateWidgetValue("linelist", lineList);
		}

		
	}
	

}
