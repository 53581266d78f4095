/*
 * Runs the statement configured under the "sql" key, with values bound from the submitted bus.
 * Other keys are ignored and nothing is returned to the form.
 */
package com.meltavan.a6.utils;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

/* 该类用于执行配置的sql删除数据 */
public class DeleteDataBySql extends SqlPlugin implements SubmitListener{

	private SqlInfo sqlInfo;

	@Override
	public void setValue(String key, String content) {
		if("sql".equals(key)){
			sqlInfo = createSql(content);
		}
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
	    getDbService().execute(sqlInfo.getEso(bus));
	}
	
}
