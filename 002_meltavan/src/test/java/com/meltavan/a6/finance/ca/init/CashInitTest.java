/*
 * Drives the cash opening-balance plugins against the database that CaRows.open() prepares. Each
 * test builds a DataMsgBus of key/value pairs and checks the rows written, the values put back on
 * the bus, the shared form's widget values or messages, or the text of a thrown exception. setUp
 * inserts a GL CO_SYSINIT row with start period 2025/3 and current period 2026/12, and the
 * init-check and import tests are judged against those periods. Refusals are caught as
 * RuntimeException and matched by text, so the AssertionError from fail(), which is an Error,
 * still gets through.
 */
package com.meltavan.a6.finance.ca.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.finance.ca.CaRows;
import com.meltavan.a6.finance.ca.init.cashinit.CashInitCheckPlugin;
import com.meltavan.a6.finance.ca.init.cashinit.CashInitImportPlugin;
import com.meltavan.a6.finance.ca.init.cashinit.CashStatementJudger;
import com.meltavan.a6.finance.ca.init.cashinit.MainDeletePlugin;
import com.meltavan.a6.finance.ca.init.cashinit.MaintainerSavePlugin;
import com.meltavan.a6.finance.ca.init.cashinit.MaintainerUpdatePlugin;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

/** 1n of 002: the cash opening form (save, update, delete, journal check, init check, import from GL books). */
public class CashInitTest {

    /**
     * One form per test instance; the update, judger, init-check and import tests read its widget
     * values or messages after the plugin call.
     */
    private final AbstractForm form = new AbstractForm("ca_cashinit");

    @Before
    public void setUp() {
        CaRows.open();
        // Clears leftover iFlag 0 parameter rows, so the a1001 start date read back after a save
        // comes from that save.
        CaRows.DB.update("delete from CA_InitBankBookPara where iFlag = 0");
        CaRows.DB.update("insert into AOS_PREF_VALUE (cCode, cValue) values ('GL_Param_CurrDecLen', '2')");
        // GL start 2025/3 and current 2026/12: the init check expects exactly these four numbers,
        // and the import tests accept 2026.12 and refuse 2025.02 against the 2025/3 start.
        CaRows.DB.update("insert into CO_SYSINIT (cGUID, cSubSysCode, iYear, iMonth, iInitYear, iInitMonth, iInitState)"
                + " values ('gl', 'GL', 2026, 12, 2025, 3, 1)");
    }

    /**
     * Arguments must come in key, value pairs; an odd count throws ArrayIndexOutOfBoundsException
     * on the last key.
     */
    private static DataMsgBus bus(String... kv) {
        DataMsgBus bus = new DataMsgBus();
        for (int i = 0; i < kv.length; i += 2) {
            bus.send(kv[i], kv[i + 1]);
        }
        return bus;
    }

    /**
     * A cash opening for a1001 in rmb dated 2026-12-01, with its amounts given as display strings
     * with thousands separators; the save is expected to leave them on the bus as plain
     * BigDecimals, e.g. 5,000.00 becomes 5000.
     */
    private static DataMsgBus opening() {
        return bus("cAccountGUID", "a1001", "cCurGUID", "rmb", "dStartDate", "2026-12-01", "curYear", "2026", "curPeriod", "12",
                "iInitAMT", "1,200.00", "iInitAMT_F", "1,200.00", "iYDebitAMT", "5,000.00", "iYCreditAMT", "3,800.00",
                "iYDebitAMT_F", "5,000.00", "iYCreditAMT_F", "3,800.00");
    }

    @Test
    public void saveKeepsTheStartDateWritesTheStartRowAndHandsOnPlainAmounts() {
        DataMsgBus bus = opening();
        assertTrue(new MaintainerSavePlugin().doBeforeAction(bus));

        assertEquals("2026-12-01", CaRows.DB.getStringResult("select convert(varchar(10), dStartDate, 120) from CA_InitBankBookPara where cAccountGUID = 'a1001' and iFlag = 0"));
        Map start = CaRows.rows("select * from CA_CashStatement where cAccountGUID = 'a1001'").get(0);
        // The written statement row has iInitFlag 0, while the bus gets iinitflag 1 under a
        // lower-case key, so the two are checked separately.
        assertEquals(0, ((Number) start.get("iInitFlag")).intValue());
        assertEquals(0, new BigDecimal("1200").compareTo((BigDecimal) start.get("iAmount")));
        assertEquals(0, new BigDecimal("5000").compareTo((BigDecimal) bus.get("iYDebitAMT")));
        assertEquals(1, bus.get("iinitflag"));
        assertTrue(bus.getString("cGUID").length() > 0);
    }

