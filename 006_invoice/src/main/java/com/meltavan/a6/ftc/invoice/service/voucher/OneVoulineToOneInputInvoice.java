/*
 * Pairs each input-side voucher line with the first remaining invoice whose amount equals the
 * line's debit plus credit. The invoice's assistid is written as cSupGUID and its amount onto the
 * line's debit or credit side. Matched invoices are removed, so each invoice serves at most one
 * line. Unmatched lines get none of these puts.
 */
package com.meltavan.a6.ftc.invoice.service.voucher;

import com.meltavan.a6.ftc.invoice.service.Util;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.math.NumberUtils;

/**
 * 一条分录对应一张发票 1:1的情况（一张发票是一笔分录）
 */
public class OneVoulineToOneInputInvoice extends VouGenInvBefore  {
	
	public OneVoulineToOneInputInvoice(String vouid) {
		super(vouid);
	}

	public List handle() {
		// Returns null, not an empty list, when no lines were loaded.
		if(voulineList == null) return null;
		for(Map m:voulineList){//每个分录 找到金额相同的一张发票
			// 规整分录数据
			m = Util.setNormalData(m);
			BigDecimal debit = NumberUtils.createBigDecimal(m.get("idebitamt_f").toString());
			BigDecimal credit = NumberUtils.createBigDecimal(m.get("icreditamt_f").toString());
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
				Object invAmount = m2.get("amount");//与凭证相对应的金额
				// BigDecimal.equals also compares scale and type, so 100.00 matches only a
				// BigDecimal 100.00 and not 100.0 or a Double.
				if(vouAmount.equals(invAmount)){
					m.put("cSupGUID",m2.get("assistid"));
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
					// A debit of 0 (at any scale) puts the invoice amount on the credit side.
					if(debit.compareTo(BigDecimal.ZERO) == 0){
						m.put("iCreditAMT_F", invAmount);
						m.put("iCreditAMT",invAmount);
					}else{
						m.put("iDebitAMT_F", invAmount);
						m.put("iDebitAMT",invAmount);
					}
					// With two lines of 50 and two invoices of 50, the first line takes the first
					// invoice and the second line takes the other.
					invoiceList.remove(m2);//找到后就从发票的集合中remove
					// The break is required because continuing the for-each after remove would
					// throw ConcurrentModificationException.
					break;//退出本循环
				}
			}
		}
		return voulineList;
	}

}
