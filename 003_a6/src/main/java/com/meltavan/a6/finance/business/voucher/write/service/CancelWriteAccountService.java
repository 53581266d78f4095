/*
 * Picks a cancel-write implementation by type name and asks it to reverse the ledger postings for
 * the given voucher ids.
 */
package com.meltavan.a6.finance.business.voucher.write.service;

import java.util.List;

public class CancelWriteAccountService {

	public static void addGlAccountAndAssitBook(List<String> voucherIdList,String type) 
	{
		ICancelWriteAccount cancelWriteBook = null;
		// Types are compared ignoring case. Only "A6Close" selects CancelWriteAccountA6CloseImpl;
		// "A6", "U3" and any other value use CancelWriteAccountA6Impl.
		if("A6".equalsIgnoreCase(type)){
			cancelWriteBook = new CancelWriteAccountA6Impl();
		}else if("U3".equalsIgnoreCase(type)){
			cancelWriteBook = new CancelWriteAccountA6Impl();
		}else if("A6Close".equalsIgnoreCase(type)){
			cancelWriteBook = new CancelWriteAccountA6CloseImpl();
		}else{
			cancelWriteBook = new CancelWriteAccountA6Impl();
		}
		
		cancelWriteBook.minusGlAccountAndAssitBook(voucherIdList);
	}
}
