/*
 * Saves a single bank journal entry from a form: doSubmitAction checks the exchange rate, bank
 * start date, period and enabled state of the source account and, when the preference asks for it,
 * of a target bank account, then inserts when cguid is blank or updates otherwise and writes the
 * ids back to the form. With preference U3_CA_MakeAccount set to "y", a save also writes a paired
 * row: a cash journal row through insertCashsql when CashTrue is "true", or a mirrored bank row
 * through insertsql when BankTrue is "true", both linked to the main row through
 * cToAccountRelation. The five SqlInfo fields come from setValue and have to be configured before
 * a submit. The message bus is shared, mutable state, so the order of send calls decides which
 * values each statement reads.
 */
package com.meltavan.a6.finance.ca.corpstatement;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.a6.finance.business.util.SqlUtil;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.preference.Prefer;
import com.meltavan.platform.system.security.service.SecurityService;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.math.BigDecimal;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

public class SingleLineSave extends SqlPlugin implements SubmitListener {

    /**
     * Used both for the main row and for the mirrored bank row, which is why the bus is rewritten
     * before the second use.
     */
    public SqlInfo insertsql;
    public SqlInfo updatesql;
    public SqlInfo insertCashsql;
    public SqlInfo deleteCorpsql;//C端日记账
    public SqlInfo deleteCashsql;//B端日记账

    /**
     * Each configured key maps to one statement; unknown keys are ignored and leave every field
     * unchanged.
     */
    @Override
    public void setValue(String key, String value) {
        if (StringUtils.equals("insertsqlid", key)) {
            insertsql = createSqlWithId(value);
        } else if (StringUtils.equals("updatesqlid", key)) {
            updatesql = createSqlWithId(value);
        } else if (StringUtils.equals("insertCashsqlid", key)) {
            insertCashsql = createSqlWithId(value);
        } else if (StringUtils.equals("deleteBankSqlid", key)) {
            deleteCorpsql = createSqlWithId(value);
        } else if (StringUtils.equals("deleteCashSqlid", key)) {
            deleteCashsql = createSqlWithId(value);
        }

    }

    @Override
    public void doSubmitAction(AbstractForm form, DataMsgBus msgBus) {
        //校验汇率
         BigDecimal exchRate = CashUtil.getExchRate(msgBus.getString("currency"), msgBus.getString("dDate"));
        // compareTo treats 0 and 0.00 alike, which BigDecimal.equals would not; a zero rate blocks
        // the save.
        if(exchRate.compareTo(BigDecimal.ZERO)==0){
	       		throw new BusinessException("科目有外币核算,目前没有汇率,请先设置汇率。");
        }
    	// The creator is set on every submit, updates included.
    	msgBus.send("cCreatorGUID", SecurityService.getId());
        String dDate = msgBus.getString("dDate");
        String acctGUID = msgBus.getString("cBankAcctGUID");
        String cAccountGUID = msgBus.getString("cAccountGUID");

        //是否已经启用银行
        String bankStartDate = CashUtil.getBankStartDate(acctGUID, cAccountGUID);
        if (StringUtils.isBlank(bankStartDate)) {
            throw new BusinessException("启用信息被删除，请重新进行银行期初录入");
        }

        //如果凭证日期小于银行期初启用日期，后台报错
        if (dDate.compareTo(bankStartDate) < 0) {
            throw new BusinessException("日期不能小于启用日期！");
        }

        // Year and month go onto the bus so that the insert and update statements can read them.
        Map<String, Integer> dateMap = CashUtil.getPeriodByDate(dDate);
        msgBus.send("iYear", dateMap.get("iyear"));
        msgBus.send("iPeriod", dateMap.get("imonth"));

        // A blank cguid means a new entry; otherwise it is the id of the row being edited.
        String guid = msgBus.getString("cguid");
        // 银行账号关账不能录入/修改日记账
        checkBankAcctClosing(guid, acctGUID);
        //目标账号是银行账号，银行关账不能录入/修改日记账
        if (CashUtil.isBankAccount(msgBus.getString("cToAcctGUID"))) {
            //系统参数设置生成现金日记账
            if ("y".equals(Prefer.get("U3_CA_MakeAccount"))) {
                // A null guid runs the new-entry check, which only asks whether the target bank
                // account is enabled.
                checkBankAcctClosing(null, msgBus.getString("cToBankAcctGUID"));
            }
        }

        // exeInsert puts the main row's key on the bus as cGUID, which is then written back to the
        // form.
        if (StringUtils.isBlank(guid)) {
            this.exeInsert(msgBus);
            form.updateWidgetValue("cguid", msgBus.get("cGUID"));
            // Stays empty when no cash row was created.
            form.updateWidgetValue("cCashGUID", msgBus.get("cCashGUID") == null ? "" : msgBus.get("cCashGUID").toString());

        } else {
            exeUpdate(msgBus);
            form.updateWidgetValue("cguid", guid);
            form.updateWidgetValue("cCashGUID", msgBus.get("cCashGUID") == null ? "" : msgBus.get("cCashGUID").toString());

        }
    }

