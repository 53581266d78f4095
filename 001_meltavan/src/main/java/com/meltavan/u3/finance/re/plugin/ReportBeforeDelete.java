/*
 * Stops a report delete when the configured trade query returns rows for the bus data. The query
 * is built from an id passed to setValue, which must run before the action.
 */
package com.meltavan.u3.finance.re.plugin;

import com.meltavan.platform.bill.IBeforeAction;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.view.DataMsgBus;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ReportBeforeDelete extends SqlPlugin implements IBeforeAction {

	private SqlInfo tradesql;

	@Override
	public boolean doBeforeAction(DataMsgBus msgBus) {
		List data = getDbService().executeQuery(tradesql.getEso(msgBus));
		// Any row throws re.deletecheck to abort the delete. A null or empty result lets it go on.
		if (data != null && !data.isEmpty()) {
			throw new CodeException("re.deletecheck", new String[] {});
		}
		return true;
	}

	public void setValue(String name, String value) {
		// Blank values are ignored, so tradesql stays unset.
		if (StringUtils.isBlank(value)){
			return;
		}
		value = value.trim();
		if ("tradesql".equalsIgnoreCase(name)) {
			tradesql = createSqlWithId(value);
		}
	}

}
