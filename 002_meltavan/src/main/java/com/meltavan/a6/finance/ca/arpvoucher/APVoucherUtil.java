/*
 * Looks up a statement row linked to a CA_OtherPayment record and returns its cVouGUID. Bank, cash
 * or either kind of statement is checked, and the AP_Exchange table for exchange records. Each
 * method left-joins from the payment, so the joined column is null when nothing is linked.
 */
package com.meltavan.a6.finance.ca.arpvoucher;

import com.meltavan.a6.finance.business.util.SqlUtil;

import org.apache.commons.lang.StringUtils;

/**
 * CA 日记账工具类
 * */
public class APVoucherUtil {
	//银行日记账是否已经建立对账单
	public static String vaildCorpStatement(String guid)
	{
		String cvouguid="";
		// The left join yields a null cVouGUID when no bank statement points at this payment.
		String sql="select ca.cVouGUID from CA_OtherPayment co left join CA_CorpStatement ca on co.cGUID=ca.cVouGUID where co.cGUID='"+StringUtils.replace(guid, "'", "''")+"'";
		cvouguid= SqlUtil.exeForString(sql);
		// A null result becomes an empty string, so callers test for an empty value rather than
		// null.
		if(cvouguid==null){
			cvouguid="";
		}
		return cvouguid;
	}
	
	public static  boolean vaildExchange(String guid)
	{
		boolean boo=false;
		String  cVouGUID="";
		String sql="select ca.cVouGUID from CA_OtherPayment co left join AP_Exchange ca on co.cGUID=ca.cVouGUID where co.cGUID='"+StringUtils.replace(guid, "'", "''")+"'";
		cVouGUID= SqlUtil.exeForString(sql);
		if(cVouGUID==null){
			cVouGUID="";
		}
		// Any non-empty cVouGUID means an AP_Exchange row references this payment.
		if(!cVouGUID.equals(""))
		{
		boo=true;	
		}
		return boo;
	}
	
	
	//现金日记账是否已经建立对账单
	
	public static String vaildCashStatement(String guid)
	{
		String cvouguid="";
		String sql="select ca.cVouGUID from CA_OtherPayment co left join CA_CashStatement ca on co.cGUID=ca.cVouGUID where co.cGUID='"+StringUtils.replace(guid, "'", "''")+"'";
		cvouguid= SqlUtil.exeForString(sql);
		if(cvouguid==null){
			cvouguid="";
		}
		return cvouguid;
	}
	
	public static String vaildStatement(String guid)
	{
		String cvouguid="";
		// Both statement tables are stacked with union all, so a link in either one counts.
		String sql="select ca.cVouGUID from CA_OtherPayment co left join (select cGUID,cVouGUID from CA_CashStatement union all select cGUID,cVouGUID from CA_CorpStatement) ca "
+"on co.cGUID=ca.cVouGUID where co.cGUID='"+StringUtils.replace(guid, "'", "''")+"'";
		cvouguid=SqlUtil.exeForString(sql);
		if(cvouguid==null){
			cvouguid="";
		}
		return cvouguid;
	}
	
}
