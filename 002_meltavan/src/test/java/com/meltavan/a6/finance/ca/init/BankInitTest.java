/*
 * Checks the bank opening form. MainSavePlugin writes the opening flag row, the opening bank and
 * journal rows and the bank balance, and MainInitPlugin loads them back; MainUpdatePlugin shows
 * the adjusted balances, and MainDeletePlugin removes the opening. SaveAndUpdateValidator guards
 * the start date, and the unreconciled-item plug-ins save and delete opening items. with() hands
 * the plug-ins raw SQL text, and bus() starts every call from the same account, bank account,
 * currency, start date and period 12 of 2026.
 */
package com.meltavan.a6.finance.ca.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.finance.ca.CaRows;
import com.meltavan.a6.finance.ca.init.main.MainDeletePlugin;
import com.meltavan.a6.finance.ca.init.main.MainInitPlugin;
import com.meltavan.a6.finance.ca.init.main.MainPrintPlugin;
import com.meltavan.a6.finance.ca.init.main.MainSavePlugin;
import com.meltavan.a6.finance.ca.init.main.MainUpdatePlugin;
import com.meltavan.a6.finance.ca.init.main.SaveAndUpdateValidator;
import com.meltavan.a6.finance.ca.init.notreach.BankNotReachDeletePlugin;
import com.meltavan.a6.finance.ca.init.notreach.BankNotReachSavePlugin;
import com.meltavan.a6.finance.ca.init.notreach.CorpNotReachDeletePlugin;
import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

/** 1n of 002: the bank opening and reconciliation opening form, and the opening unreconciled items. */
public class BankInitTest {

    private final AbstractForm form = new AbstractForm("ca_init");

    @Before
    public void setUp() {
        CaRows.open();
        // Removes flagged rows from CA_InitBankBookPara, so each test begins with no saved
        // opening.
        CaRows.DB.update("delete from CA_InitBankBookPara where iFlag = 1");
        CaRows.DB.update("insert into AOS_PREF_VALUE (cCode, cValue) values ('GL_Param_CurrDecLen', '2')");
    }

    /** The plug-in with its settings: the texts of finance_ca_init_main of the same names. */
    private static <T extends Plugin> T with(T plugin, String... keys) {
        for (String key : keys) {
            // The raw SQL of the id finance_ca_init_main.<key> is set under the key itself, so the
            // plug-in receives SQL text rather than an id.
            plugin.setValue(key, SqlInfo.createWithId("finance_ca_init_main." + key).getRawSql());
        }
        return plugin;
    }

    private static DataMsgBus bus(String... kv) {
        DataMsgBus bus = new DataMsgBus();
        // The default pairs are sent first, and the caller's pairs are sent afterwards onto the
        // same bus.
        for (String[] p : new String[][] { { "account", "a1002" }, { "bankAccount", "ba1" }, { "cAccountGUID", "a1002" },
                { "cBankAcctGUID", "ba1" }, { "currency", "rmb" }, { "dStartDate", "2026-12-01" }, { "iBalanceDir", "1" },
                { "curYear", "2026" }, { "curPeriod", "12" } }) {
            bus.send(p[0], p[1]);
        }
        for (int i = 0; i < kv.length; i += 2) {
            bus.send(kv[i], kv[i + 1]);
        }
        return bus;
    }

    private static MainSavePlugin save() {
        // Select, flag and insert statements for a first save, plus select and update statements
        // for a later save.
        return with(new MainSavePlugin(), "seleInitSql", "flagsql", "insInitSql", "insBankSql", "insCorpSql", "insBankBalanceSql",
                "updInitSql", "seleBankSql", "updBankSql", "seleCorpSql", "updCorpSql", "seleBankBalanceSql", "updBankBalanceSql");
    }

    private void saveOpening() {
        // Amounts arrive as formatted text with thousands separators and two decimals, so 1,500.00
        // has to be read as 1500.
        save().doSubmitAction(form, bus("iBankAmount", "1,500.00", "iBankAmount_F", "1,500.00", "iCorpAmount", "1,000.00",
                "iCorpAmount_F", "1,000.00"));
    }

    private static String one(String sql) {
        return CaRows.DB.getStringResult(sql);
    }

