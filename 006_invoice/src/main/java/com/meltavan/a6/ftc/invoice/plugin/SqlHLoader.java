/*
 * Header loader for the output VAT invoice bill: after checking that a query can be built from the
 * configured sql or sqlid, it loads the TX_OutputVATInvoice row whose cGUID is values[0] through
 * EncryptService and adds its bill code and time stamp.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.service.EncryptService;
import com.meltavan.platform.template.bill.plugin.HLoader;
import com.meltavan.platform.util.SqlUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

import java.util.Map;

/**
 * 单据主体实体数据加载
 */
public class SqlHLoader extends Plugin implements HLoader{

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
	 * 主表字段加载
	 * 值为一个Map对象，对应主表一行记录
	 * 根据值加载主表数据，通常是用来做GUID的值
	 */
	public Map<String,Object> load(AbstractForm form, DataMsgBus bus,String name,String[] names,Object[] values) {
		DbSvr db = DbSvr.getDbService(null);
		EncryptService es=new EncryptService();
		SqlInfo sqlinfo=SqlUtil.createSqlInfo(db,sql,sqlid);
		if(sqlinfo==null)
			return null;
		Map billMain=es.loadBillMain(db, "TX_OutputVATInvoice", "cGUID", values[0].toString());
		// No header for the GUID gives null to the caller.
		if(billMain==null)
			return null;
		// The loaded map is read with the lowercase key cguid.
		String id = billMain.get("cguid").toString();
		//获取单据编号、时间戳相关值
		Map m=db.getOneRecorder("select cBillCode,cTimeStamp as cTimeStamp from TX_OutputVATInvoice where cGUID=?", new Object[]{id});
		// cBillCode and cTimeStamp from the direct read overwrite any same-named keys in the
		// loaded map.
		billMain.putAll(m);
		return billMain;
	}

}
