/*
 * On submit, turns a year and period from the bus into the start or end date of that period and
 * writes it into a form field.
 */
package com.meltavan.a6.finance.ca.common;

import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.util.DateUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;
import com.meltavan.u3Common.busutil.ApUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 期间开始结束日转日期
 * 
 * 		表属性名：start 开始日期域名
 * 		表属性名：end 截止日期域名
 */
public class PeriodToDatePlugin extends Plugin implements SubmitListener {

	private Map<String, String> param = new HashMap<String, String>();

	public void setValue(String key, String value) {
		param.put(key, value);
	}

	public void doSubmitAction(AbstractForm form, DataMsgBus dataMsgBus) {
		String action = dataMsgBus.getString("action");
		// The action value picks both the inputs and the target. For action end, it reads endYear
		// and endPeriod, takes the period's end date and writes it to the field configured under
		// end. Only start selects the begin date.
		int year = Integer.valueOf(dataMsgBus.getString(action + "Year"));
		int period = Integer.valueOf(dataMsgBus.getString(action + "Period"));
		Map map = ApUtil.getPeriodDate(year, period);
		Date d = (Date) map.get("start".equals(action) ? "begin" : "end");
		form.updateWidgetValue(param.get(action), DateUtil.date2Str(d));
	}
}