    @Test
    public void saveWritesTheOpeningAndTheFormLoadsIt() {
        saveOpening();
        // One save leaves four results: the flag row with iFlag 1, the bank opening of 1500 and
        // the journal opening of 1000 (both with iInitFlag 0), and the December balance holding
        // 1000 from the journal and 1500 from the bank.
        assertEquals("1", one("select iFlag from CA_InitBankBookPara where cBankAcctGUID = 'ba1'"));
        assertEquals("1500", one("select cast(iAmount as int) from CA_BankStatement where iInitFlag = 0"));
        assertEquals("1000", one("select cast(iAmount as int) from CA_CorpStatement where iInitFlag = 0"));
        assertEquals("1000/1500", one("select cast(cast(iInitAMT as int) as varchar) + '/' + cast(cast(iBankInitAMT as int) as varchar)"
                + " from CA_BankBalance where iYear = 2026 and iPeriod = 12"));

        MainInitPlugin init = with(new MainInitPlugin(), "accountsql", "currencysql", "initParamSql", "bankAmountSql", "corpAmountSql");
        init.doSubmitAction(form, bus());
        Map<String, Object> w = form.getWidgetValues();
        // The period is shown as year.period, and the bank amount comes back as a BigDecimal equal
        // to 1500. The form keeps the row's timestamp for the next save.
        assertEquals("2026.12", w.get("curYearAndPeriod"));
        assertEquals("2026-12-01", w.get("dStartDate"));
        assertEquals(0, new java.math.BigDecimal("1500").compareTo((java.math.BigDecimal) w.get("iBankAmount_F")));
        assertEquals(one("select cTimeStamp from CA_InitBankBookPara where cBankAcctGUID = 'ba1'"), w.get("initTimeStamp"));
    }

