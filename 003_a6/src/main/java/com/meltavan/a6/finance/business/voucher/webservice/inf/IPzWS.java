/*
 * Declares a web-service contract for saving, deleting, reversing and querying vouchers and for
 * looking up GUIDs of accounts and other records by code. Most methods take a ds argument and
 * return plain strings or string arrays.
 */
package com.meltavan.a6.finance.business.voucher.webservice.inf;

public interface IPzWS {
	
	String saveVoucher(String pzzb , String opr , String ds);
	
	String getVoucherState(String year_month , String ds);
	
	String[] getVoucherType(String ds);
	
	String deleteVoucher(String id , String orderno , String ds);
	
	String redVoucher(String id , String operator , String ds);

	String[] getAccount();
	
	String[] getUser(String ds);

	String syncRzInfo(String fromSys);
	
	String getAcctProperties(String acctCode , String ds);
	
	String getAcctGUID(String acctCode , String ds);
	
	String getCustomerGUID(String customerCode , String ds);
	
	String getDeptGUID(String deptCode , String ds);
	
	
	String getSupGUID(String supCode , String ds);
	
	String getEmpGUID(String empCode , String ds);
	
	String getMatGUID(String matCode , String ds);
	
	String getStorGUID(String storCode , String ds);
	
	/**
	 * Unlike the other GUID lookups, this one needs both the item code and the account code it
	 * belongs to.
	 */
	String getAcctItemGUID(String acctItemCode , String acctCode , String ds);
	
	
	String test(String test);
}
