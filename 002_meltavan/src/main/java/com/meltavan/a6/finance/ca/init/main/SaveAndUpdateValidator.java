/*
 * Guards saving the cash-account opening setup. It reads the stored start date through the
 * configured dStartDateSql, along with the stored opening corporate and bank foreign balances for
 * the bank account and account set. For the "notreach" action it throws unless the stored date and
 * both balances match what the form shows, so opening items are entered only against saved
 * figures. For any action, when a stored date exists and the form carries a different one, it runs
 * the configured checks in order and stops at the first that finds rows. It reports through the
 * form and puts the stored date back in the dStartDate widget.
 */
package com.meltavan.a6.finance.ca.init.main;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.a6.finance.business.ca.util.NumberUtil;
import com.meltavan.a6.finance.business.util.SqlUtil;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/** 保存和提请校验
 *
 */
public class SaveAndUpdateValidator extends SqlPlugin implements SubmitListener {
    /**
     * SQL texts supplied by plugin configuration through setValue; each is parsed with createSql
     * against the bus at submit time.
     */
    public String dStartDateSql;
    public String checkBankSql;
    public String checkCorpSql;
    public String notreachBankSql;
    public String notreachCorpSql;

    /**
     * Keys are matched case-sensitively; an unknown key is ignored, leaving that field unchanged.
     */
    @Override
    public void setValue(String key, String value) {
        if ("dStartDateSql".equals(key)) {
            this.dStartDateSql = value;
        } else if ("checkBankSql".equals(key)) {
            this.checkBankSql = value;
        } else if ("checkCorpSql".equals(key)) {
            this.checkCorpSql = value;
        } else if ("notreachBankSql".equals(key)) {
            this.notreachBankSql = value;
        } else if ("notreachCorpSql".equals(key)) {
            this.notreachCorpSql = value;
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
        Eso eso=createSql(dStartDateSql).getEso(bus);
		String startDate=this.getDbService().exeEsoForString(eso);

		// Only the row with iinitflag=0 supplies the opening balance; the {bankAccount} and
		// {account} placeholders are resolved by SqlUtil with the bus passed alongside.
		String corpBalanceSql="select iamount_f from ca_corpstatement where iinitflag=0 and cBankAcctGUID={bankAccount} and cAccountGUID={account}";
		String bankBalanceSql="select iamount_f from ca_bankstatement where iinitflag=0 and cBankAcctGUID={bankAccount} and cAccountGUID={account}";
		String corpBalanceStr=SqlUtil.exeForString(corpBalanceSql,bus);
		String bankBalanceStr=SqlUtil.exeForString(bankBalanceSql, bus);

        if ("notreach".equals(bus.getCurrentAction())) {
            if (StringUtils.isBlank(startDate)) {
                throw new BusinessException("请先保存启用日期！");
            } else if (!startDate.equals(bus.getString("dStartDate"))) {
                throw new BusinessException("启用日期发生变化，请先保存！");
            } else {
                BigDecimal corpAmount = NumberUtil.unFormat(bus.getString("iCorpAmount_F"));
                // A blank stored balance counts as zero, and compareTo ignores scale, so a stored
                // 100.0 and a form 100.00 still match.
                BigDecimal corpBalance = new BigDecimal(0);
                if(StringUtils.isNotBlank(corpBalanceStr)) {
                    corpBalance=new BigDecimal(corpBalanceStr);
                }
                if (corpBalance.compareTo(corpAmount) != 0) {
                    throw new BusinessException("企业调整前余额发生变化，请先保存！");
                }
                BigDecimal bankAmount = NumberUtil.unFormat(bus.getString("iBankAmount_F"));
                BigDecimal bankBalance = new BigDecimal(0);
                if(StringUtils.isNotBlank(bankBalanceStr)) {
                    bankBalance=new BigDecimal(bankBalanceStr);
                }
                if (bankBalance.compareTo(bankAmount) != 0) {
                    throw new BusinessException("银行调整前余额发生变化，请先保存！");
                }
            }

        }
        // Runs for every action once a saved date exists and differs from the form; a save with no
        // stored date skips all these checks.
        if (StringUtils.isNotBlank(startDate)&&!startDate.equals(bus.getString("dStartDate"))) {
            Eso vEso = createSql(this.notreachBankSql).getEso(bus);
            List list = this.getDbService().executeQuery(vEso);
            if (list != null && list.size() > 0) {
                // Reports with setReturn and return instead of throwing, and puts the stored date
                // back in the widget so the user sees what is still saved.
                form.setReturn("启用日期后存在期初未达账，请先删除期初未达账！");
                form.updateWidgetValue("dStartDate", startDate);
                return;
            }

            Eso vEso2 = createSql(notreachCorpSql).getEso(bus);
            List list2 = this.getDbService().executeQuery(vEso2);
            if (list2 != null && list2.size() > 0) {
                form.setReturn("启用日期后存在期初未达账，请先删除期初未达账！");
                form.updateWidgetValue("dStartDate", startDate);
                return;
            }

            if (!CashUtil.dateInPeriod(startDate,CashUtil.getCurYear(),CashUtil.getCurPeriod())) {
                form.setReturn("启用日期所在期间已经有业务数据，不能修改启用日期！");
                form.updateWidgetValue("dStartDate", startDate);
                return;
            }


            // The bus's dStartDate is swapped to the stored date so checkBankSql and checkCorpSql
            // are bound to it, then put back once both pass.
            String oldStartDate=bus.getString("dStartDate");
            bus.send("dStartDate", startDate);
            Eso vEso3 = createSql(checkBankSql).getEso(bus);
            List list3 = this.getDbService().executeQuery(vEso3);
            if (list3 != null && list3.size() > 0) {
                form.setReturn("银行对账单已发生业务，不能修改启用日期");
                form.updateWidgetValue("dStartDate", startDate);
                return;
            }

            Eso vEso4 = createSql(checkCorpSql).getEso(bus);
            List list4 = this.getDbService().executeQuery(vEso4);
            if (list4 != null && list4.size() > 0) {
                form.setReturn("银行存款日记账已发生业务，不能修改启用日期");
                form.updateWidgetValue("dStartDate", startDate);
                return;
            }
            bus.send("dStartDate",oldStartDate);
        }
    }
}
