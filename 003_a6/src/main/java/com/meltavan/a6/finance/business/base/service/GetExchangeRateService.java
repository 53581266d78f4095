/*
 * Builds an ExchangeRate for a currency GUID on a date. It returns null for the native currency.
 * Otherwise it sets the operator from gl_currency, the rate from CurrencyInfoService, and the
 * native currency as the standard.
 */
package com.meltavan.a6.finance.business.base.service;

import com.meltavan.aos.fap.vo.ExchangeRate;
import com.meltavan.platform.core.serviceInf.IService;
import com.meltavan.platform.db.DbSvr;

import org.apache.commons.lang.ObjectUtils;

/**
 * 获取汇率
 *
 */
public class GetExchangeRateService implements IService {

	@Override
	public Object doService(Object... exinfo) {
		DbSvr conn = DbSvr.getDbService(null);
		String curcguid = ObjectUtils.toString(exinfo[0]);
		String date = ObjectUtils.toString(exinfo[1]);
		// 获取本位币
		String nativeid = conn
				.getStringResult(
						"select cguid from gl_currency where iNative=1", new Object[0]);
		// The comparison ignores case. If no native currency row exists, nativeid is null,
		// equalsIgnoreCase returns false, and the foreign-currency path runs.
		if (ObjectUtils.toString(curcguid).equalsIgnoreCase(nativeid)) {
			return null;// 若币别为本位币，返回null
		}
		String operator = conn.getStringResult(
				"select cOperator from gl_currency where cguid=?", new Object[]{curcguid});
		ExchangeRate exch = new ExchangeRate();
		exch.setForeignCurrency(ObjectUtils.toString(curcguid));
		// Only an operator of "*" gives MULT. Any other value, including null or an empty string,
		// gives DIVIDE.
		if ("*".equalsIgnoreCase(operator)) {
			exch.setOperator(ExchangeRate.Operator.valueOf("MULT"));
		} else {
			exch.setOperator(ExchangeRate.Operator.valueOf("DIVIDE"));
		}
		exch.setRate(new CurrencyInfoService().getExchRate(curcguid, date));
		exch.setStandardCurrency(nativeid);
		return exch;// 当前币别在该日期的汇率
	}

}
