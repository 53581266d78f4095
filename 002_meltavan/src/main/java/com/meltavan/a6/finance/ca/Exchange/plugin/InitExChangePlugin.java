/*
 * Prepares the rate-entry form on creation by setting iYear and iPeriod from the current period of
 * cSubSysCode. When an id is on the bus, it also formats the date, queries
 * finance_ca_exchange.getRate and fills grid_exch_ap with the rates. CurValidPlugin runs the same
 * query to check this grid.
 */
package com.meltavan.a6.finance.ca.Exchange.plugin;

import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.util.DateUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.FormCreateListener;
import com.meltavan.u3Common.busutil.ApUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能: 年初汇率调整录入插件
 */
public class InitExChangePlugin extends Plugin implements FormCreateListener {
	private Map<String, Object> settings = new HashMap<String, Object>();
	public void setValue(String name, String value) {
		settings.put(name, value);
	}
	/**
	 * 设置当期年度和期间；传入id时按日期查询当期币种汇率并填入汇率表格
	 */
	public void onFormCreate(AbstractForm form, DataMsgBus bus) 
	{
		bus.sendout(settings);
		Map curPeriod = ApUtil.getCurPeriod(bus.getString("cSubSysCode"));
        String year = curPeriod.get("iYear").toString();
        // iPeriod takes the iMonth value of the current period, not its iPeriod.
        String period = curPeriod.get("iMonth").toString();
		bus.send("iYear", year); 
		bus.send("iPeriod", period);
		if (bus.getValue("id") != null) {  
			// The incoming date is copied to dDate and read back from there.
			bus.send("dDate", bus.getValue("date"));
			//查询当期币种汇率
			DbSvr ds = (DbSvr) Context.getBean("dbsvr");
			Date date = (Date)bus.getValue("dDate");
			DateUtil du = new DateUtil();
			String myDate = du.time2Str(date);
			myDate = myDate.substring(0,10).replace("-", "/"); //转成固定格式
			bus.send("dInvDate", myDate);
			List rates = new ArrayList();
			// The parameters are date, year, period, year, period, in that order.
			rates = ds.queryForList("finance_ca_exchange.getRate", new Object[]{myDate, year, period,
					year,period});
			form.updateWidgetValue("grid_exch_ap",rates, bus);
		}
	}
}
