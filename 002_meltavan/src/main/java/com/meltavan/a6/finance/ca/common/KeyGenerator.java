/*
 * On submit, generates a new key and writes it into the one form field named by the field setting.
 */
package com.meltavan.a6.finance.ca.common;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

/**
 * 主键生成器
 * 
 *         表属性名：field 添加域名，必录项
 */
public class KeyGenerator extends SqlPlugin implements SubmitListener {
	/**
	 * Stays null until setValue receives the key field; every other key is ignored.
	 */
	public String field;

	public void setValue(String key, String value) {
		if ("field".equals(key))
			field = value;
	}

	public void doSubmitAction(AbstractForm form, DataMsgBus dataMsgBus) {
		String keyValue = SimpleKey.getInstance().genKey();
		form.updateWidgetValue(field, keyValue);
	}
}
