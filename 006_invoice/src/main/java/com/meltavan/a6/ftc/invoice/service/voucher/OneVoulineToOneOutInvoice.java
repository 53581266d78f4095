/*
 * Pairs each output-side voucher line with one invoice of equal amount. The invoice's assistid is
 * copied as cCustGUID and its amount onto the line's debit or credit side. That invoice is then
 * removed so no later line can reuse it. Returns the loaded line list, or null when none was
 * loaded.
 */
package com.meltavan.a6.ftc.invoice.service.voucher;

import com.meltavan.a6.ftc.invoice.service.Util;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.math.NumberUtils;

/**
 * 一条分录对应一张销项
 */
public class OneVoulineToOneOutInvoice  extends VouGenInvBefore  {
	public OneVoulineToOneOutInvoice(String vouid) {
		super(vouid);
	}
	public List handle() {
		if(voulineList == null) return null;
		for(Map m:voulineList){//每个分录 找到金额相同的一张发票
			// 规整分录数据
			m = Util.setNormalData(m);
			BigDecimal debit = NumberUtils.createBigDecimal(m.get("idebitamt_f").toString());
			BigDecimal credit = NumberUtils.createBigDecimal(m.get("icreditamt_f").toString());
			// A debit of 0 and a credit of 250.00 give 250.00, the value an invoice amount must
			// equal.
			Object vouAmount = debit.add(credit);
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
			for(Map m2:invoiceList){
				Object invAmount = m2.get("amount");
				if(vouAmount.equals(invAmount)){
					m.put("cCustGUID",m2.get("assistid"));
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
					// A line whose debit and credit are both zero also lands on the credit side.
					if(debit.compareTo(BigDecimal.ZERO) == 0){
						m.put("iCreditAMT_F", invAmount);
						m.put("iCreditAMT",invAmount);
					}else{
						m.put("iDebitAMT_F", invAmount);
						m.put("iDebitAMT",invAmount);
					}
					invoiceList.remove(m2);
					// Stops at the first match, and leaving the loop also avoids iterating the
					// list after remove.
					break;
				}
			}
		}
		return voulineList;
	}
}
