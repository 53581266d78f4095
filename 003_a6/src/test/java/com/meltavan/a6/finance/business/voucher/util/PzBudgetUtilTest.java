/*
 * Checks the budget lookups of the voucher editor against rows that setUp writes into a fresh
 * database before each test. getAcctBudget turns an account and a date into a budget amount, a
 * control type and the span of its periods. getBudAmtCtrlType gives the plain budget amount with
 * the amount-control type, and getPeriodFT refuses an account that has no budget setup.
 */
package com.meltavan.a6.finance.business.voucher.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.text.SimpleDateFormat;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.CodeException;

/** Budget-control lookups of the voucher editor. */
public class PzBudgetUtilTest {

    @Before
    public void setUp() {
        HostDb.openFresh();
        DbSvr db = DbSvr.getDefaultDbService();
        db.update("insert into GL_Account (cGUID, cCode, cName, iBalanceDir) values ('a6001', '6001', 'Sales', -1)");
        db.update("insert into GL_Period (iYear, iMonth, dBeginDate, dEndDate, iLeaf) values"
                + " (2026, 10, '2026-10-01', '2026-10-31', 1), (2026, 12, '2026-12-01', '2026-12-31', 1)");
        db.update("insert into BM_AcctBudgetControl (cGUID, cAccountGUID, iBugYear, iAcctype, iBudgetType, iBudgetCtlType, iBudgetCtlAmt)"
                + " values ('c1', 'a6001', 2026, '0', 'i003', 'i014', 'i015')");
        // Adjustment d1 shares this row's audit status i017, while d2 has i016; only d1 shows up
        // in the expected total below.
        db.update("insert into BM_AccountBudget (cGUID, cAccountGUID, iYear, iAuditStatus, iBugYear, iSeasonThr, iSeasonFou)"
                + " values ('b1', 'a6001', 2026, 'i017', 4000, 900, 1000)");
        db.update("insert into BM_AdjBudget (cGUID, cAccountGUID, iBugYear, iBugMonth, iBudgetAmt, iAuditStatus) values"
                + " ('d1', 'a6001', 2026, '11', 250.5, 'i017'), ('d2', 'a6001', 2026, '12', 99, 'i016')");
    }

    @Test
    public void quarterBudgetWithItsAuditedAdjustmentsAndControl() throws Exception {
        Map<String, String> b = PzBudgetUtil.getAcctBudget("a6001", new SimpleDateFormat("yyyy-MM-dd").parse("2026-12-17"), null);
        // 1250.5 is iSeasonFou 1000 plus d1's 250.5; the span runs from the October period's start
        // to the December period's end.
        assertEquals("1250.5", b.get("budgetAmt"));
        assertEquals("i014", b.get("ctrlType"));
        assertEquals("2026-10-01", b.get("dBeginDate"));
        assertEquals("2026-12-31", b.get("dEndDate"));

        Map c = PzBudgetUtil.getBudAmtCtrlType(2026, 12, "a6001", null);
        // compareTo is used so that a scaled value such as "1000.00" also passes; this amount
        // carries no adjustment.
        assertEquals(0, new java.math.BigDecimal("1000").compareTo(new java.math.BigDecimal((String) c.get("budAmt"))));
        assertEquals("i015", c.get("amtCtrlType"));
    }

    @Test
    public void periodOfAnAccountWithoutBudgetIsRefused() throws Exception {
        // Account a1001 has no row in any budget table, so the lookup fails with a CodeException
        // instead of returning a period.
        try {
            PzBudgetUtil.getPeriodFT("a1001", new SimpleDateFormat("yyyy-MM-dd").parse("2026-12-17"));
            fail();
        } catch (CodeException e) {
            assertEquals(true, e.getMessage().contains("finance_gl_voucher.save.bm2"));
        }
    }
}
