/*
 * Runs a configured validation query against the bus and returns the resulting map to the form.
 * The query text comes from setValue. When the version is A3 and an sql_A3 value was set, that
 * query replaces the plain sql.
 */
package com.meltavan.a6.finance.ca.common;

import com.meltavan.a6.finance.business.util.SqlUtil;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.Map;

/**
 * 执行sql校验业务
 */
public class CommonValidator extends SqlPlugin implements SubmitListener {
	public String sql;

	private String sql_A3;

	@Override
	public void setValue(String name, String value) {
		// The plain key must match case exactly, while sql_A3 is matched ignoring case.
		if ("sql".equals(name)) {
			this.sql = value;
		} else if ("sql_A3".equalsIgnoreCase(name)) {
			this.sql_A3 = value;
		}
	}

	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		Map map = null;
		if (Abbreviate.getVersion().equals("A3") && sql_A3 != null) {
			map = SqlUtil.exeForMap(this.sql_A3, bus);
		} else {
			map = SqlUtil.exeForMap(this.sql, bus);
		}
		form.setReturn(map);
	}

}
