/*
 * Looks up an account code's currency guid and tests whether the code is valid, a bank account or
 * a cash account.
 */
package com.meltavan.a6.finance.business.base.inf;

public interface IAccount {
	// 根据科目编码取币种guid
	public String currencyByAcct(String acctCode);

	// 是否有效的科目编码
	public boolean isValid(String acctCode);

	// 是否银行科目
	public boolean isBankAccount(String acctCode);

	// 是否现金科目
	public boolean isCashAccount(String acctCode);

}
