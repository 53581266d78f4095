/*
 * On submit, reads the GL row of CO_Sysinit (initial year and month, current year and month, init
 * state) and copies each value into the form widget of the same name. setValue ignores every
 * setting.
 */
package com.meltavan.a6.finance.ca.init.cashinit;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.List;
import java.util.Map;

public class CashInitCheckPlugin extends SqlPlugin implements SubmitListener {

	@Override
	public void setValue(String name, String value) {

	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus msgBus) {
		// 读取总账的启用信息
		SqlInfo delsql = new SqlInfo("select iInitYear,iInitMonth,iYear,iMonth,iInitState from CO_Sysinit where cSubSysCode='GL'");
		Eso delEso = delsql.getEso(msgBus);
		List<Map<String, Object>> periods = getDbService(null).executeQuery(delEso);
		// With several GL rows, each one overwrites the widgets, so the last row's values remain.
		// With no rows, the widgets are left as they were. A null column makes toString throw
		// NullPointerException.
		for(Map<String, Object> period: periods){
		 form.updateWidgetValue("iInitYear", period.get("iInitYear").toString());
	     form.updateWidgetValue("iInitMonth", period.get("iInitMonth").toString());
	     form.updateWidgetValue("iYear", period.get("iYear").toString());
	     form.updateWidgetValue("iMonth", period.get("iMonth").toString());
	     form.updateWidgetValue("iInitState", period.get("iInitState").toString());
		}
	}
}
