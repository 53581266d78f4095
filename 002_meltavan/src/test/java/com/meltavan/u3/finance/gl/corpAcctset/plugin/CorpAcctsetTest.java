/*
 * Tests the GL account-set form. The save plugin writes the native currency and the GL start
 * period, and the load plugin reads them back with a message. Two company plugins are tested as
 * well. setUp opens a fresh host database with company 1000 and GL periods 2026/1 and 2026/2,
 * against which the saves check their start period. save() wires each SQL id as
 * finance_gl_corpacctset. plus its key and sets each message to its own key name, so a refusal is
 * found by that name among the form messages.
 */
package com.meltavan.u3.finance.gl.corpAcctset.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

/** 1p of 002: the GL account-set form (native currency, GL start period, company name). */
public class CorpAcctsetTest {

    private static final String ID = "finance_gl_corpacctset.";
    private static final DbSvr DB = DbSvr.getDefaultDbService();

    private final AbstractForm form = new AbstractForm("gl_corpacctset");

    @Before
    public void setUp() {
        HostDb.openFresh();
        DB.update("insert into CM_Company (cGUID, cCode, cName) values ('1000', '01', 'Old name')");
        DB.update("insert into GL_Period (iYear, iMonth, dBeginDate, dEndDate, iLeaf) values (2026, 1, '2026-01-01', '2026-01-31', 1),"
                + " (2026, 2, '2026-02-01', '2026-02-28', 1)");
    }

    private static AcctInforFormSavePlugin save() {
        AcctInforFormSavePlugin save = new AcctInforFormSavePlugin();
        for (String id : new String[] { "period", "corpInfo", "currencyInsert", "sysInitInsert", "currencyUpdate", "sysInitUpdate",
                "accountBookDel", "assistBookDel", "acctCheckInitDel", "curNameCount", "curStatus", "currencyGUIDNew",
                "currency1to0Update", "currency0to1Update", "currencyInsertNew" }) {
            // Fifteen ids, each stored under the id followed by Sqlid.
            save.setValue(id + "Sqlid", ID + id);
        }
        for (String msg : new String[] { "succMsg", "failMsg", "noPeriodMsg", "noCorpMsg", "sameNameMsg", "forbidMsg" }) {
            // Each message text equals its key, e.g. forbidMsg, which the refusal tests search
            // for.
            save.setValue(msg, msg);
        }
        return save;
    }

    private static DataMsgBus bus(String... kv) {
        DataMsgBus bus = new DataMsgBus();
        for (int i = 0; i < kv.length; i += 2) {
            bus.send(kv[i], kv[i + 1]);
        }
        return bus;
    }

    private static String one(String sql) {
        return DB.getStringResult(sql);
    }

    @Test
    public void firstSaveWritesTheNativeCurrencyAndTheLedgerStartAndTheFormLoadsThem() {
        // A first save with no currency or CO_SysInit row: the native currency becomes Renminbi,
        // and the GL row gets start 2026/2 with current month also 2, read back as 2026-2-2.
        save().doSubmitAction(form, bus("cCurrencyCode", "RMB", "cCurrencyName", "Renminbi", "iInitYear", "2026", "iInitMonth", "2"));
        assertEquals(Boolean.TRUE, form.getReturn());
        assertEquals("Renminbi", one("select cName from GL_Currency where iNative = 1"));
        assertEquals("2026-2-2", one("select cast(iInitYear as varchar) + '-' + cast(iInitMonth as varchar) + '-' + cast(iMonth as varchar)"
                + " from CO_SysInit where cSubSysCode = 'GL'"));

        AcctInforFormLoadPlugin load = new AcctInforFormLoadPlugin();
        for (String id : new String[] { "currencyLoad", "sysInitLoad", "voucherCount", "isAcctInitClosed", "accountBook" }) {
            load.setValue(id + "Sqlid", ID + id);
        }
        AbstractForm loaded = new AbstractForm("gl_corpacctset");
        // Loading copies the saved code and start month into the Old widgets and leaves message
        // empty. Once a 2026 voucher exists, the same load sets the voucher message.
        load.onFormCreate(loaded, new DataMsgBus());
        assertEquals("RMB", loaded.getWidgetValues().get("cCurrencyCodeOld"));
        assertEquals(2, ((Number) loaded.getWidgetValues().get("iInitMonthOld")).intValue());
        assertEquals("", loaded.getWidgetValues().get("message"));
        DB.update("insert into GL_Voucher (cGUID, iYear) values ('v1', 2026)");
        load.onFormCreate(loaded, new DataMsgBus());
        assertEquals("已经存在有效凭证", loaded.getWidgetValues().get("message"));
    }

