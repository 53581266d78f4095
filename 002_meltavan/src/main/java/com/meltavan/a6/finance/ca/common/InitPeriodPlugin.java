/*
 * When the form is created, fills its year and period widgets with the current accounting period
 * of the configured system code. Settings arrive through setValue beforehand; year and period are
 * comma-separated field lists, so one period can fill several widgets.
 */
package com.meltavan.a6.finance.ca.common;

import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.FormCreateListener;
import com.meltavan.u3Common.busutil.ApUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 单据年度和期间初始化
 * 
 *         表属性名 ：sys 系统代码 必录项
 *         表属性名：year 年域名，多个以逗号分隔 必录项
 *         表属性名：period 期间域名，多个以逗号分隔 必录项
 */

public class InitPeriodPlugin extends Plugin implements FormCreateListener {
	/**
	 * Holds the sys, year and period settings; year and period must be set, or the split in
	 * onFormCreate fails on null.
	 */
	private Map<String, String> param = new HashMap<String, String>();

	public void setValue(String key, String value) {
		param.put(key, value);
	}

	public void onFormCreate(AbstractForm form, DataMsgBus dataMsgBus) {
		Map<?, ?> map = ApUtil.getCurPeriod(param.get("sys"));
		String[] years = param.get("year").split(",");
		for (String field : years) {
			form.updateWidgetValue(field, map.get("iYear"), dataMsgBus);
		}
		String[] periods = param.get("period").split(",");
		for (String field : periods) {
			form.updateWidgetValue(field, map.get("iMonth"), dataMsgBus);
		}
	}
}
