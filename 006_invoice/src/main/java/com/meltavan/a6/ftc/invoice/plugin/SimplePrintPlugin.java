/*
 * Table print plugin whose rows come from the named query set by the sqlid parameter, run with the
 * bus as its parameters.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.print.AbstractTablePrintPlugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

import java.util.List;
import java.util.Map;

public class SimplePrintPlugin extends  AbstractTablePrintPlugin {
	private String sqlid;
	/**
	 * 设置插件参数
	 * @param name
	 * @param value
	 */
	@Override
	public void setValue(String name,String value){
		// The base class still receives every parameter; sqlid is matched case-insensitively and
		// also kept here.
		super.setValue(name,value);
		if(name.equalsIgnoreCase("sqlid")){
			sqlid=value;
		}
	}
	/**
	 * 子类重写方法
	 */
	public List<Map> orgData(AbstractForm form,DataMsgBus bus) {
		DbSvr db=getDbService();
		//获取打印数据
		return db.queryIdForList(sqlid, bus);
	}
}
