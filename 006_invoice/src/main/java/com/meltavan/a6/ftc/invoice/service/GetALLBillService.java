/*
 * Runs the named query invSearch.getOutputInvByFilterForVoucher and returns its rows. Its
 * conditions come from the "common" section of a saved query plan.
 */
package com.meltavan.a6.ftc.invoice.service;

import com.meltavan.aos.bill.common.GetPlanData;
import com.meltavan.platform.core.serviceInf.IService;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.service.EncryptService;
import com.meltavan.platform.view.DataMsgBus;

import java.util.List;
import java.util.Map;

public class GetALLBillService implements IService {

	@Override
	public Object doService(Object... args) {
		DbSvr db = DbSvr.getDbService(null);
		DataMsgBus bus = (DataMsgBus)args[0];
		// commonPlan is used when present; when it is null, cTempQueryPlan is used instead.
		Map param = (Map)GetPlanData.getDbCondition(bus.getString("commonPlan")!=null?bus.getString("commonPlan"):bus.getString("cTempQueryPlan")).get("common");
		EncryptService es = new EncryptService();
		// beforeQuery and afterQuery are called in this order around the query on the same DbSvr.
		es.beforeQuery(db);
		List<Map> list = db.queryIdForList("invSearch.getOutputInvByFilterForVoucher", param);
		es.afterQuery(db);
		return list;
	}

}
