/*
 * Returns the cash flow records and the line records of one voucher together. The bus's "vid" is
 * passed to VoucherService.getVouCFs and getVls, and the two maps go back under "vouCFs" and
 * "vls".
 */
package com.meltavan.a6.finance.gl.cashflowoppacct.plugin;

import com.meltavan.a6.finance.gl.cashflowoppacct.service.VoucherService;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 通过凭证的ID获取凭证的现金流量信息和分录信息
 *
 */
public class GetVouCFsPlugin extends SqlPlugin implements SubmitListener {
	@Override
	public void setValue(String key, String value) {
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		String vid = bus.getString("vid");
		VoucherService voucherService = new VoucherService();
		// Both queries use the same vid, and no check is made first, so a missing vid reaches the
		// service as null.
		Map<String, Object> voucfs = voucherService.getVouCFs(vid);
		Map<String, Object> vls = voucherService.getVls(vid);
		Map<String, Object> retMap = new HashMap<String, Object>();
		retMap.put("vouCFs", voucfs);
		retMap.put("vls", vls);
		form.setReturn(retMap);
	}

}
