/*
 * Exercises the bank statement screen against the CA_BankStatement rows inserted before each test.
 * It covers the date and paged listings, the new-entry form, deletion, and the formatted period
 * and date lists. Each test wires a plugin with SQL ids under the main prefix, puts the request on
 * a DataMsgBus and reads results from the form's widget values or messages. Seed rows s0 (+10 in
 * November), s1 (+500, reconciled), s2 (-3) and s3 (-4, opening flag) drive the expected balances.
 * Those figures assume a balance of 1000 before s0.
 */
package com.meltavan.a6.finance.ca.bankstatement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.finance.ca.CaRows;
import com.meltavan.platform.util.NoCaseMap;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

/** 1f of 002: the bank statement (CA_BankStatement). */
public class BankStatementTest {

    /**
     * Prefix of the SQL ids the plugins are configured with; each setValue call appends the
     * statement name.
     */
    private static final String MAIN = "finance_ca_bankstatement_main.";

    /**
     * Receives widget values and messages; JUnit 4 builds a new test instance per test method, so
     * each test starts with a fresh form.
     */
    private final AbstractForm form = new AbstractForm("ca_bankstatement");

    @Before
    public void setUp() {
        // Must run before the inserts below, which write through CaRows.DB.
        CaRows.open();
        // Direction 1 adds and -1 subtracts in the expected balances. s1 has iBankContrast 1
        // (reconciled) and s3 has iInitFlag 1 (opening row), which the delete test relies on. Each
        // cTimeStamp is 't' plus the cGUID, so the delete helper can rebuild it.
        CaRows.DB.update("insert into CA_BankStatement (cGUID, iYear, iPeriod, dDate, cBankAcctGUID, cAccountGUID, iDCDir,"
                + " iAmount, iAmount_F, iBankContrast, iInitFlag, cTimeStamp) values"
                + " ('s0', 2026, 11, '2026-11-25', 'ba1', 'a1002', 1, 10, 10, null, 0, 'ts0'),"
                + " ('s1', 2026, 12, '2026-12-02', 'ba1', 'a1002', 1, 500, 500, 1, 0, 'ts1'),"
                + " ('s2', 2026, 12, '2026-12-06', 'ba1', 'a1002', -1, 3, 3, null, 0, 'ts2'),"
                + " ('s3', 2026, 12, '2026-12-07', 'ba1', 'a1002', -1, 4, 4, null, 1, 'ts3')");
    }

    /**
     * assertEquals on BigDecimal also compares scale, so both sides are stripped of trailing
     * zeros; 1510.00 and 1510 both become 1.51E+3.
     */
    private static BigDecimal num(Object o) {
        return new BigDecimal(o.toString()).stripTrailingZeros();
    }

    @Test
    public void listOfTheDatesCarriesTheBalance() {
        MainLoadPlugin load = new MainLoadPlugin();
        load.setValue("initsqlid", MAIN + "initAmount");
        load.setValue("loadsqlid", MAIN + "load");
        load.setValue("initparamsqlid", MAIN + "initparam");
        DataMsgBus bus = new DataMsgBus();
        bus.send("cBankAcctGUID", "ba1");
        bus.send("startDate", "2026-12-01");
        bus.send("endDate", "2026-12-06");
        load.doSubmitAction(form, bus);

        // The book account of bank account ba1 comes back as a form value alongside the grid.
        assertEquals("a1002", form.getWidgetValues().get("cAccountGUID"));
        List<Map> grid = (List<Map>) form.getWidgetValues().get("grid");
        // Only December 1 to 6 is asked for, so s1 and s2 come back. The balance before the range
        // is 1000 + 10 = 1010, giving 1510 after s1 and 1507 after s2.
        assertEquals(2, grid.size());
        assertEquals(num(1510), num(grid.get(0).get("iRemain")));
        assertEquals(num(1507), num(grid.get(1).get("iRemain")));
    }

    @Test
    public void theSecondPageCarriesTheBalanceOfTheFirst() {
        // Fourteen +1 rows dated December 10 to 23 push the listing onto a second page.
        for (int day = 10; day < 24; day++) {
            CaRows.DB.update("insert into CA_BankStatement (cGUID, iYear, iPeriod, dDate, cBankAcctGUID, cAccountGUID, iDCDir, iAmount,"
                    + " iAmount_F, iInitFlag) values (?, 2026, 12, ?, 'ba1', 'a1002', 1, 1, 1, 2)", "d" + day, "2026-12-" + day);
        }
        MainLoadPlugin load = new MainLoadPlugin();
        load.setValue("initsqlid", MAIN + "initAmount");
        load.setValue("loadsqlid", MAIN + "load");
        load.setValue("initparamsqlid", MAIN + "initparam");
        DataMsgBus bus = new DataMsgBus();
        bus.send("cBankAcctGUID", "ba1");
        // No dates are sent, so the page number alone decides which rows come back.
        bus.send("pt_control_currentpage", "2");
        load.doSubmitAction(form, bus);

        List<Map> grid = (List<Map>) form.getWidgetValues().get("grid");
        assertEquals(3, grid.size());
        // 1517 is 1503 (s0 to s3) plus the fourteen 1s, so the balance on page two includes every
        // row of page one.
        assertEquals(num(1517), num(grid.get(2).get("iRemain")));
    }

