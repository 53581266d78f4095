/*
 * Checks before a delete that the record has not changed since the form loaded it. The cTimeStamp
 * sent by the form is compared with the one stored for the cGUID, and a coded error is thrown on a
 * mismatch. The check is skipped when the form sends no timestamp.
 */
package com.meltavan.a6.finance.ca.init.cashinit;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import org.apache.commons.lang.StringUtils;

@SuppressWarnings("unchecked")
public class MainDeletePlugin extends SqlPlugin implements SubmitListener {

	public SqlInfo sql;
	
	@Override
	public void setValue(String name, String value) {
		if ("sqlid".equals(name))
			sql = this.createSqlWithId(value);
	}
	
	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus msgBus) {
		// Both a missing value and a blank string such as "  " skip the check.
		if(msgBus.getValue("cTimeStamp") ==null|| StringUtils.isBlank(msgBus.getString("cTimeStamp"))){
			return;
		}
		String timeStamp= getDbService().queryForString("finance_ca_init_cashinit_main.cTimeStamp", new Object[] { msgBus.getValue("cGUID")});
		// The comparison ignores case. A null stored timestamp, for example when no record matches
		// cGUID, also throws.
		if (timeStamp == null || !timeStamp.equalsIgnoreCase(msgBus.getString("cTimeStamp"))) {
			throw new CodeException("finance_ca_init.timeStamp", new String[0]);
		}
	}
	
	
}
