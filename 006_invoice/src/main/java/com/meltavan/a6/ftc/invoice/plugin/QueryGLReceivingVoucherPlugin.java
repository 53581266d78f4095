/*
 * Loads general-ledger receiving vouchers that match the form criteria through
 * "deal_TXVoucher.queryRVfromGL" and splits each one into entries with OutVoucherSplitService.
 * Each entry becomes a display row for the "list" widget, with a signed amount decided by
 * AutoSplitGLVoucher.isEqual. Customer tax number and name come from a customer map, and account
 * names and imported-voucher keys come from maps loaded once per submit. checkCust applies the
 * customer filters on the bus, and checkFilter drops entries already imported into
 * TX_ReceivingVoucher when filterVoucher is "1".
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.a6.ftc.invoice.service.AutoSplitGLVoucher;
import com.meltavan.a6.ftc.invoice.service.OutVoucherSplitService;
import com.meltavan.a6.ftc.invoice.service.Util;
import com.meltavan.platform.core.Guid;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryGLReceivingVoucherPlugin extends SqlPlugin implements SubmitListener {

	@Override
    public void setValue(String name, String value) {
		
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {

		DbSvr db = DbSvr.getDbService(null);
		
		//查询总账收款凭证
		List<Map> list_gl = db.queryIdForList("deal_TXVoucher.queryRVfromGL", bus);
		// With no vouchers, the widget is cleared with null and no lookup maps are loaded.
		if(list_gl == null || list_gl.size() == 0){
			form.updateWidgetValue("list", null);
			return;
		}
		
		List<Map> list_split = new ArrayList<Map>();
		List<Map> list_new = new ArrayList<Map>();
		Map<String, Map> custMap = Util.getCustSupMap("CM_Customer");
		Map<String, Map> AcctNameMap = Util.getAcctName();
		// These three maps are read for every entry of every voucher in the loop below.
		Map vouKeyMap = Util.getVouKeyMap("TX_ReceivingVoucher");
		
		for(Map map_gl : list_gl){
			String voucherId = map_gl.get("cVouGUID").toString();
			
			
			//分录拆分
			list_split = new OutVoucherSplitService().doSplit(voucherId);
			
			//组装页面的显示数据
			for(Map map_split : list_split){
				// The normalised entry must hold iYear, iMonth, cCode, iRows, dVouDate, iStatus
				// and cVouGUID, because toString is called on each of them.
				map_split = Util.setNormalData(map_split);
				Object cCustGUID = map_split.get("cCustGUID");
				Object cVouTypeGUID = map_split.get("cVouTypeGUID");
				Object cAcctGUID = map_split.get("cAcctGUID");
				Object iTaxAmount = null;
				BigDecimal iTaxAmountTemp = new BigDecimal(0);
				
				Map<String,Object> map_new = new HashMap<String,Object>();
				map_new.put("cguid",Guid.g());
				map_new.put("iyear",map_split.get("iYear").toString());
				map_new.put("imonth",map_split.get("iMonth").toString());
				map_new.put("ccode",map_split.get("cCode").toString());
				// ccode is part of the checkFilter key; ccode_show is a separate copy for display.
				map_new.put("ccode_show",map_split.get("cCode").toString());
				map_new.put("irows",map_split.get("iRows").toString());
				map_new.put("cacctguid", cAcctGUID);
				
				// Without an account GUID, the amount stays zero and the row is marked red with
				// iredvoucher 1.
				if(cAcctGUID != null){
					// The account GUID is expected in AcctNameMap; if it is absent, the chained
					// get throws NullPointerException.
					map_new.put("cacctname", AcctNameMap.get(cAcctGUID).get("cName"));
					
					// jd_glvoucher "1" reads iDebitAMT and any other value reads iCreditAMT; flag
					// "1" keeps that amount's sign and any other value negates it.
					Map<String,Object> map_jd = new AutoSplitGLVoucher().isEqual(voucherId, cAcctGUID.toString());
					if(map_jd.get("jd_glvoucher").toString().equals("1")){
						iTaxAmount = map_split.get("iDebitAMT");
					}else{
						iTaxAmount = map_split.get("iCreditAMT");
					}
					
					if(map_jd.get("flag").toString().equals("1")){
						// Null or empty text is treated as "0". For example, a debit of "80.50"
						// with flag "1" stays 80.50 and gives iredvoucher 0.
						iTaxAmountTemp = new BigDecimal((iTaxAmount == null || "".equals(iTaxAmount.toString()))? "0" : iTaxAmount.toString());
					}else{
						iTaxAmountTemp = new BigDecimal((iTaxAmount == null || "".equals(iTaxAmount.toString()))? "0" : iTaxAmount.toString()).negate();
					}
					
				}else{
					map_new.put("cacctname", "");
				}
				
				map_new.put("itaxamount", iTaxAmountTemp);
				map_new.put("cvoutypename", map_split.get("cVouTypeName"));
				map_new.put("ccustguid", cCustGUID);
				if(cCustGUID != null){
					// The customer GUID is expected in custMap; if it is absent, the chained get
					// throws NullPointerException.
					map_new.put("ccusttaxno", custMap.get(cCustGUID).get("cRegCode"));
					map_new.put("ccustname", custMap.get(cCustGUID).get("cName"));
				}else{
					map_new.put("ccusttaxno", "");
					map_new.put("ccustname", "");
				}
				
				map_new.put("dvoudate", map_split.get("dVouDate").toString());
				// A zero or negative amount gives 1, and only a strictly positive one gives 0.
				map_new.put("iredvoucher", iTaxAmountTemp.compareTo(new BigDecimal(0)) > 0 ? 0 : 1);
				map_new.put("istatus", map_split.get("iStatus").toString());
				map_new.put("cvouguid", map_split.get("cVouGUID").toString());
				map_new.put("cvoutypeguid", cVouTypeGUID);
				
				// checkFilter runs only for rows that already passed the customer filters.
				if(checkCust(map_new,bus) && checkFilter(vouKeyMap, map_new, bus)){
					list_new.add(map_new);
				}
			}
		}
				
		form.updateWidgetValue("list", list_new);
	}
	
	/**
	 * cCustGUID and cCustTaxNo on the bus are each enforced only when non-blank, and the row must
	 * carry a non-empty, equal value. Blank filters let every row through.
	 */
	protected boolean checkCust(Map m, DataMsgBus bus) {
		boolean flag = true;
		if(bus.getString("cCustGUID") != null && !bus.getString("cCustGUID").equals("")){
			if(m.get("ccustguid") == null || m.get("ccustguid").equals("")){
				return false;
			}
			if(!m.get("ccustguid").equals(bus.getString("cCustGUID"))){
				return false;
			}
			flag = true;
		}else{
			flag = true;
		}
		if(bus.getString("cCustTaxNo") != null && !bus.getString("cCustTaxNo").equals("")){
			if(m.get("ccusttaxno") == null || m.get("ccusttaxno").equals("")){
				return false;
			}
			if(!m.get("ccusttaxno").equals(bus.getString("cCustTaxNo"))){
				return false;
			}
			flag = true;
		}else{
			flag = true;
		}
		return flag;
	}
	
	/**
	 * 检查是否为导入过的凭证，用于筛选
	 * @param vouKeyMap 已导入凭证的键值映射
	 * @param m 分录
	 * @param bus 页面参数
	 * @return 需要过滤掉时返回false
	 */
	protected boolean checkFilter(Map vouKeyMap, Map m, DataMsgBus bus) {
		
		// Key order is year, month, voucher type GUID, code, rows, customer GUID. A missing
		// customer is appended as "null", so the key ends in ",null".
		StringBuffer sBuffer = new StringBuffer(100);
		sBuffer.append(m.get("iyear")).append(",").append(m.get("imonth")).append(",").append(m.get("cvoutypeguid"))
		 		.append(",").append(m.get("ccode")).append(",").append(m.get("irows")).append(",").append(m.get("ccustguid"));
		
		Object delVoucherID = vouKeyMap.get(sBuffer.toString());
		// Entries present in the imported map are removed only when filterVoucher is exactly "1".
		if(delVoucherID != null && "1".equals(bus.getString("filterVoucher"))) {
			return false;
		}
		
		return true;
	}


}
