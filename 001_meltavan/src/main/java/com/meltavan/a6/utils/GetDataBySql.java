/*
 * Re-runs the query configured under the "sql" key with values bound from the submitted bus. The
 * resulting rows replace the value of the form widget whose id is fixed as "grid".
 */
package com.meltavan.a6.utils;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

/* 该类用于用sql重新取数据并更新到grid */
public class GetDataBySql extends SqlPlugin implements SubmitListener{

	private SqlInfo sqlInfo;

	@Override
	public void setValue(String key, String content) {
		if("sql".equals(key)){
			sqlInfo = createSql(content);
		}
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		form.updateWidgetValue("grid", getDbService().executeQuery(sqlInfo.getEso(bus)));
	}
	
}
