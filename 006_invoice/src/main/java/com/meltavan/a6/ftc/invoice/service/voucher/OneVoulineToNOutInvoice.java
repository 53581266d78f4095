/*
 * Pairs each output-side voucher line with every loaded invoice, building one new map per pair.
 * Each map holds the line's normalized fields, the invoice's assistid as cCustGUID and the invoice
 * amount. A zero debit puts the amount on the credit side, and any other debit puts it on the
 * debit side.
 */
package com.meltavan.a6.ftc.invoice.service.voucher;

import com.meltavan.a6.ftc.invoice.service.Util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.math.NumberUtils;

/**
 * 一条分录对应多张销项
 */

public class OneVoulineToNOutInvoice extends VouGenInvBefore {
	
	public OneVoulineToNOutInvoice(String vouid) {
		super(vouid);
	}
	public List handle() {
		List<Map> result = new ArrayList<Map>();
		// Returns an empty list, not null, when no lines were loaded.
		if(voulineList == null) return result;
		for(Map m:voulineList){//每个分录 需要生成n条数据
			// 规整分录数据
			m = Util.setNormalData(m);
			BigDecimal debit = NumberUtils.createBigDecimal(m.get("idebitamt_f").toString());
			BigDecimal credit = NumberUtils.createBigDecimal(m.get("icreditamt_f").toString());
			debit.add(credit);
			String cOppAcctGUID = MapUtils.getString(m, "cOppAcctGUID");
			String cCode = MapUtils.getString(m, "cCode");
			String iRows = MapUtils.getString(m, "irows");
			String cVouTypeGUID = MapUtils.getString(m, "cVouTypeGUID");
			String cVouTypeName = MapUtils.getString(m, "cVouTypeName");
			String cAcctGUID = MapUtils.getString(m, "cAcctGUID");
			String dVouDate = MapUtils.getString(m, "dVouDate");
			String iYear = MapUtils.getString(m, "iYear");
			String iMonth = MapUtils.getString(m, "iMonth");
			String iStatus = MapUtils.getString(m, "iStatus");
			
			// For example, one line with debit 300 against invoices of 100 and 200 yields two
			// debit rows, 100 and 200.
			for(Map m2:invoiceList){
				Map map = new HashMap();
				m.put("cAcctGUID",cAcctGUID);
				m.put("cCode",cCode);
				m.put("cVouGUID",m.get("cVouGUID"));
				m.put("iRows",iRows);
				m.put("cVouTypeGUID",cVouTypeGUID);
				m.put("cVouTypeName",cVouTypeName);
				m.put("dVouDate",dVouDate);
				m.put("iYear",iYear);
				m.put("iMonth",iMonth);
				m.put("iStatus",iStatus);
				//借贷金额换成 对应的发票金额
				map.putAll(m);
				Object invAmount = m2.get("amount");
				// Unlike the input variant, this key goes only on the row and not on the line map.
				map.put("cCustGUID",m2.get("assistid"));
				// compareTo ignores scale: a debit of 0 or 0.00 selects the credit side.
				if(debit.compareTo(BigDecimal.ZERO) == 0){
					map.put("iCreditAMT_F", invAmount);
					map.put("iCreditAMT",invAmount);
				}else{
					map.put("iDebitAMT_F", invAmount);
					map.put("iDebitAMT",invAmount);
				}
				result.add(map);
			}
		}
		return result;
	}
}
