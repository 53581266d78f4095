/*
 * Writes the current fiscal year and period to the curYear, curPeriod and currentTime widgets.
 * When the bus asks for it, it also marks the FlagUnClose widget.
 */
package com.meltavan.a6.finance.ca.common;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.preference.Prefer;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

/**
 * @description 更新页面当前期间
 */
public class CurYearAndPeriodUpdate extends SqlPlugin implements SubmitListener {

	@Override
	public void setValue(String name, String value) {
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		String getCurYear = CashUtil.getCurYear();
		String getCurPeriod = CashUtil.getCurPeriod();
		form.updateWidgetValue("curYear", getCurYear);   
		form.updateWidgetValue("curPeriod", getCurPeriod);
		// currentTime is the year and the period joined by a dot, so period 5 gives the year
		// followed by ".5".
		form.updateWidgetValue("currentTime", getCurYear + "." + getCurPeriod);
		String isFlag = bus.getString("FlagUnClose")==null?"":bus.getString("FlagUnClose").toString();
		// FlagUnClose is set to '1' only when the bus sends "true" and the U3_CA_CanBackClose
		// preference is "y". Otherwise the widget is left unchanged.
		if(isFlag.equals("true")){
			if("y".equals(Prefer.get("U3_CA_CanBackClose"))) {
				form.updateWidgetValue("FlagUnClose", '1');
			}
		}
	}

}
