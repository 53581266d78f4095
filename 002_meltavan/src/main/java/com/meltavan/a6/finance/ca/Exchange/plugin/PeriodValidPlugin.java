/*
 * Validates the period on submit by running finance_ca_exchange.validPeriod with the bus. A result
 * returns true and writes the first row's iYear and iMonth into the iYear and iPeriod widgets; no
 * result returns false.
 */
package com.meltavan.a6.finance.ca.Exchange.plugin;

import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PeriodValidPlugin extends Plugin implements SubmitListener
{
	private Map<String, Object> map = new HashMap<String, Object>();
	public void setValue(String name, String value)
	{
		map.put(name, value);
	}
	public void doSubmitAction(AbstractForm form, DataMsgBus bus)
	{
		DbSvr ds = (DbSvr) Context.getBean("dbsvr");
		List l = ds.queryForList("finance_ca_exchange.validPeriod",bus);
		
		if(l.size()!=0){
			//将年度、期间回填到界面
			form.setReturn("true");
			form.updateWidgetValue("iYear", ((Map) l.get(0)).get("iYear").toString());
			// The iPeriod widget receives the iMonth column, the same way InitExChangePlugin fills
			// iPeriod.
			form.updateWidgetValue("iPeriod", ((Map) l.get(0)).get("iMonth").toString());
			
		}
		else{
			form.setReturn("false");
		}

	}
}
