/*
 * On submit, converts the configured fields between plain and financial number display, depending
 * on which configured action the bus reports. The settings name one action for formatting, one for
 * unformatting, and a comma-separated field list.
 */
package com.meltavan.a6.finance.ca.common;

import com.meltavan.a6.finance.business.ca.util.NumberUtil;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

public class NumberFormat extends SqlPlugin implements SubmitListener {

	public String formatAction,unFormatAction;

	public String[] fields;

	public void setValue(String key, String value) {
		if ("formatAction".equals(key))
			this.formatAction = value;
		else if ("unFormatAction".equals(key))
			this.unFormatAction = value;
		else if ("fields".equals(key))
			this.fields = value.split(",");
	}

	public void doSubmitAction(AbstractForm form, DataMsgBus dataMsgBus) {
		String currentAction = dataMsgBus.getCurrentAction();
		// If the current action matches neither setting, nothing changes.
		if(currentAction.equals(formatAction)){
			format(form, dataMsgBus, this.fields);
		}else if(currentAction.equals(unFormatAction)){
			unFormat(form, dataMsgBus, this.fields);
		}
	}

	public void format(AbstractForm form, DataMsgBus dataMsgBus, String[] fields) {
		for (String field : fields) {
			String value = dataMsgBus.getString(field);
			// A missing value becomes an empty string. Commas are stripped next, so an already
			// formatted value such as 1,234.5 is reformatted from 1234.5.
			if(value==null)
				value = "";
			if(value.indexOf(",")>0)
				value = value.replace(",", "");
			form.updateWidgetValue(field, NumberUtil.formatToFinancial(value));
		}
	}

	public void unFormat(AbstractForm form, DataMsgBus dataMsgBus, String[] fields) {
		for (String field : fields) {
			String value = dataMsgBus.getString(field);
			form.updateWidgetValue(field, NumberUtil.unFormat(value));
		}
	}

}