    @Test
    public void aSecondOpeningOfTheSameAccountAndCurrencyIsRefused() {
        // An existing balance row for the same account, currency and period 2026/12 makes the next
        // save throw.
        CaRows.DB.update("insert into CA_CashBalance (cGUID, cAccountGUID, cCurGUID, iYear, iPeriod, iInitFlag) values ('cb1', 'a1001', 'rmb', 2026, 12, 1)");
        try {
            new MaintainerSavePlugin().doBeforeAction(opening());
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.toString().contains("finance_ca_init_cashinit.save"));
        }
    }

    @Test
    public void updateFillsTheCurrencyAndTheLocalAmounts() {
        // No cCurGUID is sent, yet rmb comes back; the local amount 1234.5 returns as the display
        // string 1,234.50.
        new MaintainerUpdatePlugin().doSubmitAction(form, bus("cAccountGUID", "a1001", "dStartDate", "2026-12-01", "iYDebitAMT_F", "10",
                "iYCreditAMT_F", "4", "iInitAMT_F", "1234.5"));
        assertEquals("rmb", form.getWidgetValues().get("cCurGUID"));
        assertEquals("1,234.50", form.getWidgetValues().get("iInitAMT"));
    }

    @Test
    public void deleteAndChangeAreRefusedAfterAnotherSaveOrLaterBusiness() {
        // The balance row carries stamp t2: a delete sending t2 goes through, while a second
        // delete carrying the stale t1 must fail with the time-stamp message.
        CaRows.DB.update("insert into CA_CashBalance (cGUID, cAccountGUID, cCurGUID, iYear, iPeriod, iInitFlag, cTimeStamp) values ('cb1', 'a1001', 'rmb', 2026, 12, 1, 't2')");
        new MainDeletePlugin().doSubmitAction(form, bus("cGUID", "cb1", "cTimeStamp", "t2"));
        try {
            new MainDeletePlugin().doSubmitAction(form, bus("cGUID", "cb1", "cTimeStamp", "t1"));
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.toString().contains("finance_ca_init.timeStamp"));
        }

        CashStatementJudger judger = new CashStatementJudger();
        // The judger runs the raw statements SQL. With only the p2 start row it passes. A
        // CA_CashCheck row of 12-05 makes it throw a BusinessException whose message contains 盘点.
        // Once the c1 statement of 12-03 is also present, the refusal carries the delete message
        // instead.
        judger.setValue("sql", SqlInfo.createWithId("finance_ca_init_cashinit_main.statements").getRawSql());
        CaRows.DB.update("insert into CA_InitBankBookPara (cGUID, cAccountGUID, dStartDate, iFlag) values ('p2', 'a1001', '2026-12-01', 0)");
        judger.doSubmitAction(form, bus("cAccountGUID", "a1001"));
        CaRows.DB.update("insert into CA_CashCheck (cGUID, iNumber, dDate, cAccountGUID) values ('k1', 1, '2026-12-05', 'a1001')");
        try {
            judger.doSubmitAction(form, bus("cAccountGUID", "a1001"));
            fail();
        } catch (BusinessException e) {
            assertTrue(e.getMessage().contains("盘点"));
        }
        CaRows.row("CA_CashStatement", "c1", "2026-12-03", 1, 50, 0);
        try {
            judger.doSubmitAction(form, bus("cAccountGUID", "a1001"));
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.toString().contains("finance_ca_init_cashinit.delete"));
        }
    }

    @Test
    public void initCheckShowsTheLedgersStartAndCurrentPeriod() {
        // An empty bus is enough: the four widget values come from setUp's GL row and join to
        // 2025.3 2026.12.
        new CashInitCheckPlugin().doSubmitAction(form, new DataMsgBus());
        Map<String, Object> w = form.getWidgetValues();
        assertEquals("2025.3 2026.12", w.get("iInitYear") + "." + w.get("iInitMonth") + " " + w.get("iYear") + "." + w.get("iMonth"));
    }

    @Test
    public void importTakesTheOpeningFromTheLedgerBooksOfALaterStartPeriod() {
        // Month 12 has opening 1400 and year debit 6000, month 11 has 900 and 5000; the import for
        // iperiod 2026.12 must take the month-12 figures.
        CaRows.DB.update("insert into GL_AccountBook (cGUID, cAcctGUID, cCurGUID, iYear, iMonth, iInitAMT, iInitAMT_F, iYearDebitAMT,"
                + " iYearDebitAMT_F, iYearCreditAMT, iYearCreditAMT_F) values ('gb12', 'a1001', 'rmb', 2026, 12, 1400, 1400, 6000, 6000, 4600, 4600),"
                + " ('gb2', 'a1001', 'rmb', 2026, 11, 900, 900, 5000, 5000, 4100, 4100)");
        CaRows.DB.update("insert into CA_CashBalance (cGUID, cAccountGUID, cCurGUID, iYear, iPeriod, iInitFlag, iInitAMT) values ('cb1', 'a1001', 'rmb', 2026, 12, 1, 0)");
        // cb1 starts with iInitAMT 0, so the 1400 read back can only come from the import.
        new CashInitImportPlugin().doSubmitAction(form, bus("cGUID", "cb1", "cAccountGUID", "a1001", "cCurGUID", "rmb", "iperiod", "2026.12"));

        assertTrue(form.getMessages().contains("引入成功"));
        List<Map> rows = CaRows.rows("select iInitAMT, iYDebitAMT from CA_CashBalance where cGUID = 'cb1'");
        assertEquals(0, new BigDecimal("1400").compareTo((BigDecimal) rows.get(0).get("iInitAMT")));
        assertEquals(0, new BigDecimal("6000").compareTo((BigDecimal) rows.get(0).get("iYDebitAMT")));
    }

    @Test
    public void importOfAStartPeriodBeforeTheLedgersIsRefused() {
        // 2025.02 lies before the GL start 2025/3, so the form gets exactly that one refusal
        // message, although cb1 was never inserted here.
        new CashInitImportPlugin().doSubmitAction(form, bus("cGUID", "cb1", "cAccountGUID", "a1001", "cCurGUID", "rmb", "iperiod", "2025.02"));
        assertEquals(Arrays.asList("启用日期所在的会计期间小于总账的启用期间，不能引入！"), form.getMessages());
    }
}
