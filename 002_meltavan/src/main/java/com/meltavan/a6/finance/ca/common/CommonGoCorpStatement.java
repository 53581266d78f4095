/*
 * Creates a journal entry from cheque data on the bus when the cheque date falls in the current
 * period. It first requires an enabled bank account. It then derives the account, currency, year,
 * period, exchange rate, keys, creator and local-currency amount, placing each on the bus with
 * send. The SQL configured through insertsqlid reads those values when insertsql.getEso(bus)
 * builds the insert. Every failed check throws a BusinessException before the insert runs.
 */
package com.meltavan.a6.finance.ca.common;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.system.security.service.SecurityService;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.math.BigDecimal;
import java.util.Map;

/**
 * 生成日记账时平台通用插件
 * 
 */
public class CommonGoCorpStatement extends SqlPlugin implements SubmitListener {
	public SqlInfo insertsql;

	@Override
	public void setValue(String name, String value) {
		// insertsql is set only by this key, and doSubmitAction needs it at the insert step, so
		// the key must be configured.
		if ("insertsqlid".equals(name))
			this.insertsql = this.createSqlWithId(value);
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		String cBankAcctGUID = bus.getString("cBankAcctGUID");
		if (cBankAcctGUID.equals("")) {
			throw new BusinessException("该银行账户没有启用，不能生成日记账。");
		} else {
			// 判断该银行账号是否被启用了
			if (!CashUtil.isBankAccountValid(cBankAcctGUID)) {
				throw new BusinessException("该银行账号已禁用，不能自动生成日记账。");
			}
		}
		Map bankAcct = CashUtil.getBankAcctMap(cBankAcctGUID);
		// Only the first ten characters of the start date are kept, so that the enable date can be
		// compared as a string with dDate.
		String enableDate = bankAcct.get("dStartDate").toString().substring(0,
				10);
		String cAccGUID = CashUtil.getAccount(cBankAcctGUID);
		bus.send("cAccountGUID", cAccGUID);
		String cCurGUID = CashUtil.getCurrency(cAccGUID);
		bus.send("cCurGUID", cCurGUID);
		String dDate = bus.getString("dDate");
		Map period = CashUtil.getCurDateMap();// 根据当前期间去计算
		String dBeginDate = period.get("dBeginDate").toString();// 期间的开始日期
		String dEndDate = period.get("dEndDate").toString();// 期间的结束日期
		// Dates are compared as strings. A dDate before the enable date is refused, and dDate must
		// then lie between the period's begin and end dates, both inclusive.
		if (dDate.compareTo(enableDate) < 0) {
			throw new BusinessException(
					"该支票的票据日期小于银行账户的启用日期，不能自动生成日记账");
		}
		if (dDate.compareTo(dBeginDate) >= 0 && dDate.compareTo(dEndDate) <= 0) {
			Map mapFlag = CashUtil.getPeriodByDate(dDate);
			bus.send("iYear", mapFlag.get("iyear"));
			bus.send("iPeriod", mapFlag.get("imonth"));
			BigDecimal exchRate = CashUtil.getExchRate(cCurGUID, dDate);
			// A zero rate is read as no rate set for the currency on that date, and it stops the
			// entry.
			if (exchRate.compareTo(BigDecimal.ZERO) == 0) {
				throw new BusinessException("科目有外币核算,目前没有汇率,请先设置汇率。");
			} else {
				bus.send("iExchRate", exchRate);// 汇率
			}
			// 单据主键
			bus.send("cGUID", SimpleKey.getInstance().genKey());
			// 时间戳
			bus.send("cTimeStamp", SimpleKey.getInstance().genKey());
			// 创建人
			bus.send("cCreatorGUID", SecurityService.getId());

			String iAmountF = bus.getString("iAmount_F");
			// "0E-8" is the text BigDecimal gives for zero at scale 8. In that case both amounts
			// are sent as "0" and no currency conversion runs.
			if (iAmountF.equals("0E-8")) {
				bus.send("iAmount_F", "0");
				bus.send("iAmount", "0");
			} else {
				BigDecimal iAmount = CashUtil.getAMT(new BigDecimal(iAmountF),
						cCurGUID, dDate);
				// The converted amount may not exceed 999999999999.999999999, so a value such as
				// 1000000000000 is refused.
				if (iAmount
						.compareTo(new BigDecimal("999999999999.999999999")) > 0) {
					throw new BusinessException(
							"支票生成日记账金额本币值过大,请修改开票金额。");
				}
				bus.send("iAmount", iAmount);
			}

			// 插入日记账记录
			Eso eso = insertsql.getEso(bus);
			// Every bus value sent above must already be in place here, because the insert
			// statement is filled from the bus.
			this.getDbService().execute(eso);
			form.sendMessage("保存成功");
		} else {
			throw new BusinessException("该支票的票据日期没有在当前期间，不能自动生成日记账");
		}
	}
}