    @Test
    public void newFormShowsTheBalanceAndANewRowIsPrepared() {
        DataMsgBus bus = new DataMsgBus();
        bus.send("cBankAcctGUID", "ba1");
        bus.send("cAccountGUID", "a1002");
        new NewFormLoadPlugin().doSubmitAction(form, bus);
        // 1503 = 1000 + 10 + 500 - 3 - 4, so the balance covers every seed row, the opening row s3
        // included.
        assertEquals(num(1503), num(form.getWidgetValues().get("iRemain")));
        assertEquals("2026-01-01", form.getWidgetValues().get("dStartDate"));

        Map<String, Object> row = new NoCaseMap<String, Object>();
        row.put("dDate", "2026-12-09");
        row.put("iAmount", "88.5");
        // doBeforeEach returns true to keep the row, copying the bank account from the bus and
        // assigning a new cGUID.
        assertTrue(new NewFormSavePlugin().doBeforeEach(bus, row));
        assertEquals("ba1", row.get("cBankAcctGUID"));
        assertEquals(num("88.5"), num(row.get("iAmount")));
        assertTrue(row.get("cGUID") != null);
    }

    /**
     * Runs one delete through BankStatementDelete with its check plugin mounted, so the check
     * rules on the row first. Each call appends one message to the form.
     */
    private void delete(String guid) {
        BankStatementDelete delete = new BankStatementDelete();
        BankStatementDeleteCheck check = new BankStatementDeleteCheck();
        check.setValue("paramchecksqlid", MAIN + "paramCheck");
        delete.mountPlugin(check);
        DataMsgBus bus = new DataMsgBus();
        bus.setNewAction("delete");
        Map<String, Object> row = new NoCaseMap<String, Object>();
        row.put("cGUID", guid);
        row.put("GRID_COLUMNNUM", "2");
        // 't' + guid rebuilds the seed timestamp, e.g. 'ts2' for s2.
        row.put("cTimeStamp", "t" + guid);
        bus.send("gridList", new ArrayList<Object>(Arrays.asList(row)));
        delete.doSubmitAction(form, bus);
    }

    @Test
    public void deleteRefusesReconciledAndOpeningRows() {
        // s2 is neither reconciled nor an opening row and is deleted. s1 is refused as reconciled
        // and s3 as an opening row, giving the three messages in this order.
        delete("s2");
        delete("s1");
        delete("s3");

        List<Map> left = CaRows.rows("select cGUID from CA_BankStatement order by cGUID");
        assertEquals(3, left.size());
        // s0, s1 and s3 remain in cGUID order, so index 1 is s1.
        assertEquals("s1", left.get(1).get("cGUID"));
        assertEquals(Arrays.asList("删除成功！", "选择的记录行存在记录已经对账，不允许删除。", "选择的记录行存在为期初数据，不允许删除。"),
                form.getMessages());
    }

    @Test
    public void formattedListOfThePeriodsCarriesTheBalance() {
        DataMsgBus bus = new DataMsgBus();
        bus.setNewAction("formatload");
        bus.send("cBankAcctGUID", "ba1");
        bus.send("mode", "byPeriod");
        bus.send("startYear", "2026");
        bus.send("startPeriod", "12");
        bus.send("endYear", "2026");
        bus.send("endPeriod", "12");
        List<Map> rows = new BankFormat().getDataList(form, bus);

        // December holds s1, s2 and s3, giving 1510, 1507 and 1503.
        assertEquals(3, rows.size());
        assertEquals(num(1510), num(rows.get(0).get("iRemain")));
        assertEquals(num(1503), num(rows.get(2).get("iRemain")));
    }

    @Test
    public void formattedListOfTheDatesWithoutAStartDateBeginsAtTheOpening() {
        DataMsgBus bus = new DataMsgBus();
        bus.setNewAction("formatload");
        bus.send("cBankAcctGUID", "ba1");
        bus.send("mode", "byDate");
        bus.send("endDate", "2026-12-02");
        List<Map> rows = new BankFormat().getDataList(form, bus);

        // Without a start date the list begins at s0 (1000 + 10 = 1010), followed by 1510 after s1
        // on the end date.
        assertEquals(2, rows.size());
        assertEquals(num(1010), num(rows.get(0).get("iRemain")));
        assertEquals(num(1510), num(rows.get(1).get("iRemain")));
    }
}
