/*
 * Checks the tax-filing XML and the model built from saved report cells. setUp points the web root
 * at the resources folder and opens a fresh host database. It then stores an income statement and
 * a balance sheet report for period 3, with three cells on the income statement. The tests call
 * LrbReport and ZcfzbReport with matching year and period parameters, so the saved RE_REPORT rows
 * must carry the same range for their cells to be found.
 */
package com.meltavan.a6.finance.business.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.finance.business.report.provider.LrbModel;
import com.meltavan.a6.finance.business.report.provider.LrbReport;
import com.meltavan.a6.finance.business.report.provider.ZcfzbReport;
import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.CodeException;

/**
 * The tax-filing XML of the income statement and the balance sheet, a saved
 * report's cells put in its layout and read through the Castor mapping, under the web root
 * src/main/resources/.
 */
public class StatementXmlTest {

    @Before
    public void setUp() {
        // The layout paths stored in RE_PRIREPORT.cPath, such as nssb/lrb.xml, are relative to
        // this web root, so it must be set before any report is built.
        System.setProperty("web.realPath", "src/main/resources/");
        HostDb.openFresh();
        DbSvr db = DbSvr.getDefaultDbService();
        db.execute("insert into RE_PRIREPORT (cGUID, cReportName, iType, cPath) values ('p1', 'Income statement', 1, 'nssb/lrb.xml'),"
                + " ('p0', 'Balance sheet', 0, 'nssb/zcfzb.xml')");
        db.execute("insert into RE_REPORT (cGUID, cReportId, cReportName, iRptYear, iStartPeriod, iEndPeriod, cInquireMode) values"
                + " ('h1', 'p1', 'Income statement', 2024, 3, 3, 'M'), ('h0', 'p0', 'Balance sheet', 2024, 3, 3, 'M')");
        // The assertions expect cells _0_2_1_ and _0_3_1_ to fill BYS and BNLJ of the first item,
        // and _0_2_2_ to fill BYS of the second item, with the stored text kept as it is, grouping
        // comma included.
        db.execute("insert into RE_HISTORYCELL (cGUID, cHistoryReportId, cCellId, cData) values ('c1', 'h1', '_0_2_1_', '1,000.00'),"
                + " ('c2', 'h1', '_0_3_1_', '3,000.00'), ('c3', 'h1', '_0_2_2_', '600.00')");
    }

    @After
    public void tearDown() {
        // Clearing the property keeps later tests in the same JVM from resolving paths against
        // this web root.
        System.clearProperty("web.realPath");
    }

    /**
     * Parameters for one month, start and end period both 3. The report is keyed by the
     * definition's cGUID (p1 or p0), not by the saved report's id (h1 or h0).
     */
    private static Map<String, Object> march(String cGUID) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cGUID", cGUID);
        params.put("iRptYear", "2024");
        params.put("iStartPeriod", "3");
        params.put("iEndPeriod", "3");
        return params;
    }

    @Test
    public void incomeStatementAndBalanceSheet() {
        String xml = new LrbReport().getXmlString(march("p1"));
        assertEquals(true, xml.contains("<BYS>1,000.00</BYS><BNLJ>3,000.00</BNLJ>"));
        LrbModel lrb = new LrbReport().getModel(march("p1"));
        assertEquals(2, lrb.getMxxx().size());
        // The expected first item name comes from the layout file, not from the database rows.
        assertEquals("营业收入", lrb.getMxxx().get(0).getXmmc());
        assertEquals("600.00", lrb.getMxxx().get(1).getBys());
        assertEquals(true, new ZcfzbReport().getXmlString(march("p0")).contains("<ZCFZB>"));
    }

    @Test
    public void aPeriodWithoutASavedReportIsRefused() {
        Map<String, Object> params = march("p1");
        // No RE_REPORT row covers periods 3 to 4, so the lookup finds no saved report and the call
        // throws CodeException with code re.noreportdata.
        params.put("iEndPeriod", "4");
        try {
            new LrbReport().getXmlString(params);
            fail("a period without a report gave its XML");
        } catch (CodeException e) {
            assertEquals("re.noreportdata", e.getCode());
        }
    }
}
