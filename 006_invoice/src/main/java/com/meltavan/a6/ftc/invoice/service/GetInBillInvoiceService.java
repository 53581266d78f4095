/*
 * Adds supplier-class data to each input invoice head in the args[0] list, changing the maps in
 * place. For each head with a cguid it runs invSearch.getInputInvByIdForFillBillInfo and copies
 * csupclassguid, and dinvoicedate as cbilldate. The list is returned under TX_InputVATInvoice; a
 * null or empty list gives an empty map.
 */
package com.meltavan.a6.ftc.invoice.service;

import com.meltavan.platform.core.serviceInf.IService;
import com.meltavan.platform.db.DbSvr;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取进项票的所属供应商分类
 */
public class GetInBillInvoiceService implements IService {

	/**
	 * returns Map
	 * @param args[0]发票list
	 */
	@Override
	public Map doService(Object... args) {
		Map retMap = new HashMap();
		DbSvr db = DbSvr.getDbService(null);
		
		List<Map> head = (List<Map>) args[0];
		if(null!=head && head.size()>0){
			for(int i=0;i<head.size();i++){
				Map m = head.get(i);
				if(null!=m && null!=m.get("cguid")){
					Map supM = db.queryIdFirstRow("invSearch.getInputInvByIdForFillBillInfo",
							new Object[] { m.get("cguid") });
					// A head with no matching row, or an empty one, keeps its existing values.
					if(null!=supM && supM.size()>0){
						m.put("csupclassguid", supM.get("csupclassguid"));
						m.put("cbilldate", supM.get("dinvoicedate"));
					}
				}
			}
			retMap.put("TX_InputVATInvoice", head);
		}
		
		return retMap;
	}

}
