/*
 * Saves the opening balances of one cash initialization record. doSubmitAction checks the exchange
 * rate, normalizes the four amount fields on the message bus, then looks up an existing init row.
 * With none, it calls exeInsert, which writes the init, bank, corporate and reconciliation rows
 * under freshly generated keys. With one, it checks the timestamp and calls exeUpdate, which
 * renews the timestamp and updates each child row that already exists. All the SQL reads its
 * parameters from the same bus, so each value and key must be sent before the statement that uses
 * it is built.
 */
package com.meltavan.a6.finance.ca.init.main;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.a6.finance.business.util.SqlUtil;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MainSavePlugin extends SqlPlugin implements SubmitListener
{

    public String seleInitSql;

    public String flagsql;

    public String insInitSql;

    public String updInitSql;

    public String seleBankSql;

    public String insBankSql;

    public String updBankSql;

    public String seleCorpSql;

    public String insCorpSql;

    public String updCorpSql;

    public String insBankBalanceSql;

    public String seleBankBalanceSql;

    public String updBankBalanceSql;

    /**
     * Stores raw SQL text; keys are matched exactly and unknown ones are ignored.
     */
    public void setValue(String key, String value)
    {
        if ("seleInitSql".equals(key))
        {
            this.seleInitSql = value;
        }
        else if ("flagsql".equals(key))
        {
            this.flagsql = value;
        }
        else if ("insInitSql".equals(key))
        {
            this.insInitSql = value;
        }
        else if ("updInitSql".equals(key))
        {
            this.updInitSql = value;
        }
        else if ("seleBankSql".equals(key))
        {
            this.seleBankSql = value;
        }
        else if ("updBankSql".equals(key))
        {
            this.updBankSql = value;
        }
        else if ("insBankSql".equals(key))
        {
            this.insBankSql = value;
        }
        else if ("seleCorpSql".equals(key))
        {
            this.seleCorpSql = value;
        }
        else if ("insCorpSql".equals(key))
        {
            this.insCorpSql = value;
        }
        else if ("updCorpSql".equals(key))
        {
            this.updCorpSql = value;
        }
        else if ("insBankBalanceSql".equals(key))
        {
            this.insBankBalanceSql = value;
        }
        else if ("seleBankBalanceSql".equals(key))
        {
            this.seleBankBalanceSql = value;
        }
        else if ("updBankBalanceSql".equals(key))
        {
            this.updBankBalanceSql = value;
        }
    }

    public void doSubmitAction(AbstractForm form, DataMsgBus msgBus)
    {
        BigDecimal one = new BigDecimal(1);
        // 保存之前先判断汇率
        BigDecimal rate = CashUtil.getExchRate(msgBus.getString("currency"),
                msgBus.getString("dStartDate"));
        // A zero rate for the chosen currency and start date blocks the save before any data is
        // touched.
        if (rate.compareTo(BigDecimal.ZERO) == 0)
        {
            throw new BusinessException("科目有外币核算,目前没有汇率,请先设置汇率。");
        }

        // 预处理‘,’
        msgBus.send("iBankAmount", msgBus.getString("iBankAmount").replace(",", ""));// 组织币
        String str = msgBus.getString("iBankAmount_F");
        if (str == null)
        {
            str = "0";
        }
        else
        {
            str = str.replace(",", "");
        }
        msgBus.send("iBankAmount_F", str);// 银行日记账余币种

        msgBus.send("iCorpAmount", msgBus.getString("iCorpAmount").replace(",", ""));// 组织币
        str = msgBus.getString("iCorpAmount_F");
        if (str == null)
        {
            str = "0";
        }
        else
        {
            str = str.replace(",", "");
        }
        msgBus.send("iCorpAmount_F", str);// 企业日记账余币种

        Eso eso = this.createSql(seleInitSql).getEso(msgBus);
        List initList = this.getDbService().executeQuery(eso);
        // A null or empty lookup means no record exists yet for this selection.
        if (initList == null || initList.size() == 0)
        {
            // 首次新增
            exeInsert(msgBus);
        }
        else
        {
            Map init = (Map) (initList.get(0));
            // This is an optimistic lock: the timestamp loaded into the form must still match the
            // stored one. If the row has been saved since the form loaded, this save fails with a
            // coded exception.
            if (!((String) init.get("ctimestamp")).equals(msgBus.getString("initTimeStamp")))
            {
                throw new CodeException("finance_ca_init.timestamp");
            }
            // The existing row's key goes on the bus for the update statements.
            msgBus.send("cguid", init.get("cguid"));
            // 编辑保存：更新记录
            exeUpdate(msgBus);
        }
    }

    public void exeInsert(DataMsgBus msgBus)
    {
        // A disabled bank account is rejected before any row is written.
        if (!CashUtil.isBankAccountValid(msgBus.getString("bankAccount")))
        {
            throw new BusinessException("银行账号已禁用，不能新增启用信息");
        }
        // 取银行、现金标志
        Map cflagmap = SqlUtil.exeForMap(flagsql, msgBus);
        String bankFlag = cflagmap.get("ibank").toString();
        String cashFlag = cflagmap.get("icash").toString();
        String flag = "";
        // A bank flag of 1 gives iflag 1; otherwise a cash flag of 1 gives 0. If neither flag is
        // 1, iflag stays an empty string.
        if (bankFlag.equals("1"))
        {
            flag = "1";
        }
        else
        {
            if (cashFlag.equals("1"))
            {
                flag = "0";
            }
        }
        msgBus.send("iflag", flag);

        // 主表编码
        String cguid = SimpleKey.getInstance().genKey();
        // The timestamp is just another generated key, which doSubmitAction later compares as a
        // string.
        String cTimeStamp = SimpleKey.getInstance().genKey();
        msgBus.send("cguid", cguid);// 已启用期初余额表的组织科目币种主键
        msgBus.send("cTimeStamp", cTimeStamp);

        Eso eso = this.createSql(insInitSql).getEso(msgBus);// 新增期初余额表
        this.getDbService().execute(eso);

        String bankcguid = SimpleKey.getInstance().genKey();
        msgBus.send("bankcguid", bankcguid);// 已启用银行日记账期初余额表的主键
        eso = this.createSql(insBankSql).getEso(msgBus);// 新增银行日记账期初余额表
        this.getDbService().execute(eso);
        String corpcguid = SimpleKey.getInstance().genKey();
        msgBus.send("corpcguid", corpcguid);// 已启用单位日记账期初余额表的主键
        eso = this.createSql(insCorpSql).getEso(msgBus);// 新增企业日记账期初余额表
        this.getDbService().execute(eso);

        // The name cguid is reused here. The init insert above was already built with the first
        // key, and this new key now overwrites it on the bus for the reconciliation row, so these
        // two steps must stay in this order.
        cguid = SimpleKey.getInstance().genKey();
        msgBus.send("cguid", cguid);// 已启用银行调节表期初余额表的主键
        eso = this.createSql(insBankBalanceSql).getEso(msgBus);// 新增银行调节表期初余额表
        this.getDbService().execute(eso);
    }

    public void exeUpdate(DataMsgBus msgBus)
    {
        // 调节表主表时间戳修改
        msgBus.send("cTimeStamp", SimpleKey.getInstance().genKey());// 已启用期初余额表的时间戳
        Eso eso = this.createSql(updInitSql).getEso(msgBus);// 更新期初余额表的时间戳
        this.getDbService().execute(eso);

        // 查询银行日记账期初余额表是否已存在，如有则更新
        String bankguid = "";
        eso = this.createSql(seleBankSql).getEso(msgBus);
        bankguid = this.getDbService().exeEsoForString(eso);
        // Each child row is updated only when its lookup returns a non-blank key; a missing row is
        // not inserted here.
        if (StringUtils.isNotBlank(bankguid))
        {
            msgBus.send("bankguid", bankguid);
            eso = this.createSql(updBankSql).getEso(msgBus);// 编辑银行日记账期初余额表
            this.getDbService().execute(eso);
        }

        // 查询企业日记账期初余额表是否已存在，如有则更新
        String corpguid = "";
        eso = this.createSql(seleCorpSql).getEso(msgBus);
        corpguid = this.getDbService().exeEsoForString(eso);
        if (StringUtils.isNotBlank(corpguid))
        {
            msgBus.send("corpguid", corpguid);
            eso = this.createSql(updCorpSql).getEso(msgBus);// 编辑企业日记账期初余额表
            this.getDbService().execute(eso);
        }

        // 查询银行调节表期初余额表是否已存在，如有则更新
        String balanceguid = "";
        eso = this.createSql(seleBankBalanceSql).getEso(msgBus);
        balanceguid = this.getDbService().exeEsoForString(eso);
        if (StringUtils.isNotBlank(balanceguid))
        {
            msgBus.send("balanceguid", balanceguid);
            eso = this.createSql(updBankBalanceSql).getEso(msgBus);// 编辑银行调节表期初余额表
            this.getDbService().execute(eso);
        }
    }
}
