/*
 * On submit, rejects the save when the stored timestamp of the record in any configured table
 * differs from the one the bus carries. setValue turns the table setting into one lookup query per
 * table, and doSubmitAction runs them in order, stopping at the first mismatch.
 */
package com.meltavan.a6.finance.ca.common;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import org.apache.commons.lang.StringUtils;

public class TimeStampValidate extends SqlPlugin implements SubmitListener {

	/**
	 * Has ten slots; unused ones stay null and are skipped by the blank check.
	 */
	public String[] sql = new String[10];

	@Override
	public void setValue(String key, String value) {
		String[] table = new String[10];
		if (value.indexOf(",") > 0) {
			table = value.split(",");
		} else {
			table = new String[] { value };
		}
		if ("table".equals(key)) {
			for (int i = 0; i < table.length; i++) {
				this.sql[i] = "select cTimeStamp from " + table[i] + " where cguid={cguid}";
			}
		}
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus dataMsgBus) {
		// When the bus carries no timestamp, no check runs.
		if (dataMsgBus.getValue("cTimeStamp") == null
				|| StringUtils.isBlank(dataMsgBus.getString("cTimeStamp")))
			return;
		for (String query : this.sql) {
			if (StringUtils.isNotBlank(query)) {
				Eso eso = new SqlInfo(query).getEso(dataMsgBus);
				String cTimeStamp = getDbService().exeEsoForString(eso);
				// The comparison ignores case; a missing stored row gives null and counts as a
				// mismatch.
				if (cTimeStamp != null && cTimeStamp.equalsIgnoreCase(dataMsgBus.getString("cTimeStamp"))) {
					continue;
				} else {
					throw new CodeException("finance_ca_common.timeStamp", new String[0]);

				}
			}
		}

	}
}