    @Test
    public void anotherCurrencyCodeMakesThatCurrencyNativeAndClearsTheOpeningBooks() {
        DB.update("insert into GL_Currency (cGUID, cCode, cName, iNative, iStatus) values ('rmb', 'RMB', 'Renminbi', 1, 1),"
                + " ('usd', 'USD', 'Dollar', 0, 1)");
        DB.update("insert into CO_SYSINIT (cGUID, cSubSysCode, iYear, iMonth, iInitYear, iInitMonth) values ('gl1', 'GL', 2026, 1, 2026, 1)");
        DB.update("insert into GL_AccountBook (cGUID, cAcctGUID, iYear, iMonth) values ('ab1', 'a1', 2026, 1)");
        // The code changes from RMB to USD while usd exists with iStatus 1: usd becomes native,
        // the account books are deleted, and the form's cCurrencyGUID turns to usd.
        save().doSubmitAction(form, bus("cCurrencyGUID", "rmb", "cCurrencyCode", "USD", "cCurrencyCodeOld", "RMB", "cCurrencyName",
                "Dollar", "cSysInitGUID", "gl1", "iInitYear", "2026", "iInitMonth", "1", "iInitYearOld", "2026", "iInitMonthOld", "1"));

        assertEquals("usd", one("select cGUID from GL_Currency where iNative = 1"));
        assertEquals("0", one("select count(*) from GL_AccountBook"));
        assertEquals("usd", form.getWidgetValues().get("cCurrencyGUID"));
    }

    @Test
    public void aRefusedCurrencyChangeKeepsTheOpeningBooks() {
        // Same as the previous test except that usd has iStatus 2; the save returns false with
        // forbidMsg, and the account book row stays.
        DB.update("insert into GL_Currency (cGUID, cCode, cName, iNative, iStatus) values ('rmb', 'RMB', 'Renminbi', 1, 1),"
                + " ('usd', 'USD', 'Dollar', 0, 2)");
        DB.update("insert into CO_SYSINIT (cGUID, cSubSysCode, iYear, iMonth, iInitYear, iInitMonth) values ('gl1', 'GL', 2026, 1, 2026, 1)");
        DB.update("insert into GL_AccountBook (cGUID, cAcctGUID, iYear, iMonth) values ('ab1', 'a1', 2026, 1)");
        save().doSubmitAction(form, bus("cCurrencyGUID", "rmb", "cCurrencyCode", "USD", "cCurrencyCodeOld", "RMB", "cCurrencyName",
                "Dollar", "cSysInitGUID", "gl1", "iInitYear", "2026", "iInitMonth", "1", "iInitYearOld", "2026", "iInitMonthOld", "1"));

        assertEquals(Boolean.FALSE, form.getReturn());
        assertTrue(form.getMessages().contains("forbidMsg"));
        assertEquals("1", one("select count(*) from GL_AccountBook"));
    }

    @Test
    public void saveIsRefusedWithoutTheStartPeriodOrWithAnotherCurrencysName() {
        // Only 2026 has GL_Period rows, so the start 2025/1 is refused with noPeriodMsg.
        save().doSubmitAction(form, bus("cCurrencyCode", "RMB", "cCurrencyName", "Renminbi", "iInitYear", "2025", "iInitMonth", "1"));
        assertEquals(Boolean.FALSE, form.getReturn());
        assertTrue(form.getMessages().contains("noPeriodMsg"));
        DB.update("insert into GL_Currency (cGUID, cCode, cName, iNative) values ('usd', 'USD', 'Dollar', 0)");
        // The name Dollar already belongs to usd, so saving code RMB under it gets sameNameMsg;
        // with no CO_SysInit row afterwards, neither refused save wrote one.
        save().doSubmitAction(form, bus("cCurrencyCode", "RMB", "cCurrencyName", "Dollar", "iInitYear", "2026", "iInitMonth", "1"));
        assertTrue(form.getMessages().contains("sameNameMsg"));
        assertEquals("0", one("select count(*) from CO_SysInit"));
    }

    @Test
    public void companyTakesTheAccountSetNameAndANewSetItsKey() {
        DataMsgBus bus = bus("cAccName", "Meltavan Ltd");
        // With no main key, the before-save plugin returns true and puts a new cGUID on the bus.
        assertTrue(new CorpInfoBeforSavePlugin().doWhenMainKeyNull(bus));
        assertTrue(bus.getString("cGUID").length() > 0);
        // Writes cAccName into company 1000's cAbbName; only that column is checked, though cName
        // is also selected.
        assertTrue(new UpdateCompanyPlugin().doBeforeAction(bus));
        List<Map> rows = DB.getListResult("select cName, cAbbName from CM_Company where cGUID = '1000'");
        assertEquals("Meltavan Ltd", rows.get(0).get("cAbbName"));
    }
}
