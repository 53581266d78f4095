/*
 * Checks other output invoice bills before aggregation. For each bill's cguid it runs
 * invSearch.getHasVoucherOtherOutputInvById and maps the cguid to a localized message when the
 * invoice has a vou_guid or an istatus of "2". Unlike the input and output variants, each lookup
 * is wrapped in the EncryptService beforeQuery/afterQuery pair. Bills that pass both checks are
 * left out of the map.
 */
package com.meltavan.a6.ftc.invoice.service;

import com.meltavan.platform.core.serviceInf.IService;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.info.CodeMsg;
import com.meltavan.platform.service.EncryptService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 在单据中过滤 其他销项发票 发票登记聚合生成单据
 * 1.判断发票状态
 * 2.判断发票是否已生成凭证
 */
public class FilterOtherBillInvoiceService implements IService {

	/**
	 * returns 返回失败信息
	 * @param args[0]单据list
	 */
	@Override
	public Map doService(Object... args) {
		Map retMap = new HashMap();
		EncryptService es = new EncryptService();
		DbSvr db = DbSvr.getDbService(null);
		
		List<Map> billDataList = (List<Map>) args[0];
		for(Map billData : billDataList){
			String cguid = billData.get("cguid").toString();
			// beforeQuery and afterQuery are called on the same DbSvr around every single lookup,
			// once per bill.
			es.beforeQuery(db);
			Map m = db.queryIdFirstRow("invSearch.getHasVoucherOtherOutputInvById",
					new Object[] { cguid });
			es.afterQuery(db);
			if (null!=m && null!=m.get("vou_guid")) {
				String failMsg = CodeMsg.getInstance().getMsg("ftcVaInvoiceException.invoiceHasVoucher",
						new Object[] {(String)billData.get("cbillname"), 
								(String)((Map)billData.get("HEAD")).get("ccode"), 
								(String)((Map)billData.get("HEAD")).get("cinvoicecode")});
				retMap.put(cguid, failMsg);
			}
			// This check writes the same cguid key after the voucher check, so an invoice that
			// fails both reports only the cancel message.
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
