/*
 * Answers account questions for other modules. Its four interface methods pass the account id to
 * CashUtil along with a fresh database service, and two extra methods each read one flag column of
 * gl_account by cguid.
 */
package com.meltavan.a6.finance.business.ca.service;

import com.meltavan.a6.finance.business.base.inf.IAccount;
import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.platform.db.DbSvr;

import java.math.BigDecimal;

/**
 * 科目服务
 * 访问科目的公共服务类
 */
public class AccountService implements IAccount {

	/*
	 * 判断指定的科目是否可用
	 */
	@Override
	public boolean isValid(String accountid) {
		return CashUtil.isAccountValid(DbSvr.getDbService(null), accountid);
	}

	@Override
	public String currencyByAcct(String accountid) {
		return CashUtil.getCurrency(DbSvr.getDbService(null), accountid);
	}

	@Override
	public boolean isBankAccount(String accountid) {
		return CashUtil.isBankAccount(DbSvr.getDbService(null), accountid);
	}

	@Override
	public boolean isCashAccount(String accountid) {
		return CashUtil.isCashAccount(DbSvr.getDbService(null), accountid);
	}
	
	
	//判断科目是否启用日记账
	public boolean judgeJournal(String accountGUID) {
		String sql = "select iJournal from gl_account where cguid=?";
		// The column text is parsed as a decimal and compared with compareTo, so "1" and "1.00"
		// both count as enabled. Any other number gives false, and text that is not a number makes
		// the parse throw.
		BigDecimal iJournal = new BigDecimal(DbSvr.getDbService(null).getStringResult(sql, new Object[]{accountGUID}));
		if(iJournal.compareTo(BigDecimal.ONE) == 0) {
			return true;
		}
		else
			return false;
	}
	
	//判断科目是否启用核算项目
	public boolean judgeAcctItem(String accountGUID) {
		String sql = "select iAcctItem from gl_account where cguid=?";
		// Same rule as judgeJournal, applied to the iAcctItem column.
		BigDecimal iAcctItem = new BigDecimal(DbSvr.getDbService(null).getStringResult(sql, new Object[]{accountGUID}));
		if(iAcctItem.compareTo(BigDecimal.ONE) == 0) {
			return true;
		}
		else
			return false;
	}

}
