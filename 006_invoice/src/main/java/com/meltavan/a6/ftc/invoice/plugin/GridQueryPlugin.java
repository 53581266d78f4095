/*
 * Runs a configured query page by page and puts the rows into the form's list widget. setValue
 * stores the sql and sqlid settings, and doSubmitAction hands both to SqlUtil.createSqlInfo, so
 * configuration must come before any submit.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.service.EncryptService;
import com.meltavan.platform.util.SqlUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.List;

public class GridQueryPlugin extends Plugin implements SubmitListener {
	
	/**
	 * Set by the key "sql", which is matched without regard to case.
	 */
	private String sql;
	private String sqlid;

	@Override
	public void setValue(String key, String value) {
		if("sql".equalsIgnoreCase(key)){
			this.sql = value;
		}
     	 if("sqlid".equalsIgnoreCase(key)){
			 this.sqlid = value;
		 }
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus dataBus) {
		
		DbSvr db = DbSvr.getDbService(null);
		EncryptService es = new EncryptService();
		
		SqlInfo sqlinfo = SqlUtil.createSqlInfo(db, this.sql, this.sqlid);
		if(sqlinfo == null){
			// When no SqlInfo can be built, the list widget is cleared to an empty string rather
			// than left as it was.
			form.updateWidgetValue("list", "");
		}else{
			// Paging comes from the data bus passed in with the query.
			List list = es.getListWithPage(db, dataBus, sqlinfo);
			form.updateWidgetValue("list", list);
		}
	}

}
