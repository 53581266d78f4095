/*
 * Line loader for the invoice bill: it checks that a query can be built from the configured sql or
 * sqlid, then loads the lines of the header whose GUID is passed first in values.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.service.EncryptService;
import com.meltavan.platform.template.bill.plugin.DLoader;
import com.meltavan.platform.util.SqlUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

import java.util.List;
import java.util.Map;

/**
 * 单据体数据加载方法
 */
public class SqlDLoader extends DLoader{
	private String sqlid;
	private String sql;

	/**
	 * 设置SQL语句
	 * @param name
	 * @param value
	 */
	public void setValue(String name,String value){
		if("sql".equalsIgnoreCase(name)){
			sql=value;
		}
		if("sqlid".equalsIgnoreCase(name)){
			sqlid=value;
		}
	}
	/**
	 * 扩展数据加载
	 * @param name 子表名称
	 * @param names 参数名称
	 * @param values 参数数据
	 * @return 返回一组Map，每一个Map表示子表的一行
	 */
	public List<Map> load(AbstractForm form,DataMsgBus bus,String name,String[] names,Object[] values) {
		EncryptService es=new EncryptService();
		DbSvr db = DbSvr.getDbService(null);
		SqlInfo sqlinfo=SqlUtil.createSqlInfo(db,sql,sqlid);
		// Returns null when no query can be built from sql and sqlid; otherwise the built query
		// serves only as this check.
		if(sqlinfo==null)
			return null;
		// The line query runs between EncryptService.beforeQuery and afterQuery on the same db.
		es.beforeQuery(db);
		//values[0]为销售发票表头GUID
		List<Map> list=db.queryIdForList("ftc_bi_outputinvline.searchByHeadId",new Object[]{values[0]});
		es.afterQuery(db);
		return list;
	}

}
