/*
 * Runs a query when a form is submitted and puts the rows into the form's return value. setValue
 * receives configuration by node name ("sql" or "sqlid", case ignored). doSubmitAction prefers the
 * registered SQL id and falls back to the raw statement, letting the SqlInfo build the executable
 * statement from the bus data.
 */
package com.meltavan.a6.finance.business.plugin;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.ValueInf;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.List;
import java.util.Map;

public class SqlLoadReturnPlugin implements SubmitListener,ValueInf {

	private String sql;
	private String sqlid;
		
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		DbSvr db = DbSvr.getDbService(null);
		SqlInfo si = null;
		//SQLID优先，其次为sql语句
		if (sqlid!=null){
			si = db.getSQLInfo(sqlid);//取得SQL ID
		}
		else
			si = new SqlInfo(sql);
		
		List l = db.executeQuery(si.getEso(bus));
		if (l==null){//若没有结果
			form.setReturn(null);
		}
		else{
			// A single row goes back as its map, and any other count goes back as the list, so an
			// empty result is returned as an empty list rather than null.
			if (l.size()==1)//只有一条记录
				form.setReturn((Map) l.get(0));
			else
				form.setReturn(l);
				
		}
	}

	public void setValue(String nodeName,String val) {
		if ("sql".equalsIgnoreCase(nodeName))
			sql = val;
		else if ("sqlid".equalsIgnoreCase(nodeName))
			sqlid = val;
	}
}
