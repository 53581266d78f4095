package com.meltavan.a6.finance.business.ca.service;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.DateUtil;
import com.meltavan.platform.view.DataMsgBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;

public abstract class AbstractVoucherImporter {

	/**
	 * 导入银行对账单
	 * @param line 凭证分录
	 * @param iDataSource 数据来源
	 * @param dDate 传入日期
	 * @param cCreatorGUID 当前操作员
	 * @param bus 请求参数
	 * @return boolean true为已保存、false为未保存
	 */
	protected abstract boolean doSaveStatement(final Map line,final int iDataSource, final String dDate, String cCreatorGUID,DataMsgBus bus);
	/**
	 * 进行校验
	 * @param line 凭证分录
	 * @return
	 */
	protected List<Map> doVerify(Map line,DataMsgBus bus) {
		List<Map> msg = new ArrayList<Map>();
		Map tmp = doCheckAccount(line,bus);
		if(tmp != null){
			msg.add(tmp);
		}
		return msg;
	}
	/**
	 * Returns null when the line passes. Both messages use the line's cguid as key; a disabled
	 * account is reported at once, without initialising it or checking the date.
	 */
	private Map doCheckAccount(Map line,DataMsgBus bus){
		DbSvr db = DbSvr.getDbService(null);
		Map msg = new HashMap();
		Date dVouDate = DateUtil.str2Date(line.get("dvoudate").toString());
		Date dAcctInitDate = new Date();
		String cAccountGUID = line.get("cacctguid").toString();
		//先检查科目是否被禁用
		if(CashUtil.isAccountValid(db, cAccountGUID) == false ){
			msg.put(line.get("cguid").toString(), "科目被禁用");
			return msg;
		}
		boolean flag = CashUtil.isCashAccount(db, cAccountGUID);
		// Cash accounts always check against the account start date. Other accounts use the bank
		// account start date only when the bus state is "bank".
		if(flag){
			CashUtil.initCashAccount(db, cAccountGUID);
			dAcctInitDate = CashUtil.getAcctInitDate(db, line.get("cacctguid").toString());
		}else{
			String state = ObjectUtils.toString(bus.get("state"));
			if(state.equals("bank")){
				CashUtil.initBankAccount(db,cAccountGUID,line.get("cbankacctguid").toString());
				dAcctInitDate = CashUtil.getAcctBankInitDate(db, line.get("cacctguid").toString(), line.get("cbankacctguid").toString());
			}else{
				CashUtil.initCashAccount(db, cAccountGUID);
				dAcctInitDate = CashUtil.getAcctInitDate(db, line.get("cacctguid").toString());
			}
		}
		// Every branch above assigns dAcctInitDate, so the initial current date is never what gets
		// compared.
		if(dVouDate.before(dAcctInitDate)){
			msg.put(line.get("cguid").toString(), "凭证日期小于科目的启用日期");
		}
		return msg.isEmpty() ? null : msg;
	}
}