    @Test
    public void aSecondSaveUpdatesTheRowsAndAStaleFormIsRefused() {
        saveOpening();
        String stamp = one("select cTimeStamp from CA_InitBankBookPara where cBankAcctGUID = 'ba1'");
        // A save that carries the current timestamp updates the rows, here raising the bank
        // opening to 1600.
        save().doSubmitAction(form, bus("initTimeStamp", stamp, "iBankAmount", "1,600.00", "iBankAmount_F", "1,600.00",
                "iCorpAmount", "1,000.00", "iCorpAmount_F", "1,000.00"));
        assertEquals("1600", one("select cast(iBankInitAMT as int) from CA_BankBalance"));
        try {
            // The update has made the old stamp stale, so this save is refused with the message id
            // finance_ca_init.timestamp.
            save().doSubmitAction(form, bus("initTimeStamp", stamp, "iBankAmount", "1", "iBankAmount_F", "1", "iCorpAmount", "1",
                    "iCorpAmount_F", "1"));
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.toString().contains("finance_ca_init.timestamp"));
        }
    }

    @Test
    public void updateAdjustsEachBalanceByTheOtherSidesUnreconciledItems() {
        // n1 is a bank receipt of 200 that is not in the journal; m1 below is a journal payment of
        // 700 that is not on the bank statement.
        CaRows.DB.update("insert into CA_BankStatement (cGUID, dDate, cAccountGUID, cBankAcctGUID, iDCDir, iAmount, iAmount_F, iInitFlag)"
                + " values ('n1', '2026-11-28', 'a1002', 'ba1', 1, 200, 200, 1)");
        CaRows.DB.update("insert into CA_CorpStatement (cGUID, dDate, cAccountGUID, cBankAcctGUID, iDCDir, iAmount, iAmount_F, iInitFlag)"
                + " values ('m1', '2026-11-29', 'a1002', 'ba1', -1, 700, 700, 1)");
        with(new MainUpdatePlugin(), "bankgetsql", "bankpaysql", "corpgetsql", "corppaysql")
                .doSubmitAction(form, bus("iBankAmount_F", "1,500.00", "iCorpAmount_F", "1,000.00"));
        // The bank gives 1500 - 700 (m1) = 800.00 and the journal 1000 + 200 (n1) = 1,200.00; only
        // the second needs a separator.
        assertEquals("800.00", form.getWidgetValues().get("iBankAfterAdjust"));
        assertEquals("1,200.00", form.getWidgetValues().get("iCorpAfterAdjust"));
    }

    @Test
    public void deleteIsRefusedOnceRowsAreEnteredAndOtherwiseRemovesTheOpening() {
        saveOpening();
        MainDeletePlugin delete = with(new MainDeletePlugin(), "banksql", "corpsql", "delinitsql", "delbanksql", "delcorpsql", "delbalancesql");
        // A journal row entered after the opening blocks the delete, which throws with the message
        // id finance_ca_init.delete.
        CaRows.row("CA_CorpStatement", "k1", "2026-12-04", 1, 300, 0);
        try {
            delete.doSubmitAction(form, bus());
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.toString().contains("finance_ca_init.delete"));
        }
        CaRows.DB.update("delete from CA_CorpStatement where cGUID = 'k1'");
        delete.doSubmitAction(form, bus());
        // Once k1 is gone, the delete clears the flag row, both statement tables and the bank
        // balance.
        assertEquals("0", one("select (select count(*) from CA_InitBankBookPara where iFlag = 1) + (select count(*) from CA_BankStatement)"
                + " + (select count(*) from CA_CorpStatement) + (select count(*) from CA_BankBalance)"));
    }

    @Test
    public void startDateMovesOnlyWithoutUnreconciledItemsAfterIt() {
        saveOpening();
        SaveAndUpdateValidator valid = with(new SaveAndUpdateValidator(), "dStartDateSql", "checkBankSql", "checkCorpSql",
                "notreachBankSql", "notreachCorpSql");
        // n1 is an opening unreconciled item dated late November, before the saved start date.
        CaRows.DB.update("insert into CA_BankStatement (cGUID, dDate, cAccountGUID, cBankAcctGUID, iDCDir, iAmount, iAmount_F, iInitFlag)"
                + " values ('n1', '2026-11-28', 'a1002', 'ba1', 1, 200, 200, 1)");
        // Moving the start date to before n1 leaves n1 after it. The validator answers through
        // getReturn and puts the stored start date back on the form.
        valid.doSubmitAction(form, bus("dStartDate", "2026-11-20"));
        assertEquals("启用日期后存在期初未达账，请先删除期初未达账！", form.getReturn());
        assertEquals("2026-12-01", form.getWidgetValues().get("dStartDate"));

        AbstractForm other = new AbstractForm("ca_init");
        // A fresh form, so no return is carried over from the first call; a start date after n1
        // passes and the return stays null.
        valid.doSubmitAction(other, bus("dStartDate", "2026-12-02"));
        assertEquals(null, other.getReturn());
    }

    @Test
    public void printHandsOnTheFormsFigures() {
        MainPrintPlugin print = new MainPrintPlugin();
        // orgData copies the form values into the HEAD list, accountText as cAccountGUID and
        // bankget as yhys.
        Map<String, List<Map>> data = print.orgData(form, bus("accountText", "1002 Bank", "bankget", "200.00"));
        assertEquals("1002 Bank", data.get("HEAD").get(0).get("cAccountGUID"));
        assertEquals("200.00", data.get("HEAD").get(0).get("yhys"));
    }

    @Test
    public void unreconciledItemsAreSavedOnTheBankAccountAndGoOnlyWhileNotReconciled() {
        Map row = new HashMap();
        row.put("dDate", "2026-11-28");
        row.put("iAmountJF", "200");
        row.put("iAmountJF_F", "200");
        // An item with iAmountJF 200 gets the bus's bank account, direction 1, iAmount copied as
        // the string 200, and period 11 from its November date.
        assertTrue(new BankNotReachSavePlugin().doBeforeEach(bus(), row));
        assertEquals("ba1", row.get("cBankAcctGUID"));
        assertEquals(1, row.get("iDCDir"));
        assertEquals("200", row.get("iAmount"));
        assertEquals(11, ((Number) row.get("iPeriod")).intValue());

        // n1 is reconciled (iBankContrast 1) and n2 is not (null).
        CaRows.DB.update("insert into CA_BankStatement (cGUID, dDate, cAccountGUID, cBankAcctGUID, iDCDir, iAmount, iAmount_F, iInitFlag, iBankContrast)"
                + " values ('n1', '2026-11-28', 'a1002', 'ba1', 1, 200, 200, 1, 1), ('n2', '2026-11-29', 'a1002', 'ba1', 1, 50, 50, 1, null)");
        BankNotReachDeletePlugin delete = new BankNotReachDeletePlugin();
        delete.setValue("bankContrastSqlid", "finance_ca_init_bankNotReach.bankContrast");
        delete.setValue("updateStateSqlid", "finance_ca_init_bankNotReach.updateState");
        try {
            // Deleting the reconciled n1 is refused with the message id
            // finance_ca_init.delnotreach; n2 is deleted, leaving n1 as the only row.
            delete.doSubmitAction(form, bus("cGUID", "n1"));
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.toString().contains("finance_ca_init.delnotreach"));
        }
        delete.doSubmitAction(form, bus("cGUID", "n2"));
        assertEquals("n1", one("select cGUID from CA_BankStatement"));

        CaRows.DB.update("insert into CA_CorpStatement (cGUID, dDate, cAccountGUID, cBankAcctGUID, iDCDir, iAmount, iAmount_F, iInitFlag, iBankContrast)"
                + " values ('m1', '2026-11-28', 'a1002', 'ba1', 1, 200, 200, 1, 1)");
        CorpNotReachDeletePlugin corp = new CorpNotReachDeletePlugin();
        // The journal side takes a single sqlid and refuses the reconciled m1 with the same
        // message id.
        corp.setValue("sqlid", "finance_ca_init_corpNotReach.corpContrast");
        try {
            corp.doSubmitAction(form, bus("cGUID", "m1"));
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.toString().contains("finance_ca_init.delnotreach"));
        }
    }

    @Test
    public void noUnreconciledItemIsEnteredOnceTheStartPeriodIsClosed() {
        saveOpening();
        // Once CA's period 12, the period of the saved start date, is closed,
        // BankNotReachSavePlugin refuses a new item with text about the closed period.
        CaRows.DB.update("insert into CO_SysClosing (cGUID, cSubSysCode, iYear, iMonth) values ('s1', 'CA', 2026, 12)");
        Map row = new HashMap();
        row.put("dDate", "2026-11-28");
        try {
            new BankNotReachSavePlugin().doBeforeEach(bus(), row);
            fail();
        } catch (BusinessException e) {
            assertTrue(e.getMessage().contains("已结账"));
        }
    }
}
