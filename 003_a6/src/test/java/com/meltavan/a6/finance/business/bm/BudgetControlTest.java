/*
 * Builds a bill form and message bus the way a bill screen would and runs ControlPlugin on them.
 * Action bmAdd books the bill's amount in BM_BudgetBook under the budget item that matches its
 * employee or department. Action bmControl checks a new bill against the budget less what is
 * already booked and puts an error text in the form's return map. setUp seeds item i1 for employee
 * e1 with a year budget of 500, under method m1 and control c1 for bill type 'ap'. Each test books
 * with bmAdd before checking, so the check sees the booked use.
 */
package com.meltavan.a6.finance.business.bm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.finance.business.base.dealing.CommonDealing;
import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

/** A saved bill's amount written to the budget book under the budget item it meets (add path and checks). */
public class BudgetControlTest {

    /**
     * All seeding and reading in these tests goes through the default database service.
     */
    private final DbSvr db = DbSvr.getDefaultDbService();
    /**
     * The department sent with every bill; it stays null unless a test sets it, so only the
     * department test can match a department item.
     */
    private String department;

    @Before
    public void setUp() {
        // Each test starts from a fresh database, so no rows carry over between tests.
        HostDb.openFresh();
        // The BM subsystem's current and initial period.
        db.update("insert into CO_SYSINIT (cSubSysCode, iYear, iMonth, iInitYear, iInitMonth) values ('BM', 2026, 1, 2026, 1)");
        // item kinds are read once a run (BMUtil.prepareRS): each budget test gives the same
        db.update("insert into BM_BudgetItemCnt (cCode, cTableName, cName) values ('cEmpGUID', 'CM_Employee', 'employee'),"
                + " ('cDeptGUID', 'CM_Department', 'department')");
        // Budget method m1, the parent of every item and control here.
        db.update("insert into BM_BudgetMethod (cGUID, cCode, cName, iNewYear) values ('m1', '01', 'expenses', 0)");
        // Item i1 is tied to employee e1, the employee every submitted bill carries.
        db.update("insert into BM_BudgetItem (cGUID, cMethodGUID, cEmpGUID) values ('i1', 'm1', 'e1')");
        // Audited, executable year budget of 500 for i1; the limits in the employee tests come
        // from this amount.
        db.update("insert into BM_AcctItemBudget (cGUID, cHeadGUID, iYear, iAuditStatus, iHasGotExeFlag, iBugYear)"
                + " values ('a1', 'i1', 2026, '1', 1, 500)");
        // Control c1 puts method m1 under control for the year with period '4' and type '1'.
        db.update("insert into BM_BudgetControl (cGUID, cBudgetGUID, iYear, iControlPeriod, iControlType)"
                + " values ('c1', 'm1', 2026, '4', '1')");
        // The controlled bill type is 'ap', the bus code set on every submitted form.
        db.update("insert into BM_ControlBill (cGUID, cControlGUID, cControlBill, cControlField) values ('cb1', 'c1', 'ap', '-1')");
    }

    /**
     * The form attributes tell the plugin which bus keys hold the date, amount, line list and
     * status. The values sent next fill those keys, and lines are sent only when a list is given.
     */
    private DataMsgBus submit(String action, String billGuid, int amount, Object... lines) {
        AbstractForm form = new AbstractForm("bill");
        // The bus code 'ap' matches the controlled bill type in BM_ControlBill.
        form.setAttribute("cbuscode", "ap");
        form.setAttribute("listname", "lines");
        form.setAttribute("dvoudate", "ddate");
        form.setAttribute("currate.payAMT", "iamt");
        form.setAttribute("currate.payAMTCol", "iamt");
        form.setAttribute("billStatusValue", "cstatus");
        DataMsgBus bus = new DataMsgBus();
        bus.setForm(form);
        // The action selects the plugin path: bmAdd books, bmControl checks.
        bus.setNewAction(action);
        bus.send("cguid", billGuid);
        bus.send("cempguid", "e1");
        bus.send("cdeptguid", department);
        bus.send("ddate", "2026-03-15");
        bus.send("iamt", amount);
        bus.send("cstatus", "saved");
        // With no lines the header amount is what counts; when a list is passed, only its first
        // element is sent, as the line list.
        if (lines.length > 0) {
            bus.send("lines", lines[0]);
        }
        // The plugin writes either to the database or to the form's return, so the bus is handed
        // back for the caller to reach the form.
        new ControlPlugin().doSubmitAction(form, bus);
        return bus;
    }

