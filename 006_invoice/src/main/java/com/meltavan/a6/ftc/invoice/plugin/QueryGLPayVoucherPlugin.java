/*
 * Loads general-ledger payment vouchers that match the form criteria through the
 * "deal_TXVoucher.queryPVfromGL" query. InVoucherSplitService splits each voucher into entries,
 * and each entry becomes a row with lower-case keys for the form's "list" widget. A row's amount
 * is taken from the debit or credit side and given a sign, both chosen by
 * AutoSplitGLVoucher.isEqual. Supplier and account names come from lookup maps loaded once per
 * submit, and the sign of the amount sets the red-voucher flag. A row is kept only if checkSup
 * accepts the supplier filters on the bus and checkFilter does not drop it as already imported.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.a6.ftc.invoice.service.AutoSplitGLVoucher;
import com.meltavan.a6.ftc.invoice.service.InVoucherSplitService;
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

public class QueryGLPayVoucherPlugin extends SqlPlugin implements SubmitListener {

	@Override
    public void setValue(String name, String value) {
		
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {

		DbSvr db = DbSvr.getDbService(null);
		
		//查询总账付款凭证
		List<Map> list_gl = db.queryIdForList("deal_TXVoucher.queryPVfromGL", bus);
		// A null or empty result clears the widget with null rather than an empty list, and the
		// lookup maps are never loaded.
		if(list_gl == null || list_gl.size() == 0){
			form.updateWidgetValue("list", null);
			return;
		}
		
		List<Map> list_split = new ArrayList<Map>();
		List<Map> list_new = new ArrayList<Map>();
		Map<String, Map> SupMap = Util.getCustSupMap("CM_Supplier");
		Map<String, Map> AcctNameMap = Util.getAcctName();
		// vouKeyMap is the imported-voucher key map that checkFilter looks up; like the other two
		// maps it is shared by every entry of every voucher.
		Map vouKeyMap = Util.getVouKeyMap("TX_PaymentVoucher");
		
		for(Map map_gl : list_gl){
			String voucherId = map_gl.get("cVouGUID").toString();
			
			//分录拆分
			list_split = new InVoucherSplitService().doSplit(voucherId);
			
			//组装页面的显示数据
			for(Map map_split : list_split){
				// The later toString calls require iYear, iMonth, cCode, iRows, dVouDate, iStatus
				// and cVouGUID to be non-null in the normalised entry, or they throw
				// NullPointerException.
				map_split = Util.setNormalData(map_split);
				Object cSupGUID = map_split.get("cSupGUID");
				Object cVouTypeGUID = map_split.get("cVouTypeGUID");
				Object cAcctGUID = map_split.get("cAcctGUID");
				Object iTaxAmount = null;
				BigDecimal iTaxAmountTemp = new BigDecimal(0);
				
				Map<String,Object> map_new = new HashMap<String,Object>();
				map_new.put("cguid",Guid.g());
				map_new.put("iyear",map_split.get("iYear").toString());
				map_new.put("imonth",map_split.get("iMonth").toString());
				map_new.put("ccode",map_split.get("cCode").toString());
				// ccode feeds the checkFilter key, while ccode_show is a separate display copy.
				map_new.put("ccode_show",map_split.get("cCode").toString());
				map_new.put("irows",map_split.get("iRows").toString());
				map_new.put("cacctguid", cAcctGUID);
				
				// With no account the amount stays zero, so the row gets a blank account name and
				// iredvoucher 1.
				if(cAcctGUID != null){
					// The account GUID must exist in AcctNameMap; otherwise get returns null and
					// the chained get throws.
					map_new.put("cacctname", AcctNameMap.get(cAcctGUID).get("cName"));
					
					// In the returned map, jd_glvoucher "1" selects the debit amount and any other
					// value selects the credit amount; flag "1" keeps the sign and any other value
					// negates it.
					Map<String,Object> map_jd = new AutoSplitGLVoucher().isEqual(voucherId, cAcctGUID.toString());
					if(map_jd.get("jd_glvoucher").toString().equals("1")){
						iTaxAmount = map_split.get("iDebitAMT");
					}else{
						iTaxAmount = map_split.get("iCreditAMT");
					}
					
					if(map_jd.get("flag").toString().equals("1")){
						// A null or empty amount counts as "0". For example, a credit of "250.00"
						// with flag other than "1" becomes -250.00.
						iTaxAmountTemp = new BigDecimal((iTaxAmount == null || "".equals(iTaxAmount.toString()))? "0" : iTaxAmount.toString());
					}else{
						iTaxAmountTemp = new BigDecimal((iTaxAmount == null || "".equals(iTaxAmount.toString()))? "0" : iTaxAmount.toString()).negate();
					}
					
				}else{
					map_new.put("cacctname", "");
				}
				
				map_new.put("itaxamount", iTaxAmountTemp);
				map_new.put("cvoutypename", map_split.get("cVouTypeName"));
				map_new.put("csupguid", cSupGUID);
				if(cSupGUID != null){
					// The supplier GUID must exist in SupMap, or the chained get throws
					// NullPointerException.
					map_new.put("csuptaxno", SupMap.get(cSupGUID).get("cRegCode"));
					map_new.put("csupname", SupMap.get(cSupGUID).get("cName"));
				}else{
					map_new.put("csuptaxno", "");
					map_new.put("csupname", "");
				}
				
				map_new.put("dvoudate", map_split.get("dVouDate").toString());
				// Only a strictly positive amount gives 0; zero and negative amounts, such as the
				// -250.00 above, give 1.
				map_new.put("iredvoucher", iTaxAmountTemp.compareTo(new BigDecimal(0)) > 0 ? 0 : 1);
				map_new.put("istatus", map_split.get("iStatus").toString());
				map_new.put("cvouguid", map_split.get("cVouGUID").toString());
				map_new.put("cvoutypeguid", cVouTypeGUID);
				
				// The supplier check runs first, so the import key is built only for rows that
				// pass it.
				if(checkSup(map_new,bus) && checkFilter(vouKeyMap, map_new, bus)){
					list_new.add(map_new);
				}
				
			}
		}
		
		// If entries existed but all were filtered out, an empty list is sent instead of null.
		form.updateWidgetValue("list", list_new);
	}
	
	/**
	 * Each bus filter (cSupGUID, then cSupTaxNo) applies only when it is non-null and non-empty;
	 * the row must then hold a non-empty, equal value, or false is returned. When both filters are
	 * blank, every row passes.
	 */
	protected boolean checkSup(Map m, DataMsgBus bus) {
		boolean flag = true;
		if(bus.getString("cSupGUID") != null && !bus.getString("cSupGUID").equals("")){
			if(m.get("csupguid") == null || m.get("csupguid").equals("")){
				return false;
			}
			if(!m.get("csupguid").equals(bus.getString("cSupGUID"))){
				return false;
			}
			flag = true;
		}else{
			flag = true;
		}
		if(bus.getString("cSupTaxNo") != null && !bus.getString("cSupTaxNo").equals("")){
			if(m.get("csuptaxno") == null || m.get("csuptaxno").equals("")){
				return false;
			}
			if(!m.get("csuptaxno").equals(bus.getString("cSupTaxNo"))){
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
		
		// The key joins year, month, voucher type GUID, code, rows and supplier GUID with commas.
		// StringBuffer writes null as the text "null", so an entry with no supplier gives a key
		// ending in ",null".
		StringBuffer sBuffer = new StringBuffer(100);
		sBuffer.append(m.get("iyear")).append(",").append(m.get("imonth")).append(",").append(m.get("cvoutypeguid"))
		 		.append(",").append(m.get("ccode")).append(",").append(m.get("irows")).append(",").append(m.get("csupguid"));
		
		Object delVoucherID = vouKeyMap.get(sBuffer.toString());
		// A row found in the map is dropped only when filterVoucher is "1"; with any other value,
		// every row passes.
		if(delVoucherID != null && "1".equals(bus.getString("filterVoucher"))) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * 将科学计数法形式的零值（含"0E"）替换为"0"
	 * @param map 数据
	 * @param key 字段名
	 * @return 处理后的map
	 */
	public Map changeValue(Map map,String key){
		// The value is replaced with "0" in place when its text contains "0E", as a BigDecimal
		// zero printed as "0E-8" does. A null value is left alone, and the same map is returned.
		if(null != map.get(key)){
			if(map.get(key).toString().contains("0E"))
				map.put(key, "0");	
		}
		return map;
	}


}
