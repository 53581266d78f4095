/*
 * Refreshes the functionname widget on submit with the rows of a configured query. setValue builds
 * that query from raw SQL under the key functionsql or from a SQL id under the key functionsqlid,
 * matching keys case-insensitively. If both keys are given, the later call wins.
 */
package com.meltavan.a6.ftc.tr.plugin;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 更改方法参数或方法参考,更新参数构件
 */
public class FunctionPlugin extends SqlPlugin implements SubmitListener {

	private SqlInfo functionsql;
	
	
	@Override
	public void setValue(String key, String value) {
		if(StringUtils.isBlank(key)){
			return;
		}
		if("functionsql".equalsIgnoreCase(key)){
			functionsql = createSql(value);
		}else if("functionsqlid".equalsIgnoreCase(key)){
			functionsql = createSqlWithId(value);
		}
	}
	
	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus dmb) {
		List<?> list = getDbService().executeQuery(functionsql.getEso(dmb));
		// A null or empty result is replaced by a new empty list, so the widget is cleared rather
		// than passed null.
		if (list == null || list.isEmpty()) {
			form.updateWidgetLocalData("functionname", new ArrayList<Map<?, ?>>());
		} else {
			form.updateWidgetLocalData("functionname", list);
		}
	}
}
