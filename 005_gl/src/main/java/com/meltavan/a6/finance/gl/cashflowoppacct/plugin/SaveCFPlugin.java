/*
 * Saves the cash flow rows submitted for one voucher by passing "vid" and the "datas" list
 * straight to VouUtils.saveCFs. Nothing is returned to the form.
 */
package com.meltavan.a6.finance.gl.cashflowoppacct.plugin;

import com.meltavan.a6.finance.gl.cashflowoppacct.util.VouUtils;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.List;

/**
 * 封装凭证现金流量保存方法
 *
 */
public class SaveCFPlugin extends SqlPlugin implements SubmitListener {
	@Override
	public void setValue(String key, String value) {
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		Object datas = bus.getValue("datas");
		String vid = bus.getString("vid");
		List cfs = null;
		// A missing "datas" is passed on as null, and any non-list value fails here with a
		// ClassCastException.
		if(datas != null)
			cfs = (List) datas;
		VouUtils.saveCFs(vid, cfs);
	}

}
