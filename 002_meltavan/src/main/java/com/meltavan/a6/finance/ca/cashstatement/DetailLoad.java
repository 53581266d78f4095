/*
 * Takes the account GUID from the bus key "cguid", binds it to both parameters of the configured
 * detail SQL, and copies each returned column into the form widget of the same name. With several
 * result rows, later rows overwrite earlier values for the same widget, so the last row wins.
 */
package com.meltavan.a6.finance.ca.cashstatement;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.List;
import java.util.Map;

public class DetailLoad extends SqlPlugin implements SubmitListener
{
	/**
	 * 现金类科目明细功能sql插件
	 */
	public SqlInfo detailsqlid;

	/**
	 * 日记账查询sql配置
	 */
	public void setValue(String key, String value)
	{
		if ("detailsqlid".equals(key))
		{
			this.detailsqlid = createSqlWithId(value);
		}

	}
	
	public void doSubmitAction(AbstractForm form, DataMsgBus bus)
	{
		
		String detailsql = detailsqlid.getPureSql();
    
		String bal_cAccountGUID = bus.getString("cguid");
		
		
		List listDe=this.getDbService(null).getListResult(detailsql,bal_cAccountGUID,bal_cAccountGUID);
		for(int i=0;i<listDe.size();i++){
			Map MapDe = (Map)listDe.get(i);
			for(Object key:MapDe.keySet()){
				  form.updateWidgetValue(key.toString(), MapDe.get(key));
			}
		}
		
	}
}
