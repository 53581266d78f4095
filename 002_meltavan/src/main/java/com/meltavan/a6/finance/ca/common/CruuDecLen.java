/*
 * Copies the GL_Param_CurrDecLen preference value into the CruuDecLen widget on every submit. It
 * takes no configuration, so setValue ignores all input.
 */
package com.meltavan.a6.finance.ca.common;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.preference.Prefer;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

/**
 * @description 将参数GL_Param_CurrDecLen的小数位数更新到界面
 */
public class CruuDecLen extends SqlPlugin implements SubmitListener {

	@Override
	public void setValue(String name, String value) {
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		// The preference is read with Prefer.get alone, without a Prefer.reLoad call before it.
		form.updateWidgetValue("CruuDecLen",Prefer.get("GL_Param_CurrDecLen"));   
	}

}
