/*
 * Fills the configured date widget according to the current action. setFirstDate writes the
 * current period's begin date, and setLoginDate writes the login date. Any other action writes the
 * login date when it lies in the current period, and the period begin date otherwise.
 */
package com.meltavan.a6.finance.ca.common;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.Map;

/**
 * 根据当前动作为日期字段设置默认日期（期间开始日期或登录日期）
 * 
 */
public class DefaultDate extends SqlPlugin implements SubmitListener {
	public String dateField;

	@Override
	public void setValue(String name, String value) {
		if ("dateField".equals(name)) {
			dateField = value;
		}
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		String curActionId = bus.getCurrentAction();
		if ("setFirstDate".equals(curActionId)) {
			Map period = CashUtil.getCurDateMap();// 根据当前期间去计算
			String dBeginDate = period.get("dBeginDate").toString();// 期间的开始日期
			form.updateWidgetValue(dateField, dBeginDate);
		} else {
			String loginDate = CashUtil.getLoginDate();
			if ("setLoginDate".equals(curActionId)) {
				// Only this branch splits dateField on commas to fill several widgets. The other
				// branches treat the whole text as one widget name.
				if (dateField.indexOf(",") > 0) {
					String[] fields = dateField.split(",");
					for (String e : fields) {
						form.updateWidgetValue(e, loginDate);
					}
				} else {
					form.updateWidgetValue(dateField, loginDate);
				}
			} else {
				String date = null;
				// Falling back to the period begin date keeps the default inside the current
				// period. For example, a login date after the period ends yields the begin date.
				if (CashUtil.dateInPeriod(loginDate, CashUtil.getCurYear(),
						CashUtil.getCurPeriod())) {
					date = loginDate;
				} else {
					Map period = CashUtil.getCurDateMap();// 根据当前期间去计算
					String dBeginDate = period.get("dBeginDate").toString();// 期间的开始日期
					date = dBeginDate;
				}
				form.updateWidgetValue(dateField, date);
			}
		}
	}

}
