/*
 * Seeds one employee budget item with a year budget of 500 and a second-quarter budget of 400
 * under a control whose period each test chooses. It then books used amounts in given months and
 * asks GetBudData for the budget row of an ap bill dated in month 5. The first row of the first
 * list carries the employee's name, the budget (buddata) and its use (budexe). A period '4'
 * control is expected to give the year figures, and a period '2' control the second quarter's.
 */
package com.meltavan.a6.finance.business.bm;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.DataMsgBus;

/** A bill's budget item with its control period's budget and what the budget book has used of it. */
public class GetBudDataTest {

    private final DbSvr db = DbSvr.getDefaultDbService();

    /** An employee's budget item of 2026 (year 500, second quarter 400) under a control of the given period. */
    private void budget(String controlPeriod) {
        // budget() opens the fresh database itself, so each test must call it before book().
        HostDb.openFresh();
        db.update("insert into CO_SYSINIT (cSubSysCode, iYear, iMonth, iInitYear, iInitMonth) values ('GL', 2026, 1, 2026, 1)");
        // Preference value 'y' under the 'ap' bill-type key.
        db.update("insert into AOS_PREF_VALUE (cCode, cValue) values ('A6_BM_Bill_ap', 'y')");
        // item kinds are read once a run (BMUtil.prepareRS): each budget test gives the same
        db.update("insert into BM_BudgetItemCnt (cCode, cTableName, cName) values ('cEmpGUID', 'CM_Employee', 'employee'),"
                + " ('cDeptGUID', 'CM_Department', 'department')");
        db.update("insert into CM_Employee (cGUID, cCode, cName) values ('e1', '001', 'Ann')");
        db.update("insert into BM_BudgetMethod (cGUID, cCode, cName, iNewYear) values ('m1', '01', 'expenses', 0)");
        db.update("insert into BM_BudgetItem (cGUID, cMethodGUID, cEmpGUID) values ('i1', 'm1', 'e1')");
        // The year budget iBugYear is 500 and the second-quarter budget iSeasonTwo is 400.
        db.update("insert into BM_AcctItemBudget (cGUID, cHeadGUID, iYear, iAuditStatus, iHasGotExeFlag, iBugYear, iSeasonTwo)"
                + " values ('a1', 'i1', 2026, '1', 1, 500, 400)");
        // The control period is passed as a bind parameter.
        db.update("insert into BM_BudgetControl (cGUID, cBudgetGUID, iYear, iControlPeriod, iControlType) values ('c1', 'm1', 2026, ?, '1')",
                new Object[] { controlPeriod });
        db.update("insert into BM_ControlBill (cGUID, cControlGUID, cControlBill, cControlField) values ('cb1', 'c1', 'ap', '-1')");
    }

    /**
     * Each booked row reuses its GUID as its bill GUID, with method m1, item i1, source ap and
     * status 0; the month decides which period the amount counts in.
     */
    private void book(String guid, String month, int debit) {
        // The year is written as the string '2026'.
        db.update("insert into BM_BudgetBook (cGUID, cMethodGUID, cBudgetGUID, cDataSource, cBillGUID, iYear, iMonth, iStatus, iDebit)"
                + " values (?, 'm1', 'i1', 'ap', ?, '2026', ?, 0, ?)", new Object[] { guid, guid, month, debit });
    }

    /**
     * The bus carries what a bill would send: bus code, list name, bill date and employee.
     */
    private Map budgetOfABillOf20260510() {
        DataMsgBus bus = new DataMsgBus();
        bus.put("cbuscode", "ap");
        bus.put("listname", "lines");
        // A May date, so a quarter control falls in the second quarter.
        bus.put("billdate", "2026-05-10");
        bus.put("cempguid", "e1");
        // GetBudData reads the bus values directly; no form is involved.
        List<List<Map>> list = new GetBudData().getBudList(bus);
        // The tests read only the first row of the first list.
        return list.get(0).get(0);
    }

    /**
     * Compares by BigDecimal compareTo so scale does not matter, for example 500 against 500.00;
     * the message shows the actual value.
     */
    private static void assertAmount(int expected, Object actual) {
        // The actual value must be a BigDecimal or the cast fails.
        assertEquals(String.valueOf(actual), 0, new BigDecimal(expected).compareTo((BigDecimal) actual));
    }

    @Test
    public void aBillsBudgetItemComesWithItsBudgetAndItsUse() {
        // Period '4' is expected to give the year's figures.
        budget("4");
        book("k1", "3", 300);
        Map row = budgetOfABillOf20260510();
        assertEquals("Ann", row.get("cempguid"));
        // The year budget of 500, with the single March booking of 300 as its use.
        assertAmount(500, row.get("buddata"));
        assertAmount(300, row.get("budexe"));
    }

    @Test
    public void aQuarterControlReadsTheQuartersBudgetWithItsAuditedAdjustmentAndTheQuartersUse() {
        budget("2");
        // Of the two second-quarter adjustments, only the audited j1 (100) counts; the unaudited
        // j2 (1000) is left out, so 400 + 100 = 500.
        db.update("insert into BM_AdjBudget (cGUID, itemGUID, iAuditStatus, iSeasonTwo) values ('j1', 'a1', '1', 100), ('j2', 'a1', '0', 1000)");
        book("k1", "3", 300);
        // April and June fall in the second quarter.
        book("k2", "4", 20);
        book("k3", "6", 30);
        // March and July lie outside the second quarter.
        book("k4", "7", 700);
        Map row = budgetOfABillOf20260510();
        // The quarter's budget of 400 plus the audited 100.
        assertAmount(500, row.get("buddata"));
        // Only the months in the quarter count: 20 + 30 = 50; the 300 and the 700 are excluded.
        assertAmount(50, row.get("budexe"));
    }
}
