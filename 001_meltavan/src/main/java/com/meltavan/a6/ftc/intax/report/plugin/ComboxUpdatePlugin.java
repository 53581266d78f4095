package com.meltavan.a6.ftc.intax.report.plugin;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.List;

/**
 * On submit, reruns the configured query with the bus values and pushes the rows as local data to
 * the widget named by the obj setting.
 */
public class ComboxUpdatePlugin extends SqlPlugin implements SubmitListener {

	private SqlInfo sql;

	private String widgetName;

	@Override
	public void setValue(String key, String value) {
		// Both "sql" and "obj" must be configured before any submit reaches doSubmitAction.
		if ("sql".equals(key))
			sql = createSql(value);
		if ("obj".equals(key))
			widgetName = value;
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		DbSvr dbsvr = getDbService();
		List list = dbsvr.executeQuery(sql.getEso(bus));
		form.updateWidgetLocalData(widgetName, list);
	}

}
