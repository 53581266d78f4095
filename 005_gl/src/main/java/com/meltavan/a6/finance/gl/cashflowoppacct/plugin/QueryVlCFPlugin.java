/*
 * Looks up the opposite-account lines and the cash flow records for one voucher line given by
 * "clguid". It uses two separate VoucherService instances and returns the results as "oppVls" and
 * "cfs".
 */
package com.meltavan.a6.finance.gl.cashflowoppacct.plugin;

import com.meltavan.a6.finance.gl.cashflowoppacct.service.VoucherService;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询分录对应的对方科目及现金流量信息
 */
public class QueryVlCFPlugin extends SqlPlugin implements SubmitListener {
	@Override
	public void setValue(String key, String value) {
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		String clguid = bus.getString("clguid");
		List oppVls = new VoucherService().getOppVls(clguid);//对方科目情况
		List cfLine = new VoucherService().getVlCFInfo(clguid);//查出此条分录所对应的现金流量信息
		
		Map<String, Object> retMap = new HashMap<String, Object>();
		retMap.put("oppVls", oppVls);
		// Unlike the grid initialiser, these records keep the service's own field names and are
		// not renamed to grid columns.
		retMap.put("cfs", cfLine);
		form.setReturn(retMap);
	}

}
