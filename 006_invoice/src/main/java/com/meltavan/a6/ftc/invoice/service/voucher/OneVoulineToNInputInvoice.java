/*
 * Expands each input-side voucher line into one row per loaded invoice. Each row is a fresh map
 * holding the line's normalized fields, the invoice's assistid as cSupGUID, and the invoice amount
 * on the debit or credit side. Lines and invoices are loaded by the base-class constructor, so
 * handle() only reshapes data already in memory.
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
 * 一条分录对应多张进项
 */
public class OneVoulineToNInputInvoice extends VouGenInvBefore{
	
	public OneVoulineToNInputInvoice(String vouid) {
		super(vouid);
	}

	public List handle() {
		List<Map> result = new ArrayList<Map>();
		// No lines gives an empty list rather than null.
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
			
			// This is a nested loop, so 2 lines and 3 invoices give 6 rows in the result.
			for(Map m2:invoiceList){
				Map map = new HashMap();
				m.put("cAcctGUID",cAcctGUID);
				m.put("cCode",cCode);
				m.put("cVouGUID",m.get("cVouGUID"));
				// The value read from lowercase irows is stored under iRows.
				m.put("iRows",iRows);
				m.put("cVouTypeGUID",cVouTypeGUID);
				m.put("cVouTypeName",cVouTypeName);
				m.put("dVouDate",dVouDate);
				m.put("iYear",iYear);
				m.put("iMonth",iMonth);
				m.put("iStatus",iStatus);
				Object invAmount = m2.get("amount");
				// This key is set on the line map, so the putAll below carries it into each row.
				m.put("cSupGUID",m2.get("assistid"));
				// BigDecimal.compareTo ignores scale, so both 0 and 0.00 match and go
				// to the credit branch.
				if(debit.compareTo(BigDecimal.ZERO) == 0){
					map.put("iCreditAMT_F", invAmount);
					map.put("iCreditAMT",invAmount);
				}else{
					map.put("iDebitAMT_F", invAmount);
					map.put("iDebitAMT",invAmount);
				}
				map.putAll(m);
				result.add(map);
			}
		}
		return result;
	}
}
