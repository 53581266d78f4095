/*
 * Rejects a submit with a CodeException when the date in the bus field named by field lies outside
 * the current fiscal year and period that CashUtil reports.
 */
package com.meltavan.a6.finance.ca.common;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

/**
 * 校验传入日期是否在当前期间的监听器
 */
public class DateInPeriodCheck extends SqlPlugin implements SubmitListener {
	/**
	 * Set through setValue under the key field. It holds the name of the bus entry to check, not
	 * the date itself.
	 */
	public String field;

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		if (!CashUtil.dateInPeriod(bus.getString(field), CashUtil.getCurYear(),
				CashUtil.getCurPeriod())) {
			throw new CodeException("finance_ca_common.date", new String[0]);
		}
	}

	@Override
	public void setValue(String name, String value) {
		if ("field".equals(name)) {
			field = value;
		}
	}
}
