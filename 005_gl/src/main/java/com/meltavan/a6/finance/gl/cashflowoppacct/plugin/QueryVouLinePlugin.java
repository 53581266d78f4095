/*
 * Refreshes grid "ga" with the voucher lines from VoucherService.getVouLines. The whole submitted
 * bus is passed along, so the service, not this plugin, reads whatever values the query needs.
 */
package com.meltavan.a6.finance.gl.cashflowoppacct.plugin;

import com.meltavan.a6.finance.gl.cashflowoppacct.service.VoucherService;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

/**
 * 查询凭证分录并刷新表格ga
 *
 */
public class QueryVouLinePlugin extends SqlPlugin implements SubmitListener {
	@Override
	public void setValue(String key, String value) {
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		VoucherService service = new VoucherService();
		form.updateWidgetValue("ga",service.getVouLines(bus));
	}

}