    public void exeInsert(DataMsgBus busMsg) {

        String cGUID = SimpleKey.getInstance().genKey();//C端日记账的互为凭证的日记账关联号
        busMsg.send("cGUID", cGUID);
        busMsg.send("cTimeStamp", System.nanoTime());
        //保存到C端
        Eso eso = this.insertsql.getEso(busMsg);
        // The main row is written first; the paired row stores its cGUID as its relation.
        this.getDbService().execute(eso);

        /*系统设置(轮循)打勾，生成现金日记账*/
        if ("y".equals(Prefer.get("U3_CA_MakeAccount"))) {
            // At most one pair is written, and the cash branch is checked first.
            String cash = busMsg.getString("CashTrue");
            String bank = busMsg.getString("BankTrue");
            if ("true".equals(cash)) {
                String cAcctVouDate = busMsg.getString("dDate");
                // Compared as text with the voucher date; an earlier date skips the cash row
                // without an error.
                String CashAcctStartDate = CashUtil.getCashStartDate(busMsg.getString("cToAcctGUID"));
                //日期已启用
                if (cAcctVouDate.compareTo(CashAcctStartDate) >= 0) {
                    String cashcGUID = SimpleKey.getInstance().genKey();
                    //写汇率
                    AccountToExchRate(busMsg);
                    //收付方向
                    busMsg.send("ToiDCDir", busMsg.getString("iDCDir").equals("1") ? "-1" : "1");
                    // The timestamp is refreshed so the paired row gets its own value.
                    busMsg.send("cTimeStamp", System.nanoTime());
                    busMsg.send("cCashGUID", cashcGUID);
                    // Links the cash row to the main row.
                    busMsg.send("cToAccountRelation", cGUID);
                    //保存到B端
                    Eso eso1 = this.insertCashsql.getEso(busMsg);
                    this.getDbService().execute(eso1);
                }
            } else if ("true".equals(bank)) {
                String toBankGUID = SimpleKey.getInstance().genKey();
                //写汇率
                AccountToExchRate(busMsg);
                busMsg.send("cGUID", toBankGUID);//B端日记账的互为凭证的日记账关联号
                // The original accounts are saved before the bus is overwritten, so they can be
                // swapped.
                String ctoAccountRelation = busMsg.getString("cAccountGUID");
                String toBankAccountRelation = busMsg.getString("cToAcctGUID");
                // The target bank account becomes the bank account of the mirrored row.
                busMsg.send("cBankAcctGUID", busMsg.getString("cToBankAcctGUID"));
                busMsg.send("cTimeStamp", System.nanoTime());
                //收付方向
                busMsg.send("iDCDir", busMsg.getString("iDCDir").equals("1") ? "-1" : "1");
                busMsg.send("cTimeStamp", System.nanoTime());
                busMsg.send("cToAccountRelation", cGUID);
                // Accounts swap, so a main row going from account A to B gives a mirror going from
                // B to A.
                busMsg.send("cAccountGUID", toBankAccountRelation);
                busMsg.send("cToAcctGUID", ctoAccountRelation);

                //保存到B端的银行账号
                Eso eso1 = this.insertsql.getEso(busMsg);

                this.getDbService().execute(eso1);
                // cGUID is restored so that doSubmitAction writes the main row's id, not the
                // mirror's, back to the form.
                busMsg.send("cGUID", cGUID);
            }
        }
    }

    //修改 左边现金日记账。 右边银行日记账 都修改
    public void exeUpdate(DataMsgBus busMsg) {
        // The update first deletes the existing paired rows, then updates the main row, then
        // rebuilds the pair as an insert would. All three Eso objects are built here, before any
        // later send, so they read the current bus values.
        busMsg.send("cTimeStamp", System.nanoTime());
        Eso eso = this.updatesql.getEso(busMsg);
        Eso bankEso = this.deleteCashsql.getEso(busMsg);

        Eso cashEso = this.deleteCorpsql.getEso(busMsg);

        // Both deletes run before the update and before any new pair is written, so a re-save does
        // not leave the old pair beside the new one.
        this.getDbService().execute(bankEso);
        this.getDbService().execute(cashEso);
        //修改B端数据
        this.getDbService().execute(eso);
        /*系统设置(轮循)打勾，生成现金日记账*/
        if ("y".equals(Prefer.get("U3_CA_MakeAccount"))) {
            String cash = busMsg.getString("CashTrue");
            String bank = busMsg.getString("BankTrue");
            if ("true".equals(cash)) {
                String cAcctVouDate = busMsg.getString("dDate");
                String CashAccGUID = busMsg.getString("cToAcctGUID");
                String CashAcctStartDate = CashUtil.getCashStartDate(CashAccGUID);
                //日期已启用
                if (cAcctVouDate.compareTo(CashAcctStartDate) >= 0) {
                    String cashcGUID = SimpleKey.getInstance().genKey();
                    AccountToExchRate(busMsg);
                    busMsg.send("ToiDCDir", busMsg.getString("iDCDir").equals("1") ? "-1" : "1");
                    busMsg.send("cTimeStamp", System.nanoTime());
                    busMsg.send("cCashGUID", cashcGUID);
                    busMsg.send("cToAccountRelation", busMsg.get("cGUID"));
                    //保存到B端
                    Eso eso1 = this.insertCashsql.getEso(busMsg);
                    this.getDbService().execute(eso1);
                }
            } else if ("true".equals(bank)) {
                // Mirrors the insert branch, but the relation comes from the form's cguid and the
                // mirror gets a fresh key because the old one was deleted.
                AccountToExchRate(busMsg);
                String ctoAccountRelation = busMsg.getString("cAccountGUID");
                String toBankAccountRelation = busMsg.getString("cToAcctGUID");
                busMsg.send("cBankAcctGUID", busMsg.getString("cToBankAcctGUID"));
                busMsg.send("cTimeStamp", System.nanoTime());
                //收付方向
                busMsg.send("iDCDir", busMsg.getString("iDCDir").equals("1") ? "-1" : "1");
                busMsg.send("cTimeStamp", System.nanoTime());
                busMsg.send("cBankAcctGUID", busMsg.getString("cToBankAcctGUID"));
                busMsg.send("cToAccountRelation", busMsg.getString("cguid"));
                busMsg.send("cAccountGUID", toBankAccountRelation);
                busMsg.send("cToAcctGUID", ctoAccountRelation);
                // A fresh key is needed because the previous mirrored row was removed above.
                busMsg.send("cGUID", SimpleKey.getInstance().genKey());
                //保存到B端
                Eso eso1 = this.insertsql.getEso(busMsg);
                this.getDbService().execute(eso1);
            }
        }
    }

