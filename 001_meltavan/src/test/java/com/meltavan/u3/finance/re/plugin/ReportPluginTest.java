/*
 * Drives the report screen plug-in on the GlRows ledger with FormatResult mounted, using a
 * three-cell sheet in which A3 = A1 + A2. sheet() builds the cells, labels and period parameters.
 * calculatedSheet() adds each cell's stored value and its links, as the screen sends them after a
 * calculation; the cellevaluate and cellcalculate actions work from that sheet. Results come from
 * form.getReturn(), either as a list of id and data rows that byId() turns into a map, or as one
 * value. The load tests call templates() first, because loadreport and loadhisreport read their
 * rows from the database.
 */
package com.meltavan.u3.finance.re.plugin;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.u3.finance.re.GlRows;

/** The report screen computing a sheet, a cell and a cell's dependants. */
public class ReportPluginTest {

    private ReportPlugin plugin;

    private AbstractForm form;

    @Before
    public void setUp() {
        // Opens the ledger that the ACCT formulas read and that templates() writes into.
        GlRows.open();
        plugin = new ReportPlugin();
        // With FormatResult mounted, amounts come back as strings such as 1,130.00.
        plugin.mountPlugin(new FormatResult());
        form = new AbstractForm("report");
    }

    /** A1 and A2 closing balances of 1001 and 2202 with unposted vouchers, A3 = A1 + A2. */
    private DataMsgBus sheet(String action) {
        DataMsgBus bus = new DataMsgBus();
        bus.setNewAction(action);
        Map<String, Object> cells = new HashMap<String, Object>();
        // Cell ids carry sheet, column and row, so _0_1_1_ is A1, the cell that the formula A1+A2
        // in _0_1_3_ refers to.
        cells.put("_0_1_1_", GlRows.cell("ACCT(\"1001\",\"QM\",\"\",0,0,0)"));
        cells.put("_0_1_2_", GlRows.cell("ACCT(\"2202\",\"QM\",\"\",0,0,0)"));
        cells.put("_0_1_3_", GlRows.cell("A1+A2"));
        bus.send("cells", cells);
        Map<String, Object> labels = new HashMap<String, Object>();
        labels.put("0", "Sheet1");
        bus.send("labels", labels);
        // The argument "1" gives A1 = 640 here, while the "0" sheet of ReportSaveTest records 600
        // for the same account, which matches the unposted vouchers noted above.
        bus.send("params", GlRows.march2024("1"));
        return bus;
    }

    private static Map<Object, Object> byId(Object rows) {
        Map<Object, Object> data = new HashMap<Object, Object>();
        for (Object row : (List) rows) {
            // Each returned row carries the cell id under "id" and its shown value under "data".
            data.put(((Map) row).get("id"), ((Map) row).get("data"));
        }
        return data;
    }

    @Test
    public void reportCalculateWorksOutTheSheet() {
        DataMsgBus bus = sheet("reportcalculate");
        bus.send("dotModel", "0");
        plugin.doSubmitAction(form, bus);
        Map<Object, Object> data = byId(form.getReturn());
        assertEquals("640.00", data.get("_0_1_1_"));
        assertEquals("380.00", data.get("_0_1_2_"));
        // A3 = 640 + 380 = 1020.
        assertEquals("1020.00", data.get("_0_1_3_"));
    }

    /** The sheet as the screen sends it after a calculation: each cell with its value. */
    private DataMsgBus calculatedSheet(String action) {
        DataMsgBus bus = sheet(action);
        Map cells = (Map) bus.get("cells");
        // After the value between the ~data markers, ~bdcell lists the cells that read this cell
        // (here A3); on A3, ~dcell lists the cells it reads, A1 and A2.
        cells.put("_0_1_1_", cells.get("_0_1_1_") + "~data640~data~bdcell_0_1_3_~bdcell");
        cells.put("_0_1_2_", cells.get("_0_1_2_") + "~data380~data~bdcell_0_1_3_~bdcell");
        cells.put("_0_1_3_", cells.get("_0_1_3_") + "~data1020~data~dcell_0_1_1_;_0_1_2_~dcell");
        return bus;
    }

