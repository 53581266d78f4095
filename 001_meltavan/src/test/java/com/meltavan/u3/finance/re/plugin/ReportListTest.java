/*
 * Checks the report list screens against a fresh database seeded in setUp: two templates, two
 * history reports of template p1, one history cell and data rights for user 1. Each plug-in gets
 * its SQL ids through setValue and runs on a DataMsgBus built by bus(). The outcome is read from
 * the form's widget values or straight from the tables through one(). The check, uncheck and
 * delete test must run its steps in order, because each step depends on the bChecked value the
 * previous step left, and the session.userId system property picks the acting user.
 */
package com.meltavan.u3.finance.re.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

/** The lists of templates and history reports, check, uncheck, delete. */
public class ReportListTest {

    private DbSvr db;

    private AbstractForm form;

    @Before
    public void setUp() {
        HostDb.openFresh();
        db = DbSvr.getDefaultDbService();
        // p1 is type 0 and p2 is type 1; only p1 has history reports, which the before-delete test
        // below relies on.
        db.execute("insert into RE_PRIREPORT (cGUID, cReportName, iType) values ('p1', 'Balance sheet', 0), ('p2', 'Income', 1)");
        // h1 covers period 2 and h2 period 3 of 2024, both unchecked, so h1 can be checked and
        // deleted without touching h2.
        db.execute("insert into RE_REPORT (cGUID, cReportId, cReportName, iRptYear, iStartPeriod, iEndPeriod, bChecked)"
                + " values ('h1', 'p1', 'Balance sheet', 2024, 2, 2, 0), ('h2', 'p1', 'Balance sheet', 2024, 3, 3, 0)");
        db.execute("insert into RE_HISTORYCELL (cGUID, cHistoryReportId, cCellId, cData) values ('c1', 'h2', '_0_1_1_', '5')");
        // User 1 may open template p2 and history report h2 only, so each list filtered by rights
        // shows one row.
        db.execute("insert into PL_DataRight (cGUID, cUserGUID, cTab, cDataItem, cDataValues) values ('d1', '1', 'ASJQX', 'cRptGUID', 'p2'), ('d2', '1', 'ASJQX', 'cHisRptGUID', 'h2')");
        form = new AbstractForm("reports");
    }

    @After
    public void tearDown() {
        // Cleared here as well, so a test that fails while acting as user 2 does not carry that
        // user into the next test.
        System.clearProperty("session.userId");
    }

    private static DataMsgBus bus(String action, String cGUID) {
        DataMsgBus bus = new DataMsgBus();
        bus.setNewAction(action);
        bus.send("cGUID", cGUID);
        return bus;
    }

    /**
     * Returns the first column of the first row, so the select must name one column and match at
     * least one row; an empty result makes get(0) throw.
     */
    private Object one(String sql) {
        return ((Map) db.getListResult(sql).get(0)).values().iterator().next();
    }

    @Test
    public void searchAndGetdataListOnlyWhatTheUserMayOpen() {
        ReportSelectPlugin plugin = new ReportSelectPlugin();
        plugin.setValue("rptSqlid", "prireport.list");
        plugin.setValue("hisRpttSqlid", "historyreport.list");
        plugin.doSubmitAction(form, bus("search", null));
        plugin.doSubmitAction(form, bus("getdata", null));
        // Template p1 is left out of grid because user 1 has no cRptGUID right to it, and h1 is
        // left out of historygrid for the same reason.
        assertEquals("Income", ((Map) ((List) form.getWidgetValues().get("grid")).get(0)).get("cReportName"));
        assertEquals(1, ((List) form.getWidgetValues().get("grid")).size());
        assertEquals("h2", ((Map) ((List) form.getWidgetValues().get("historygrid")).get(0)).get("cGUID"));
        assertEquals(1, ((List) form.getWidgetValues().get("historygrid")).size());
    }

    @Test
    public void gridInitListsAllTemplates() {
        GridInitPlugin plugin = new GridInitPlugin();
        plugin.setValue("sqlid", "prireport.grid");
        plugin.onFormCreate(form, bus(null, null));
        // Unlike search, the grid initialisation lists both templates with no rights filter.
        assertEquals(2, ((List) form.getWidgetValues().get("grid")).size());
    }

    @Test
    public void onlyTheCheckerUnchecksAndACheckedReportIsNotDeleted() {
        HistoryRptVerify verify = new HistoryRptVerify();
        verify.setValue("sqlid", "historyreport.verify");
        verify.doSubmitAction(form, bus(null, "h1"));
        // bChecked goes from 0 to 1.
        assertEquals(1, one("select bChecked from RE_REPORT where cGUID = 'h1'"));

        HistoryRptDelete delete = new HistoryRptDelete();
        delete.setValue("searchsql", "historyreport.checked");
        delete.setValue("deletesql", "historyreport.delete");
        try {
            delete.doSubmitAction(form, bus(null, "h1"));
            // Reaching this line means the delete went through, so the test fails; a checked
            // report must raise CodeException and keep its row.
            fail("a checked report was deleted");
        } catch (CodeException e) {
            assertEquals(1L, ((Number) one("select count(*) from RE_REPORT where cGUID = 'h1'")).longValue());
        }

        HistoryRptUnverify unverify = new HistoryRptUnverify();
        unverify.setValue("sqlid", "historyreport.unverify");
        unverify.setValue("userNameSqlId", "historyreport.checker");
        // User 2 did not check h1, so the uncheck must be refused and bChecked must stay 1.
        System.setProperty("session.userId", "2");
        try {
            unverify.doSubmitAction(form, bus(null, "h1"));
            fail("another user unchecked the report");
        } catch (CodeException e) {
            assertEquals(1, one("select bChecked from RE_REPORT where cGUID = 'h1'"));
        }
        // With the property cleared, the acting user is again the one who checked h1, so uncheck
        // and then delete succeed, leaving h2 as the one remaining report.
        System.clearProperty("session.userId");
        unverify.doSubmitAction(form, bus(null, "h1"));
        delete.doSubmitAction(form, bus(null, "h1"));
        assertEquals(1L, ((Number) one("select count(*) from RE_REPORT")).longValue());
    }

    @Test
    public void aTemplateWithHistoryReportsIsNotDeleted() {
        ReportBeforeDelete before = new ReportBeforeDelete();
        before.setValue("tradesql", "prireport.inuse");
        // p2 has no history reports, so the check returns true and lets the delete proceed.
        assertEquals(true, before.doBeforeAction(bus(null, "p2")));
        try {
            // p1 has h1 and h2, so the check throws re.deletecheck instead of returning false.
            before.doBeforeAction(bus(null, "p1"));
            fail("a template with history reports may be deleted");
        } catch (CodeException e) {
            assertEquals("re.deletecheck", e.getCode());
        }
    }

    @Test
    public void dataUpgradeReplacesTheHistoryCells() {
        DataMsgBus bus = bus(null, "h2");
        List<Map<String, Object>> cells = new ArrayList<Map<String, Object>>();
        Map<String, Object> cell = new HashMap<String, Object>();
        cell.put("cCellId", "_0_1_2_");
        cell.put("cData", "7");
        cell.put("row", 2);
        cells.add(cell);
        bus.send("celllist", cells);
        new ReportDataUpgradePlugin().doSubmitAction(form, bus);
        // The old cell _0_1_1_ of h2 is gone and the sent cell takes its place, so the count stays
        // at 1.
        assertEquals("_0_1_2_", one("select cCellId from RE_HISTORYCELL where cHistoryReportId = 'h2'"));
        assertEquals(1L, ((Number) one("select count(*) from RE_HISTORYCELL")).longValue());
    }
}
