/*
 * Checks the cash system's period end. FinalClosePlugin moves CO_SysInit to the next period,
 * records CO_SysClosing, and writes closing balances and the next period's openings;
 * FinalUnclosePlugin undoes all of this. FinalCloseCheck refuses a close over unposted rows when
 * the preferences demand posting. CloseValidPlugin refuses a closed period, a close while an
 * earlier system is still open, and an unclose of the initial period. setUp provides December 2026
 * balances and journal rows, and period() builds the bus that the plug-ins read.
 */
package com.meltavan.a6.finance.ca.finals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.finance.ca.CaRows;
import com.meltavan.a6.finance.ca.finals.valid.CloseValidPlugin;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

/** 1m of 002: the cash system's period end (close, unclose, their checks). */
public class FinalsTest {

    private final AbstractForm form = new AbstractForm("ca_finals");

    @Before
    public void setUp() {
        CaRows.open();
        CaRows.DB.update("insert into GL_Period (iYear, iMonth, dBeginDate, dEndDate, iLeaf) values (2027, 1, '2027-01-01', '2027-01-31', 1)");
        // Cash account a1001 opens December at 200, and its November row carries a year-to-date
        // debit of 900 and a credit of 400.
        CaRows.DB.update("insert into CA_CashBalance (cGUID, cAccountGUID, cCurGUID, iYear, iPeriod, iInitFlag, iInitAMT, iInitAMT_F)"
                + " values ('cb12', 'a1001', 'rmb', 2026, 12, 0, 200, 200)");
        CaRows.DB.update("insert into CA_CashBalance (cGUID, cAccountGUID, cCurGUID, iYear, iPeriod, iInitFlag, iYDebitAMT, iYCreditAMT)"
                + " values ('cb11', 'a1001', 'rmb', 2026, 11, 0, 900, 400)");
        // Bank account ba1 opens December at 1000.
        CaRows.DB.update("insert into CA_BankBalance (cGUID, cAccountGUID, cBankAcctGUID, cCurGUID, iYear, iPeriod, iInitFlag, iInitAMT, iInitAMT_F)"
                + " values ('bb12', 'a1002', 'ba1', 'rmb', 2026, 12, 1, 1000, 1000)");
        // Cash rows: c1 brings 50 in and c2 takes 30 out. Bank rows: k1 brings 300 in and k2 takes
        // 120 out, and k2's last flag is 0.
        CaRows.row("CA_CashStatement", "c1", "2026-12-03", 1, 50, 1);
        CaRows.row("CA_CashStatement", "c2", "2026-12-09", -1, 30, 1);
        CaRows.row("CA_CorpStatement", "k1", "2026-12-04", 1, 300, 1);
        CaRows.row("CA_CorpStatement", "k2", "2026-12-05", -1, 120, 0);
    }

    private static DataMsgBus period(int year, int month) {
        DataMsgBus bus = new DataMsgBus();
        bus.send("curYear", String.valueOf(year));
        bus.send("curPeriod", String.valueOf(month));
        return bus;
    }

    private static BigDecimal num(Object o) {
        // null stays null, so a cleared column compares as null.
        return o == null ? null : new BigDecimal(o.toString()).stripTrailingZeros();
    }

    private static Map balance(String table, int year, int period) {
        List<Map> rows = CaRows.rows("select * from " + table + " where iYear = ? and iPeriod = ?", year, period);
        // Returns the first row of the period, or null when there is none.
        return rows.isEmpty() ? null : rows.get(0);
    }