    @Test
    public void cellEvaluateWorksOutTheEditedCell() {
        DataMsgBus bus = calculatedSheet("cellevaluate");
        bus.send("cellid", "_0_1_4_");
        // The lower-case a3 is accepted; 1020 * 2 = 2040, returned as the single string 2,040.00
        // rather than as a list.
        bus.send("formula", "a3*2");
        plugin.doSubmitAction(form, bus);
        assertEquals("2,040.00", form.getReturn());
    }

    @Test
    public void cellCalculateGivesTheCellAndTheCellsReadingIt() {
        DataMsgBus bus = calculatedSheet("cellcalculate");
        bus.send("cellid", "_0_1_1_");
        // A1 now reads account 1002, which gives 750; A3, listed as reading A1, is worked out
        // again with the stored A2: 750 + 380 = 1130.
        bus.send("formula", "ACCT(\"1002\",\"QM\",\"\",0,0,0)");
        plugin.doSubmitAction(form, bus);
        Map<Object, Object> data = byId(form.getReturn());
        assertEquals("750.00", data.get("_0_1_1_"));
        assertEquals("1,130.00", data.get("_0_1_3_"));
    }

    private static void templates() {
        com.meltavan.platform.db.DbSvr.getDefaultDbService().execute("insert into RE_PRIREPORT (cGUID, cReportName, iType,"
                + " cTradeCode, cRptBuf) values ('p1', 'Balance sheet', 0, '01', 'buf-p1'), ('p2', 'Income', 1, '01', 'buf-p2')");
        com.meltavan.platform.db.DbSvr.getDefaultDbService().execute("insert into RE_REPORT (cGUID, cReportId, cReportName,"
                + " iRptYear, iStartPeriod, iEndPeriod, cRptBuf, bChecked) values ('h1', 'p1', 'Balance sheet', 2024, 2, 2, 'buf-h1', 1)");
    }

    @Test
    public void loadReportGivesTheTradesTemplateWithThePeriodOfTheAccountSet() {
        templates();
        DataMsgBus bus = new DataMsgBus();
        bus.setNewAction("loadreport");
        // Type 1 selects template p2, Income, of trade 01.
        bus.send("iType", "1");
        plugin.doSubmitAction(form, bus);
        Map rtn = (Map) form.getReturn();
        assertEquals("buf-p2", rtn.get("cRptBuf"));
        // The template row has no year or period, so the year and end period come from the account
        // set; iEndPeriod comes back as a string.
        assertEquals(2024, rtn.get("iRptYear"));
        assertEquals("3", rtn.get("iEndPeriod"));
        assertEquals("RMB", rtn.get("cCurrencyID"));
        // The report variables come as one semicolon-separated string, the same string
        // InitPubRptPlugin puts on the bus in ReportTemplateTest.
        assertEquals("COMPANYNAME;MONEYUNIT;REPORTPERIOD;FINCOUNTCODE;INDUSTRYID;INTAXYEAR;REGISTEREDCAPITAL;TAXNO;REPRESENT;TAXSTARTPERIOD;TAXENDPERIOD;TELEPHONE;TRADECODE;TRADETYPE", rtn.get("reportvar"));
    }

    @Test
    public void loadHistoryReportGivesTheSavedReport() {
        templates();
        // {cGUID} is filled from the bus key of the same name.
        plugin.setValue("historyreportsql", "select cGUID, cReportName, cRptBuf, iRptYear, iStartPeriod, iEndPeriod, bChecked"
                + " from RE_REPORT where cGUID = {cGUID}");
        DataMsgBus bus = new DataMsgBus();
        bus.setNewAction("loadhisreport");
        bus.send("cGUID", "h1");
        plugin.doSubmitAction(form, bus);
        Map rtn = (Map) form.getReturn();
        assertEquals("buf-h1", rtn.get("cRptBuf"));
        // Stored values come back unchanged, so iEndPeriod is the integer 2 here, unlike the
        // string that loadreport returns.
        assertEquals(2, rtn.get("iEndPeriod"));
        assertEquals(1, rtn.get("bChecked"));
    }
}
