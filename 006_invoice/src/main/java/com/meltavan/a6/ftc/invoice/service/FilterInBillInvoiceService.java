/*
 * Checks input invoice bills before they are aggregated into documents. For each bill's cguid it
 * runs the named query invSearch.getHasVoucherInputInvById and builds a map from cguid to a
 * localized failure message. A message is added when the invoice already has a voucher (vou_guid
 * set) or has istatus "2". Bills that pass both checks do not appear in the map.
 */
package com.meltavan.a6.ftc.invoice.service;

import com.meltavan.platform.core.serviceInf.IService;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.info.CodeMsg;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 在单据中过滤进项发票 发票登记聚合生成单据
 * 1.判断发票状态
 * 2.判断发票是否已生成凭证
 */
public class FilterInBillInvoiceService implements IService {

	/**
	 * returns 返回失败信息
	 * @param args[0]单据list
	 */
	@Override
	public Map doService(Object... args) {
		Map retMap = new HashMap();
		DbSvr db = DbSvr.getDbService(null);
		
		List<Map> billDataList = (List<Map>) args[0];
		for(Map billData : billDataList){
			String cguid = billData.get("cguid").toString();
			Map m = db.queryIdFirstRow("invSearch.getHasVoucherInputInvById",
					new Object[] { cguid });
			if (null!=m && null!=m.get("vou_guid")) {
				// Message arguments come from cbillname and from ccode and cinvoicecode in the
				// bill's HEAD map, so each bill needs a HEAD map.
				String failMsg = CodeMsg.getInstance().getMsg("ftcVaInvoiceException.invoiceHasVoucher",
						new Object[] {(String)billData.get("cbillname"), 
								(String)((Map)billData.get("HEAD")).get("ccode"), 
								(String)((Map)billData.get("HEAD")).get("cinvoicecode")});
				retMap.put(cguid, failMsg);
			}
			// This check runs after the voucher check and writes the same cguid key. An invoice
			// that fails both keeps only the invoiceIsCancel message.
			if (null!=m && null!=m.get("istatus") && m.get("istatus").toString().equals("2")) {
				String failMsg = CodeMsg.getInstance().getMsg("ftcVaInvoiceException.invoiceIsCancel",
						new Object[] {(String)billData.get("cbillname"), 
								(String)((Map)billData.get("HEAD")).get("ccode"), 
								(String)((Map)billData.get("HEAD")).get("cinvoicecode")});
				retMap.put(cguid, failMsg);
			}
		}
		
		return retMap;
	}

}
