/*
 * Before each new bank statement row is saved, rejects a disabled bank account and then fills the
 * row map. It adds a generated key and the bus's account ids, and replaces iAmount with
 * CashUtil.getAMT of it.
 */
package com.meltavan.a6.finance.ca.bankstatement;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.platform.bill.IBeforeEach;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.view.DataMsgBus;

import java.math.BigDecimal;
import java.util.Map;

public class NewFormSavePlugin implements IBeforeEach{
	@Override
	public boolean doBeforeEach(DataMsgBus bus, Map map) {
		// Runs first, so a disabled account throws before the map is changed.
		this.checkBankAcctValid(bus.getString("cBankAcctGUID"));
		map.put("cGUID", SimpleKey.getInstance().genKey());
		// Must come before iAmount is overwritten below, or the entered amount would be lost.
		map.put("iAmount_F", map.get("iAmount"));
		map.put("cBankAcctGUID", bus.get("cBankAcctGUID"));
		map.put("cAccountGUID", bus.get("cAccountGUID"));
		String cuGUID = CashUtil.getCurrency(bus.getString("cAccountGUID"));
		// A row without dDate or iAmount throws NullPointerException here or on the next line.
		String date = map.get("dDate").toString();
		map.put("iAmount", CashUtil.getAMT(new BigDecimal(map.get("iAmount").toString()), cuGUID, date));
		
		return true;
	}
	
	/**
	 * 判断银行账号是否被禁用
	 * @param bankAcctGuid 银行账号主表的guid
	 */
	public void checkBankAcctValid(String bankAcctGuid){
		if(!CashUtil.isBankAccountValid(bankAcctGuid)){
			throw new BusinessException("该银行账号被禁用，不能新增该账号的对账单");
		}
	}
}
