/*
 * Runs a configured query, built from its "sql" setting, against the values on the bus and returns
 * the result to the form as-is. setValue must receive "sql" before any submit, or sql stays null.
 */
package com.meltavan.u3.finance.re.common;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

/**
 * 执行配置的查询并返回结果
 */
public class GetListPlugin extends SqlPlugin implements SubmitListener {
	private SqlInfo sql;
	
	
	public void setValue(String name, String value) {
		if("sql".equals(name))
			this.sql = createSql(value);
	}

	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		Eso eso = sql.getEso(bus);
		form.setReturn(getDbService().executeQuery(eso));
		
	}

}
