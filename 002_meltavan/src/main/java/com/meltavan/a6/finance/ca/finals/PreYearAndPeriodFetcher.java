/*
 * Fills the iyear and iperiod widgets with the period before the system's current one, as computed
 * by CashUtil.
 */
package com.meltavan.a6.finance.ca.finals;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.Map;

public class PreYearAndPeriodFetcher extends SqlPlugin implements SubmitListener {

	@Override
	public void setValue(String property, String value) {
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		String curYear = CashUtil.getCurYear();
		String curPeriod = CashUtil.getCurPeriod();
		Map preMap = CashUtil.getPrePeriodMap(curYear, curPeriod);
		// Both keys must be present in the map, or toString fails on null.
		String preYear = preMap.get("preYear").toString();
		String preMonth = preMap.get("prePeriod").toString();
		form.updateWidgetValue("iyear", preYear);
		form.updateWidgetValue("iperiod", preMonth);

	}

}
