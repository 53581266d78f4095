/*
 * Validates payment bills in ap_payment, with the source table fixed rather than chosen by a type
 * code. Each step queries for a linked record and throws a CodeException on a hit.
 */
package com.meltavan.a6.finance.business.ca.service;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.CodeException;

/**
 * 单据校验服务
 */
public class VoucherValidService {

	/**
	 * Throws exception_25 if a cash journal entry has this payment as its cVouGuid, or
	 * exception_26 for a bank entry. It then runs the journal-to-voucher UNION ALL query, throwing
	 * exception_27 on a hit.
	 */
	public void PaymentVoucherValid(String cguid) {
		//  检验关联现金账单据是否有修改
    	String billToCashSql = "select ca.cguid from ca_cashstatement ca " 
   							 + "inner join ap_payment ap on ap.cguid = ca.cVouGuid "
   							 + "where ap.cguid = ?";
    	String billToCash = DbSvr.getDbService(null).getStringResult(billToCashSql, new Object[]{cguid});
    	if(null != billToCash){
    		throw new CodeException("finance_ca_service_exception_25", new String[0]);
    	}
   
    	String billToCorpSql = " select co.cguid from ca_corpstatement co " +
							   " inner join ap_payment ap on ap.cguid = co.cVouGuid "+
							   " where ap.cguid = ? ";
    	String billToCorp = DbSvr.getDbService(null).getStringResult(billToCorpSql, new Object[]{cguid});
    	
    	if(null != billToCorp){
    		throw new CodeException("finance_ca_service_exception_26", new String[0]);
    	}
    	
    	
    	String vouguid = billToCash == null ?  billToCorp : billToCash;
    	// 根据日记账GUID查询关联凭证
    	String billStaToVouSql = " select fa.cVouGuid from FAP_BILL_VOU_REL fa " +
    							 " inner join CA_CorpStatement co on fa.cBillGuid = co.cguid " +
    							 " where co.cguid = ? " +
    							 "UNION all " +
    							 " select fa.cVouGuid from FAP_BILL_VOU_REL fa " +
    							 " inner join CA_CashStatement ca on fa.cBillGuid = ca.cguid " +
    							 " where ca.cguid = ?";
    	String billStaToVou = DbSvr.getDbService(null).getStringResult(billStaToVouSql, new Object[]{vouguid,vouguid});
    	if(null != billStaToVou){
    		throw new CodeException("finance_ca_service_exception_27", new String[0]);
    	}
	}

	/**
	 * Rejects a bill with any FAP_BILL_VOU_REL row; unlike the module version it does not look at
	 * cInvGUID.
	 */
	public void billvoucherValid(String cguid) {
    	// 校验单据是否已关联凭证
    	String billStaToVouSql = " select fa.cVouGuid from FAP_BILL_VOU_REL fa " +
    							 " where fa.cBillGuid = ?";
    	String billStaToVou = DbSvr.getDbService(null).getStringResult(billStaToVouSql, new Object[]{cguid});
    	if(null != billStaToVou){
    		throw new CodeException("finance_ca_service_exception_28", new String[0]);
    	}
		
	}

	
}
