/*
 * Prepares the cash initialization form for display. It first requires a current cash period and
 * year, then loads the account list and puts the first account's code on the message bus, so every
 * statement built later from the bus is created after that value is present. It then loads the
 * currencies, the opening parameters (start date, balance direction, timestamp) and the bank and
 * corporate opening balances, writing each into form widgets. The SQL text is kept as strings and
 * compiled with createSql on each submit.
 */
package com.meltavan.a6.finance.ca.init.main;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.a6.finance.business.util.SqlUtil;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.preference.Prefer;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MainInitPlugin extends SqlPlugin implements SubmitListener
{

    public String accountsql;

    public String currencysql;

    public String bankAccountSql;

    public String initParamSql;

    public String bankAmountSql;

    public String corpAmountSql;

    @SuppressWarnings("unchecked")
    public void doSubmitAction(AbstractForm form, DataMsgBus msgBus) {
        // 设置启用期间
        String period = CashUtil.getCurPeriod();// 当前期间
        String year = CashUtil.getCurYear();// 当前年度
        // If either value is blank, the form stops with a business error before anything is
        // displayed.
        if (StringUtils.isBlank(period) | StringUtils.isBlank(year)) {
            throw new BusinessException("请先启用出纳子系统！");
        }
        form.updateWidgetValue("curPeriod", period);
        form.updateWidgetValue("curYear", year);
        form.updateWidgetValue("curYearAndPeriod", year + "." + period);

        // 加载时回传银行账号
        if ("load".equals(msgBus.getCurrentAction())) {
            // Only the load action echoes the bank account back to the page.
            msgBus.send("bankAccount", msgBus.getString("bankAccount"));
        }

        // 初始化开户银行对应的科目档案
        Eso eso = this.createSql(accountsql).getEso(msgBus);
        List accountList = this.getDbService().executeQuery(eso);
        // With no accounts, the form is marked with the exception return and the remaining widgets
        // are left unchanged.
        if (accountList == null || accountList.size() == 0) {
            form.setReturn("exception");
            return;
        }
        form.updateWidgetLocalData("account", accountList);
        msgBus.send("account", ((Map) accountList.get(0)).get("code"));

        // 初始化币种
        eso = this.createSql(currencysql).getEso(msgBus);
        List currencyList = this.getDbService().executeQuery(eso);
        // An empty currency list gets the native currency map appended, so the widget receives one
        // entry. A non-empty list whose first code differs from the native code sets native to 0;
        // otherwise native is not touched.
        if (currencyList.size() == 0) {
            currencyList.add(CashUtil.getNativeCurrency());
        } else if (!((String) (((Map) (currencyList.get(0))))
                .get("code")).equals(CashUtil.getNativeCurrency().get("code"))) {
            form.updateWidgetValue("native", "0");
        }
        form.updateWidgetLocalData("currency", currencyList);// 加载币种列表

        // 初始化银行余额调节表
        Map map = SqlUtil.exeForMap(initParamSql, msgBus); // 获取期初参数

        form.updateWidgetValue("dStartDate", map.get("dStartDate")); // 显示期初日期
        Object iBalanceDir = map.get("iBalanceDir");

        // 未设置余额方向时取选项设置
        if (iBalanceDir == null) {
            Prefer.reLoad("U3_CA_BankDirection");
            if (Prefer.get("U3_CA_BankDirection").equals("short")) {
                iBalanceDir = Integer.valueOf(1);
            } else {
                iBalanceDir = Integer.valueOf(-1);
            }
        }
        form.updateWidgetValue("iBalanceDir", iBalanceDir);// 显示银行日记账余额方向
        // MainSavePlugin rejects a save when the bus value initTimeStamp no longer matches the
        // stored timestamp, so this is the value later saves are checked against.
        form.updateWidgetValue("initTimeStamp", map.get("cTimeStamp"));

        eso = this.createSql(bankAmountSql).getEso(msgBus);// 获取银行日记账期初余额
        Number initAmount = this.getDbService().exeEsoForNumber(eso);
        // A missing sum shows as zero instead of an empty balance.
        if (initAmount == null) {
            initAmount = new BigDecimal(0);
        }
        form.updateWidgetValue("iBankAmount_F", initAmount);// 显示银行日记账期初余额

        eso = this.createSql(corpAmountSql).getEso(msgBus);// 获取单位日记账期初余额
        initAmount = this.getDbService().exeEsoForNumber(eso);
        if (initAmount == null) {
            initAmount = new BigDecimal(0);
        }
        form.updateWidgetValue("iCorpAmount_F", initAmount);// 显示单位日记账期初余额
    }

    /**
     * Stores raw SQL text; unknown keys are ignored.
     */
    public void setValue(String key, String value)
    {
        if ("currencysql".equals(key))
        {
            this.currencysql = value;
        }
        else if ("accountsql".equals(key))
        {
            this.accountsql = value;
        }
        else if ("bankAccountSql".equals(key))
        {
            this.bankAccountSql = value;
        }
        else if ("initParamSql".equals(key))
        {
            this.initParamSql = value;
        }
        else if ("bankAmountSql".equals(key))
        {
            this.bankAmountSql = value;
        }
        else if ("corpAmountSql".equals(key))
        {
            this.corpAmountSql = value;
        }
    }
}
