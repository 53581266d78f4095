/*
 * Prepares output invoice bills for aggregation and reports which ones must be rejected. It loads
 * the material-to-class mapping once from CM_Material and writes cmatclassguid onto every DETAIL
 * line, changing the caller's bill maps in place. It then runs
 * invSearch.getHasVoucherOutputInvById for each cguid and maps the cguid to a localized message
 * when the invoice has a vou_guid or istatus "2".
 */
package com.meltavan.a6.ftc.invoice.service;

import com.meltavan.platform.core.serviceInf.IService;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.info.CodeMsg;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

/**
 * 在单据中过滤销项发票 发票登记聚合生成单据
 * 1.判断发票状态
 * 2.判断发票是否已生成凭证
 */
public class FilterOutBillInvoiceService implements IService {

	/**
	 * returns 返回失败信息
	 * @param args[0]单据list
	 */
	@Override
	public Map doService(Object... args) {
		Map retMap = new HashMap();
		DbSvr db = DbSvr.getDbService(null);
		
		// 取出物料与物料分类的对应关系
		Map m_matclass = new HashMap();
			// The whole material table is read once per call, not once per bill, and reused for
			// every bill's lines.
			List<Map> l_matclass = db.getListResult("SELECT cguid,cMatCGUID cMatClassGUID FROM CM_Material" ,new Object[]{});
			if (l_matclass != null)
			{
				for(Map temp : l_matclass)
				{
					m_matclass.put(MapUtils.getString(temp, "cguid"), MapUtils.getString(temp, "cMatClassGUID"));
				}
			}
			
		
		List<Map> billDataList = (List<Map>) args[0];
		for(Map billData : billDataList){
			
			// 给发票物料行补上物料分类
			if (m_matclass != null && m_matclass.size() > 0) {
				List<Map> invoiceline = (List<Map>)billData.get("DETAIL");
				if(invoiceline != null) 
				{
					for(Map mline : invoiceline)
					{
						// A line whose cmatguid is not in the map gets cmatclassguid null, which
						// replaces any value already on the line.
						mline.put("cmatclassguid", m_matclass.get(mline.get("cmatguid")));
					}
				}
			}
			
			
			String cguid = billData.get("cguid").toString();
			Map m = db.queryIdFirstRow("invSearch.getHasVoucherOutputInvById",
					new Object[] { cguid });
			if (null!=m && null!=m.get("vou_guid")) {
				String failMsg = CodeMsg.getInstance().getMsg("ftcVaInvoiceException.invoiceHasVoucher",
						new Object[] {(String)billData.get("cbillname"), 
								(String)((Map)billData.get("HEAD")).get("ccode"), 
								(String)((Map)billData.get("HEAD")).get("cinvoicecode")});
				retMap.put(cguid, failMsg);
			}
			// This check writes after the voucher check under the same key, so the cancel message
			// wins when both apply.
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
