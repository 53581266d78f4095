/*
 * Reloads each configured control parameter and pushes a normalised value into a form widget.
 * setValue records every name/value pair as a map from parameter key to widget name.
 * doSubmitAction then visits each configured parameter, reads it fresh and writes it to its mapped
 * widget.
 */
package com.meltavan.a6.finance.ca.common;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.preference.Prefer;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 读取控制参数，并更新到配置的界面控件
 * 
 */
public class CashParamFetcher extends SqlPlugin implements SubmitListener {
	public Map<String, String> paramMap;

	public CashParamFetcher() {
		super();
		paramMap = new HashMap<String, String>();
	}

	@Override
	public void setValue(String name, String value) {
		paramMap.put(name, value);
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		for (String s : paramMap.keySet()) {
			// 重新加载控制参数项
			Prefer.reLoad(s);
			String pref = Prefer.get(s);
			// Normalises the value: blank becomes "0", "n" becomes "0" and "y" becomes "1". Any
			// other text passes unchanged, e.g. "2" stays "2".
			pref = StringUtils.isBlank(pref) ? "0" : pref;
			if ("n".equals(pref)) {
				pref = "0";
			} else if ("y".equals(pref)) {
				pref = "1";
			}
			// 获取参数为U3_CA_BankDirection单独处理
			if (s.equals("U3_CA_BankDirection")) {
				// Any value other than "short" maps to "-1", including the "0" that a blank
				// setting turned into above.
				if ("short".equals(pref)) {
					pref = "1";
				} else {
					pref = "-1";
				}
			}
			form.updateWidgetValue(paramMap.get(s), pref);
		}
	}

}
