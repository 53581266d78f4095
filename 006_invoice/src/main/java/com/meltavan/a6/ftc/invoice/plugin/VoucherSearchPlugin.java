/*
 * On submit, maps a comma-separated list of record cGUIDs to the cVouGUID values stored for them
 * in the configured table. Null or empty cVouGUIDs are skipped, and the rest are returned to the
 * form as one comma-joined string.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.List;
import java.util.Map;

public class VoucherSearchPlugin extends SqlPlugin implements SubmitListener {
	
	/**
	 * Set through setValue with the key table, and concatenated into the SQL.
	 */
	private String table;
	
	@Override
	public void setValue(String key, String value) {
		if("table".equals(key)){
			table = value;
		}
	}
	
	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		// Limit -1 keeps trailing empty items, so "a,b," binds three parameters, the last one
		// being "".
		String[] cguids = bus.getString("cguids").split(",", -1);
		// 每个cguid一个参数占位符
		StringBuffer marks = new StringBuffer("");
		for (int i = 0; i < cguids.length; i++) {
			marks.append(i == 0 ? "?" : ",?");
		}
		String sql = "select cVouGUID from " + table + " where cguid in (" + marks + ")";
		DbSvr db = DbSvr.getDbService(null);
		List<Map> l = db.getListResult(sql, (Object[]) cguids);
		StringBuffer cvouguid = new StringBuffer("");
		if (null != l && l.size() > 0) {
			for (Map m: l) {
				if(null != m && null != m.get("cVouGUID") && !"".equals(m.get("cVouGUID"))) {
					cvouguid.append(m.get("cVouGUID")).append(",");
				}
			}
		}
		// Drops the trailing comma: a buffer of "v1,v2," returns "v1,v2", and an empty buffer
		// returns "".
		form.setReturn(cvouguid.toString().substring(0, cvouguid.lastIndexOf(",") != -1 ? cvouguid.lastIndexOf(",") : 0));
	}
	
}
