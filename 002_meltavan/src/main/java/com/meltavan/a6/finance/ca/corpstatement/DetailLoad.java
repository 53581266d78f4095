/*
 * On submit, reloads one journal record by the cguid on the bus and copies each returned column
 * into the form widget whose name equals the column key.
 */
package com.meltavan.a6.finance.ca.corpstatement;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class DetailLoad extends SqlPlugin implements SubmitListener
{
	/**
	 * Built from the configured detailsqlid; its raw SQL is run on each submit.
	 */
	public SqlInfo	detailsqlid;

	/**	
	 * parameter为参数名，value为对应sql的id号
	 * */
	public void setValue(String parameter, String value)
	{
		if ("detailsqlid".equals(parameter)) detailsqlid = createSqlWithId(value);
	}

	/**
	 * 功能点的提交事件
	 * @param container 功能
	 * @param eventMsgBus 传输的数据
	 */
	public void doSubmitAction(AbstractForm container, DataMsgBus eventMsgBus)
	{
		String firstSql = detailsqlid.getRawSql();

		String cguid = eventMsgBus.getString("cguid");
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> listMap = (List<Map<String, Object>>) getDbService(null).getListResult(firstSql, new Object[] { cguid, cguid });
		for (Map<String, Object> map : listMap)
		{
			Set<?> set = map.keySet();
			for (Object key : set)
			{
				container.updateWidgetValue(key.toString(), map.get(key)); //给文本框赋值
			}
		}
	}
}
