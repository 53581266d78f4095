/*
 * Assigns one new reconciliation number to the listed company and bank rows. It reads the current
 * maximum, adds one, and runs one update per GUID in each list.
 */
package com.meltavan.a6.finance.ca.bankcontrast;

import org.apache.commons.lang.StringUtils;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

public class UpdateContrastNo extends SqlPlugin implements SubmitListener  {

	/**
	 * All keys are ignored, and the SQL id is fixed below.
	 */
	@Override
	public void setValue(String key, String value) {
		
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		SqlInfo sqlinfo = createSqlWithId("A8_finance_ca_bankcontrast_main.maxNumCorp");
		Eso esql = this.createSql(sqlinfo.getRawSql()).getEso(bus);
		// Integer.parseInt throws NumberFormatException on null or non-numeric text, which stops
		// the submit before any update. number+1 is shared by both tables, so company and bank
		// rows of one submit get the same number.
		int number = Integer.parseInt(this.getDbService().exeEsoForString(esql));
		// corpGUID and bankGUID are comma-separated lists; each GUID is bound on its own, so every
		// row listed gets the number.
		for (String guid : StringUtils.split(StringUtils.defaultString(bus.getString("corpGUID")), ","))
			this.getDbService().update("update ca_corpStatement set dContrastNo=? where cGUID in (?)", new Object[]{(number+1),guid});
		for (String guid : StringUtils.split(StringUtils.defaultString(bus.getString("bankGUID")), ","))
			this.getDbService().update("update ca_bankStatement set dContrastNo=? where cGUID in (?)", new Object[]{(number+1),guid});
		
	}

}