    //银行账号关账不能录入/修改日记账
    public void checkBankAcctClosing(String guid, String cBankAcctGUID) {
        //新增
        if (StringUtils.isBlank(guid)) {
            // A new entry needs an enabled bank account.
            if (!CashUtil.isBankAccountValid(cBankAcctGUID)) {
                throw new BusinessException("该银行账号已禁用，不能新增该账号日记账");
            }
        } else {
            //修改 guid不为空
            String sql = "select cBankAcctGUID from ca_corpstatement where cguid='" + StringUtils.replace(guid, "'", "''") + "'";
            String dbBankAcctGUID = SqlUtil.exeForString(sql);
            // No row for this id is reported as a concurrent change.
            if (dbBankAcctGUID == null) {
                throw new BusinessException("日记账已经被并发修改,请刷新后重新操作.");
            }
            //修改日记账 在前端禁用银行账号 不能修改
            if (!dbBankAcctGUID.equals(cBankAcctGUID) && !CashUtil.isBankAccountValid(cBankAcctGUID)) {
                // Keeping the stored account is allowed even if it is now disabled; only switching
                // to a disabled account is rejected.
                throw new BusinessException("该银行账号已禁用，日记账银行账号不能修改为该账号");
            }
        }
    }

    /**
     * Moves the bus onto the target account's currency. When that differs from the current
     * currency, it fetches a new rate and foreign amount; otherwise it keeps oldiExchRate and
     * iAmount_F from the bus, with a blank value read as 0. For example, with the same currency
     * and an empty oldiExchRate, the rate written is 0.
     */
    public void AccountToExchRate(DataMsgBus busMsg) {
        String ToCurrency = CashUtil.getCurrency(busMsg.getString("cToAcctGUID")); //目标账号币种
        String nowCurrency = ObjectUtils.toString(busMsg.get("currency"));
        busMsg.send("currency", ToCurrency); //币种改为目标账号币种
        String dDate = busMsg.getString("dDate");
        BigDecimal iExchRate = new BigDecimal(StringUtils.isEmpty(ObjectUtils.toString(busMsg.get("oldiExchRate"))) ? "0" : ObjectUtils.toString(busMsg.get("oldiExchRate"))); // 汇率
        BigDecimal iAmount_F = new BigDecimal(StringUtils.isEmpty(ObjectUtils.toString(busMsg.get("iAmount_F"))) ? "0" : ObjectUtils.toString(busMsg.get("iAmount_F"))); //外币金额
        String iAmountStr = busMsg.getString("iAmount");
        // iAmount must be numeric text, or the BigDecimal constructor throws
        // NumberFormatException.
        BigDecimal iAmount = new BigDecimal(iAmountStr); //本币金额
        //币种不相等取新的汇率，金额
        if (!nowCurrency.equals(ToCurrency)) {
            iExchRate = CashUtil.getExchRate(ToCurrency, dDate);
            iAmount_F = CashUtil.getAMT_F(iAmount, ToCurrency, dDate);
        }
        //汇率
        busMsg.send("iExchRate", iExchRate);
        //外币金额。此流程放弃使用C端中的金额
        if ("true".equals(busMsg.getString("otherBank"))) {
            // When otherBank is "true", the foreign amount is forced to 0 whatever was computed.
            busMsg.send("iAmount_F", new BigDecimal(0));
        } else {
            busMsg.send("iAmount_F", iAmount_F);
        }
    }
}
