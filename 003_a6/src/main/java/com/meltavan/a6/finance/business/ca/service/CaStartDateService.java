/*
 * Looks up the cash-account start date, the bank-account start date or a bank-account mapping
 * through CashUtil on a DbSvr obtained per call, and wraps the result in a new CaStartDate.
 * getCash and getCorp fill only dstartdate, while getBankAcctMap copies the returned map into the
 * model through ConvertUtil.
 */
package com.meltavan.a6.finance.business.ca.service;

import com.meltavan.a6.finance.business.ca.inf.ICaStartDate;
import com.meltavan.a6.finance.business.ca.model.CaStartDate;
import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.a6.finance.business.ca.util.ConvertUtil;
import com.meltavan.platform.db.DbSvr;

import java.util.Map;

/**
 * 
 * 现金银行启用管理Service
 * 
 * 
 */
public class CaStartDateService implements ICaStartDate {

	/** 根据科目获取 ca_cashstartdate 中的dstartdate */
	@Override
	public CaStartDate getCash(String accountid) {
		DbSvr dbSvr = DbSvr.getDbService(null);
		String date = CashUtil.getCashStartDate(dbSvr, accountid);
		CaStartDate caStartDate = new CaStartDate();
		caStartDate.setDstartdate(date);
		return caStartDate;
	}

	/** 根据科目和账户获取 Ca_CorpStartDate 中的dstartdate */
	@Override
	public CaStartDate getCorp(String bankacctid, String accountid) {
		DbSvr dbSvr = DbSvr.getDbService(null);
		// The date string is passed through unchanged. CashStatementService treats null as a bank
		// account not yet started, and otherwise compares it with the business date as text.
		String date = CashUtil.getBankStartDate(dbSvr, bankacctid, accountid);
		CaStartDate caStartDate = new CaStartDate();
		caStartDate.setDstartdate(date);
		return caStartDate;
	}

	/**
	 * 根据cBankAcctGUID从CA_BankAcctMap表中取得CBankAcctCode，CBankAcctName
	 * 
	 * @param bankacct 银行账户GUID
	 */
	@Override
	public CaStartDate getBankAcctMap(String bankacct) {
		DbSvr dbSvr = DbSvr.getDbService(null);
		Map<String, Object> param = CashUtil.getBankAcctMap(dbSvr, bankacct);
		CaStartDate caStartDate = new CaStartDate();
		ConvertUtil.convertMap2Model(param, caStartDate);
		
		return caStartDate;
	}
	
}