    @Test
    public void closeMovesToTheNextPeriodAndUncloseComesBack() {
        new FinalClosePlugin().doSubmitAction(form, period(2026, 12));

        assertEquals("2027-1", CaRows.DB.getStringResult("select cast(iYear as varchar) + '-' + cast(iMonth as varchar) from CO_SysInit where cSubSysCode = 'CA'"));
        assertEquals(1, CaRows.rows("select * from CO_SysClosing where cSubSysCode = 'CA' and iYear = 2026 and iMonth = 12").size());
        Map cash = balance("CA_CashBalance", 2026, 12);
        // December cash closes at 200 + 50 - 30 = 220, with a year debit of 900 + 50 = 950 and a
        // year credit of 400 + 30 = 430; 220 becomes January's opening.
        assertEquals(num(220), num(cash.get("iBalanceAMT")));
        assertEquals(num(950), num(cash.get("iYDebitAMT")));
        assertEquals(num(430), num(cash.get("iYCreditAMT")));
        assertEquals(num(220), num(balance("CA_CashBalance", 2027, 1).get("iInitAMT")));
        // The bank opens January at 1000 + 300 - 120 = 1180, so k2 counts even though its flag
        // differs from k1's.
        assertEquals(num(1180), num(balance("CA_BankBalance", 2027, 1).get("iInitAMT")));

        // Unclose is given the period that is now current, January 2027.
        new FinalUnclosePlugin().doSubmitAction(form, period(2027, 1));

        assertEquals("2026-12", CaRows.DB.getStringResult("select cast(iYear as varchar) + '-' + cast(iMonth as varchar) from CO_SysInit where cSubSysCode = 'CA'"));
        assertEquals(0, CaRows.rows("select * from CO_SysClosing").size());
        assertEquals(null, balance("CA_CashBalance", 2027, 1));
        assertEquals(null, balance("CA_BankBalance", 2027, 1));
        // The December row stays, but its iBalanceAMT is cleared.
        assertEquals(null, balance("CA_CashBalance", 2026, 12).get("iBalanceAMT"));
        // closed again, the same amounts come out
        new FinalClosePlugin().doSubmitAction(form, period(2026, 12));
        // A second close gives 950 again, so a close after an unclose does not count December's 50
        // twice.
        assertEquals(num(950), num(balance("CA_CashBalance", 2026, 12).get("iYDebitAMT")));
    }

    @Test
    public void uncloseOfAnOpenPeriodIsRefused() {
        try {
            new FinalUnclosePlugin().doSubmitAction(form, period(2026, 12));
            fail();
        } catch (BusinessException e) {
            // The refusal leaves CO_SysInit at period 12 of 2026.
            assertEquals("2026-12", CaRows.DB.getStringResult("select cast(iYear as varchar) + '-' + cast(iMonth as varchar) from CO_SysInit where cSubSysCode = 'CA'"));
        }
    }

    @Test
    public void closeCheckRefusesUnpostedRowsWhenAllMustBePosted() {
        // With U3_CA_AllTally set to y, the unposted k2 makes the check throw with text about
        // posting.
        CaRows.DB.update("insert into AOS_PREF_VALUE (cCode, cValue) values ('U3_CA_AllTally', 'y'), ('U3_CA_AllVoucher', 'n')");
        try {
            new FinalCloseCheck().doSubmitAction(form, period(2026, 12));
            fail();
        } catch (BusinessException e) {
            assertTrue(e.getMessage().contains("过账"));
        }
        // Once every bank row is posted, the same check passes.
        CaRows.DB.update("update CA_CorpStatement set iStatus = 1");
        new FinalCloseCheck().doSubmitAction(form, period(2026, 12));
    }

    @Test
    public void closeValidityRefusesAClosedPeriodAndAnEarlierSystemStillOpen() {
        CloseValidPlugin valid = new CloseValidPlugin();
        // A CO_SysClosing row marks CA's period 12 as closed.
        CaRows.DB.update("insert into CO_SysClosing (cGUID, cSubSysCode, iYear, iMonth) values ('s1', 'CA', 2026, 12)");
        try {
            valid.doSubmitAction(form, period(2026, 12));
            fail();
        } catch (BusinessException e) {
            assertTrue(e.getMessage().contains("已经结账"));
        }
        // AP stands at period 11 and is listed as the system before CA, so the close of CA's
        // period 11 fails with the message id finance_ca_finals_finalclose.close in the exception
        // text.
        CaRows.DB.update("insert into CO_SYSINIT (cSubSysCode, iYear, iMonth, iInitYear, iInitMonth) values ('AP', 2026, 11, 2026, 1)");
        CaRows.DB.update("insert into CO_SysClosingRela (cSubSysCode, cSubSysCodePre) values ('CA', 'AP')");
        CaRows.DB.update("insert into CO_SystemType (cAbbreviate, cSubName) values ('AP', 'Payables')");
        try {
            valid.doSubmitAction(form, period(2026, 11));
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.toString().contains("finance_ca_finals_finalclose.close"));
        }
        // Setting close to false turns the plug-in to the unclose check, which refuses period 1 of
        // 2026 with text about the initial period.
        valid.setValue("close", "false");
        try {
            valid.doSubmitAction(form, period(2026, 1));
            fail();
        } catch (BusinessException e) {
            assertTrue(e.getMessage().contains("初始期间"));
        }
    }
}
