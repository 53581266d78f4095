/*
 * Looks up each output-invoice row in args[0] by its cguid, copies in the customer class and
 * invoice date, and returns the rows under TX_OutputVATInvoice.
 */
package com.meltavan.a6.ftc.invoice.service;

import com.meltavan.platform.core.serviceInf.IService;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.service.EncryptService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetOutBillInvoiceService implements IService {

	@Override
	public Map doService(Object... args) {
		Map retMap = new HashMap();
	   	DbSvr db = DbSvr.getDbService(null);
		EncryptService es = new EncryptService();
		es.beforeQuery(db);
		List<Map> head = (List<Map>)args[0];
		if(null != head && head.size() > 0){
			for(int i=0;i<head.size();i++){
				Map m = head.get(i);
				// Rows are changed in place and the invoice date is stored under cbilldate; rows
				// with no cguid or no match keep their values.
				if(null != m && null != m.get("cguid")){
					Map supM = db.queryIdFirstRow("invSearch.getOutputInvByIdForFillBillInfo", new Object[]{m.get("cguid")});
					if(null != supM && supM.size() > 0){
						m.put("ccustclassguid", supM.get("ccustclassguid"));
						m.put("cbilldate", supM.get("dinvoicedate"));
					}
				}
			}
			// For a null or empty list no key is put, so the returned map stays empty.
			retMap.put("TX_OutputVATInvoice", head);
		}
		es.afterQuery(db);
		return retMap;
	}

}
