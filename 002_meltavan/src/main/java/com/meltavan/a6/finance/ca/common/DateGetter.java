/*
 * Returns the day before or after the date string in the bus field date, formatted back to a
 * string through DateUtil. The pre setting chooses the direction, and the default is the next day.
 */
package com.meltavan.a6.finance.ca.common;

import com.meltavan.platform.util.DateUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.plugin.GetOnePlugin;

import java.sql.Date;

/**
 * 日期获取器<br>
 */
public class DateGetter extends GetOnePlugin {
	// 用于定义前一日和后一日
	private boolean isPre;

	{
		isPre = false;
	}

	@Override
	public void setValue(String name, String value) {
		if ("pre".equals(name)) {
			// Boolean.valueOf gives true only for "true" in any letter case, so any other text
			// keeps the next-day direction.
			isPre = Boolean.valueOf(value);
		}
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		java.util.Date result = null;
		Date now = DateUtil.str2Date(bus.getString("date"));
		if (isPre) {
			result = DateUtil.preDay(now);
		} else {
			result = DateUtil.nextDay(now);
		}
		form.setReturn(DateUtil.date2Str(result));
	}

}