    @Test
    public void aSavedBillIsWrittenToTheBudgetBook() {
        // A bill of 300 on the employee is booked.
        submit("bmAdd", "b1", 300);
        // The booking row's fields are joined in SQL so one comparison checks them all: method m1,
        // item i1, source ap, bill b1, the year, month 3 taken from the bill date, status 0, debit
        // 300.
        assertEquals("m1,i1,ap,b1,2026,3,0,300", db.getStringResult("select cMethodGUID+','+cBudgetGUID+','+cDataSource+','+cBillGUID"
                + "+','+iYear+','+iMonth+','+cast(iStatus as varchar)+','+cast(cast(iDebit as int) as varchar) from BM_BudgetBook"));
    }

    @Test
    public void aBillOverTheBudgetWithWhatIsBookedIsRefused() {
        // This test also inserts the employee row for e1.
        db.update("insert into CM_Employee (cGUID, cCode, cName) values ('e1', '001', 'Ann')");
        // 300 of the 500 is booked first.
        submit("bmAdd", "b1", 300);
        // 300 booked plus 250 is 550, over 500, so the check returns an error.
        AbstractForm form = submit("bmControl", "b2", 250).getForm();
        assertTrue(String.valueOf(form.getReturn()), String.valueOf(form.getReturn()).contains("error="));
        // 300 plus 200 is exactly 500 and passes, so a bill that reaches the budget without
        // exceeding it is allowed.
        assertEquals(null, ((Map) submit("bmControl", "b2", 200).getForm().getReturn()).get("error"));
    }

    @Test
    public void aDepartmentsItemControlsTheBillsOfTheDepartmentsUnderIt() {
        // North (d2) sits under Sales (d1).
        db.update("insert into CM_Department (cGUID, cCode, cName, cParentID) values ('d1', '01', 'Sales', '000000'), ('d2', '0101', 'North', 'd1')");
        ((CommonDealing) Context.getBean("CommonDealing")).nullUpdateSetDeflaultValue_fullCode("CM_Department", db, "cFullCode");
        // The full codes are filled in above so that d1's item can reach bills of d2. Item i2
        // belongs to department d1.
        db.update("insert into BM_BudgetItem (cGUID, cMethodGUID, cDeptGUID) values ('i2', 'm1', 'd1')");
        // i2 has an audited year budget of 200.
        db.update("insert into BM_AcctItemBudget (cGUID, cHeadGUID, iYear, iAuditStatus, iHasGotExeFlag, iBugYear) values ('a2', 'i2', 2026, '1', 1, 200)");
        // From here on every bill comes from d2.
        department = "d2";
        // A bill of d2 for 100 is booked.
        submit("bmAdd", "b1", 100);
        // The booking goes to d1's item i2, not to a d2 item.
        assertEquals("100", db.getStringResult("select cast(iDebit as int) from BM_BudgetBook where cBudgetGUID = 'i2'"));
        // 100 booked plus 150 is 250, over 200.
        Object over = error(submit("bmControl", "b2", 150));
        // The error text names the 200.00 budget of d1's item.
        assertTrue(String.valueOf(over), String.valueOf(over).contains("200.00"));
        // 100 plus 90 is 190, within 200.
        assertEquals(null, error(submit("bmControl", "b2", 90)));
    }

    /** A bill of the given number of lines of the amount each. */
    private static List<Map> lines(int count, int amount) {
        // Each line gets its own cguid (l1 to ln) and the same amount; no other line field is set.
        List<Map> lines = new ArrayList<Map>();
        for (int i = 1; i <= count; i++) {
            Map line = new HashMap();
            // Line GUIDs are unique within a bill.
            line.put("cguid", "l" + i);
            line.put("iamt", amount);
            lines.add(line);
        }
        return lines;
    }

    private static Object error(DataMsgBus bus) {
        // Reads the error entry of the form's return map; it is null when the check passed.
        return ((Map) bus.getForm().getReturn()).get("error");
    }

    @Test
    public void aBillOfMoreThanTenLinesIsCheckedOnTheWholeYearsBudgetAndUseAsAShorterOne() {
        db.update("insert into CM_Employee (cGUID, cCode, cName) values ('e1', '001', 'Ann')");
        submit("bmAdd", "b1", 300);
        // The header amount is 0, so the lines carry the amount: 10 lines of 22 is 220, plus 300
        // booked is 520, over 500.
        Object tenLines = error(submit("bmControl", "b2", 0, lines(10, 22)));
        // The error quotes the whole year's budget, 500.00.
        assertTrue(String.valueOf(tenLines), String.valueOf(tenLines).contains("500.00"));
        // 11 lines of 20 is also 220, and the error must be identical, so a bill of more than ten
        // lines is checked the same way as a shorter one.
        assertEquals(tenLines, error(submit("bmControl", "b2", 0, lines(11, 20))));
        // 11 lines of 10 is 110; with 300 booked that makes 410, which passes.
        assertEquals(null, error(submit("bmControl", "b2", 0, lines(11, 10))));
    }
}
