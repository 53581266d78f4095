/*
 * Picks version-specific grid query settings before handing over to the platform grid query.
 * setValue passes every key to the parent and also files keys starting with sqlid, sql, accuracy
 * or format into separate maps. At submit, the version from Abbreviate.getVersion selects entries
 * such as "sqlid_" plus the version. These override the parent's plain settings just before
 * super.doSubmitAction runs.
 */
package com.meltavan.a6.finance.ca.common;

import com.meltavan.platform.query.CommonGridQueryPlugin;
import com.meltavan.platform.util.StringUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 根据不同版本进行查询列表处理
 * 
 */
public class CommonGridQueryByVersionPlugin extends CommonGridQueryPlugin {

	private Map<String, String> sqlid;
	private Map<String, String> sql;
	private Map<String, String> accuracy;
	private Map<String, String> format;

	public CommonGridQueryByVersionPlugin() {
		super();
		sqlid = new HashMap<String, String>();
		sql = new HashMap<String, String>();
		accuracy = new HashMap<String, String>();
		format = new HashMap<String, String>();
	}

	@Override
	public void setValue(String key, String value) {
		super.setValue(key, value);
		// sqlid is tested before sql because every sqlid key also starts with sql. Reversing the
		// order would file sqlid keys in the sql map.
		if (key.toLowerCase().startsWith("sqlid")) {
			sqlid.put(key, value);
		} else if (key.toLowerCase().startsWith("sql")) {
			sql.put(key, value);
		} else if (key.toLowerCase().startsWith("accuracy")) {
			accuracy.put(key, value);
		} else if (key.toLowerCase().startsWith("format")) {
			format.put(key, value);
		}
	}

	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		// 判断版本，设置查询列表sql或sqlid，精度字段值，格式索引值等
		String version = Abbreviate.getVersion();

		// A blank or absent version entry leaves the parent's value from setValue in force. For
		// example, with no sql_A3 configured, the plain sql key still applies.
		if (StringUtil.isNotBlank(sqlid.get("sqlid_" + version))) {
			super.setValue("sqlid", sqlid.get("sqlid_" + version));
		}

		if (StringUtil.isNotBlank(sql.get("sql_" + version))) {
			super.setValue("sql", sql.get("sql_" + version));
		}

		if (StringUtil.isNotBlank(accuracy.get("accuracy_" + version))) {
			super.setValue("accuracy", accuracy.get("accuracy_" + version));
		}

		if (StringUtil.isNotBlank(format.get("format_" + version))) {
			super.setValue("format", format.get("format_" + version));
		}
		super.doSubmitAction(form, bus);
	}

}
