/*
 * Recomputes the reconciliation figures shown on the form from the current bus values. It shows
 * the exchange rate and, when a start date is set, sums the bank and corporate received and paid
 * amounts. It converts each entered foreign-currency balance with CashUtil.getAMT, derives the
 * adjusted balances, and writes every figure back as a formatted financial string. Nothing is
 * stored; only widgets change.
 */
package com.meltavan.a6.finance.ca.init.main;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.a6.finance.business.ca.util.NumberUtil;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.math.BigDecimal;

import org.apache.commons.lang.StringUtils;

public class MainUpdatePlugin extends SqlPlugin implements SubmitListener
{

    public String bankgetsql;

    public String bankpaysql;

    public String corpgetsql;

    public String corppaysql;

    /**
     * Holds raw SQL text that is compiled on each submit; unknown keys are ignored.
     */
    public void setValue(String key, String value)
    {
        if ("bankgetsql".equals(key))
        {
            this.bankgetsql = value;
        }
        else if ("bankpaysql".equals(key))
        {
            this.bankpaysql = value;
        }
        else if ("corpgetsql".equals(key))
        {
            this.corpgetsql = value;
        }
        else if ("corppaysql".equals(key))
        {
            this.corppaysql = value;
        }
    }

    public void doSubmitAction(AbstractForm form, DataMsgBus msgBus)
    {
        BigDecimal bankget = new BigDecimal(0);
        BigDecimal bankpay = new BigDecimal(0);
        BigDecimal corpget = new BigDecimal(0);
        BigDecimal corppay = new BigDecimal(0);
        BigDecimal iBankAmount = new BigDecimal(0);
        BigDecimal iCorpAmount = new BigDecimal(0);
        BigDecimal one = new BigDecimal(1);

        String cCurrency = msgBus.getString("currency");
        String dStartDate = msgBus.getString("dStartDate");
        // 汇率
        BigDecimal rate = CashUtil.getExchRate(cCurrency, dStartDate);
        // The rate is looked up and shown even when the start date is blank.
        form.updateWidgetValue("rate", rate);

        // Without a start date, the four sums are not queried and stay zero.
        if (StringUtils.isNotBlank(msgBus.getString("dStartDate")))
        {
            // 查询结果为空时保持为0
            Eso eso = this.createSql(bankgetsql).getEso(msgBus);
            BigDecimal value = (BigDecimal) this.getDbService().exeEsoForNumber(eso);
            // A null sum leaves the zero default in place.
            if (value != null)
            {
                bankget = value;
            }

            eso = this.createSql(bankpaysql).getEso(msgBus);
            value = (BigDecimal) this.getDbService().exeEsoForNumber(eso);
            if (value != null)
            {
                bankpay = value;
            }

            eso = this.createSql(corpgetsql).getEso(msgBus);
            value = (BigDecimal) this.getDbService().exeEsoForNumber(eso);
            if (value != null)
            {
                corpget = value;
            }

            eso = this.createSql(corppaysql).getEso(msgBus);
            value = (BigDecimal) this.getDbService().exeEsoForNumber(eso);
            if (value != null)
            {
                corppay = value;
            }
        }

        // 银行日记账余额
        String iBankAmount_F = msgBus.getString("iBankAmount_F");
        if (StringUtils.isNotBlank(iBankAmount_F))
        {
            // The typed amount is parsed back from its formatted text. iBankAmount comes from
            // CashUtil.getAMT with the currency and start date, while the adjusted figure uses the
            // unconverted amount.
            BigDecimal amount = NumberUtil.unFormat(iBankAmount_F);
            iBankAmount = CashUtil.getAMT(amount, cCurrency, dStartDate);
            // 调节后银行日记账余额
            BigDecimal iBankAfterAdjust = (amount.add(corpget)).subtract(corppay);
            form.updateWidgetValue("iBankAfterAdjust", NumberUtil.formatToFinancial(iBankAfterAdjust));
        }
        // When no bank amount was entered, this shows zero and the adjusted widget keeps its
        // previous value.
        form.updateWidgetValue("iBankAmount", NumberUtil.formatToFinancial(iBankAmount));

        // 企业日记账余额
        String iCorpAmount_F = msgBus.getString("iCorpAmount_F");
        if (StringUtils.isNotBlank(iCorpAmount_F))
        {
            BigDecimal amount = NumberUtil.unFormat(iCorpAmount_F);
            iCorpAmount = CashUtil.getAMT(amount, cCurrency, dStartDate);
            // 调节后企业日记账余额
            BigDecimal iCorpAfterAdjust = (amount.add(bankget)).subtract(bankpay);
            form.updateWidgetValue("iCorpAfterAdjust", NumberUtil.formatToFinancial(iCorpAfterAdjust));
        }
        // The same rule applies as on the bank side: a blank entry shows zero and leaves
        // iCorpAfterAdjust unchanged.
        form.updateWidgetValue("iCorpAmount", NumberUtil.formatToFinancial(iCorpAmount));

        // The sums are shown even when they were not queried, as formatted zeros.
        form.updateWidgetValue("bankget", NumberUtil.formatToFinancial(bankget));// 银行已收
        form.updateWidgetValue("bankpay", NumberUtil.formatToFinancial(bankpay));// 银行已付
        form.updateWidgetValue("corpget", NumberUtil.formatToFinancial(corpget));// 企业已收
        form.updateWidgetValue("corppay", NumberUtil.formatToFinancial(corppay));// 企业已付
    }

}
