/*
 * Chooses an IWriteAccount implementation by type name and posts the given vouchers with the user
 * and database.
 */
package com.meltavan.a6.finance.business.voucher.write.service;

import com.meltavan.platform.db.DbSvr;

import java.util.List;

public class WriteAccountService {

	public static void addGlAccountAndAssitBook(List<String> voucherIdList,String userId,String type,DbSvr db) 
	{
		IWriteAccount writeBook=null;
		// Matching ignores case, and only "U3" and "A6" assign an implementation.
		if("U3".equalsIgnoreCase(type)){
			writeBook = new WriteAccountU3Impl();
		}else if("A6".equalsIgnoreCase(type)){
			writeBook = new WriteAccountA6Impl();
		}
		
		writeBook.addGlAccountAndAssitBook(voucherIdList,userId,db);
	}
}
