/*
 * Answers exchange-rate lookups. For one currency and date, getRate reads the rate, the precision
 * and the native-currency flag through CashUtil on the default database service, and returns them
 * together in one ExchRate.
 */
package com.meltavan.a6.finance.business.base.service;

import com.meltavan.a6.finance.business.base.inf.IExchRate;
import com.meltavan.a6.finance.business.base.model.ExchRate;
import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.platform.db.DbSvr;

import java.math.BigDecimal;

public class ExchRateService implements IExchRate {

    // 根据币种和日期获取汇率信息
    @Override
    public ExchRate getRate(String currency, String date) {
        DbSvr db = DbSvr.getDbService(null);
        BigDecimal rate = CashUtil.getExchRate(db, currency, date);
        BigDecimal iPrecision = CashUtil.getPrecision(db, currency);
        ExchRate o = new ExchRate();
        // Inative is set to 1 only for the native currency; otherwise it keeps ExchRate's default.
        if (CashUtil.isNativeCurrency(db, currency)) {
            o.setInative(1);// 本位币
        }
        o.setIprecision(iPrecision);
        o.setCurrency(currency);// 币种
        o.setDate(date);
        o.setRate(rate);// 汇率
        return o;
    }
}
