/*
 * Checks the report save plug-in with its before and after saves mounted. A save writes a template
 * row with its cells and formulas, a history report of the period with its cells, and the user's
 * data rights. plugin() sets the table names, field lists and SQL the plug-in reads, and sheet()
 * builds a March 2024 sheet whose cells and history cells agree. A blank cGUID saves a new
 * template, and the returned cGUID is used for later saves; matchSql finds the history report of
 * the same template and period, so a second save updates it instead of adding one. Cells may also
 * arrive in chunks marked by cellsFlag, which are put together for each user.
 */
package com.meltavan.u3.finance.re.plugin;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.u3.finance.re.GlRows;

/** Saving a report sheet (template, cells, formulas, history report). */
public class ReportSaveTest {

    private DbSvr db;

    @Before
    public void setUp() {
        db = GlRows.open();
        // User 1 starts with rights to r0 and h0, so each save must append its new ids after
        // these.
        db.execute("insert into PL_DataRight (cGUID, cUserGUID, cTab, cDataItem, cDataValues) values ('d1', '1', 'ASJQX', 'cRptGUID', 'r0'),"
                + " ('d2', '1', 'ASJQX', 'cHisRptGUID', 'h0')");
    }

    /** The plug-in with the settings of the report form and its mounted before and after saves. */
    static ReportSavePlugin plugin() {
        ReportSavePlugin plugin = new ReportSavePlugin();
        // Each pair is a setting name and its value; the {name} placeholders in the SQL are filled
        // from the bus.
        String[][] settings = {
            { "templateTable", "RE_PRIREPORT" },
            { "templateInsFields", "cGUID,cReportName,cRptBuf,cLabels,cCreator,dMendDate" },
            { "templateUpdFields", "cReportName,cRptBuf,cLabels,cMender,dMendDate" },
            { "templateKeyFields", "cGUID" },
            { "cellTable", "RE_CELL" },
            { "cellFields", "cGUID,cReportId,cCellId,cFormula,cBFormula,cBdcells,cDcells" },
            { "formulaTable", "RE_FORMULA" },
            { "formulaFields", "cGUID,cFormulaId,cReportId,cText,iType,cType" },
            { "deleteCellSql", "delete from RE_CELL where cReportId = {cGUID}" },
            { "deleteFormulaSql", "delete from RE_FORMULA where cReportId = {cGUID}" },
            { "matchSql", "select cGUID, bChecked from RE_REPORT where cReportId = {cGUID} and iRptYear = {iRptYear}"
                    + " and iStartPeriod = {iStartPeriod} and iEndPeriod = {iEndPeriod}" },
            { "reportTable", "RE_REPORT" },
            { "reportInsFields", "cGUID,cReportId,cReportName,iRptYear,iStartPeriod,iEndPeriod,cInquireMode,dStartDate,"
                    + "dEndDate,cLabels,cRptBuf,cCurrencyID,bIncludeVoucher,cUserName,cData" },
            { "reportUpdFields", "cReportName,cLabels,cRptBuf,cUserName,cData" },
            { "reportKeyFields", "cGUID" } };
        for (String[] s : settings) {
            plugin.setValue(s[0], s[1]);
        }
        plugin.mountPlugin(new ReportBeforeSaved());
        plugin.mountPlugin(new ReportAfterSaved());
        return plugin;
    }

    /** A sheet of March 2024: A1 = ACCT 1001 QM (600), A2 = A1 * 2 (1200). */
    static DataMsgBus sheet(String cGUID) {
        DataMsgBus bus = new DataMsgBus();
        bus.send("cGUID", cGUID);
        bus.send("cReportName", "Cash");
        bus.send("cRptBuf", "buf");
        Map<String, Object> labels = new HashMap<String, Object>();
        labels.put("0", "Sheet1");
        bus.send("labels", labels);
        // The "0" parameters give A1 = 600, the value written into the cell string after ~data.
        bus.send("params", GlRows.march2024("0"));
        Map<String, Object> cells = new HashMap<String, Object>();
        // The cell string holds the formula from GlRows.cell followed by the stored value between
        // the ~data markers.
        cells.put("_0_1_1_", GlRows.cell("ACCT(\"1001\",\"QM\",\"\",0,0,0)") + "~data600~data");
        cells.put("_0_1_2_", GlRows.cell("A1*2") + "~data1200~data");
        bus.send("cells", cells);
        List<Map<String, Object>> celllist = new ArrayList<Map<String, Object>>();
        // History cells hold the shown, formatted value; their ids match sheet 0, column 1 and the
        // given row.
        celllist.add(historyCell("_0_1_1_", "600.00", 1));
        celllist.add(historyCell("_0_1_2_", "1,200.00", 2));
        bus.send("celllist", celllist);
        return bus;
    }

    private static Map<String, Object> historyCell(String id, String data, int row) {
        Map<String, Object> cell = new HashMap<String, Object>();
        cell.put("cCellId", id);
        cell.put("cData", data);
        cell.put("sheet", 0);
        cell.put("col", 1);
        cell.put("row", row);
        return cell;
    }

    private Object one(String sql) {
        // Returns the first column of the first row, so the select must name one column and match
        // at least one row.
        return ((Map) db.getListResult(sql).get(0)).values().iterator().next();
    }

    @Test
    public void savingTwiceKeepsOneTemplateAndOneHistoryReportOfThePeriod() {
        AbstractForm form = new AbstractForm("report");
        // An empty cGUID makes this a new template, and its generated cGUID comes back in the
        // form's return map.
        plugin().doSubmitAction(form, sheet(""));
        String id = (String) ((Map) form.getReturn()).get("cGUID");
        assertEquals("Cash", one("select cReportName from RE_PRIREPORT where cGUID = '" + id + "'"));
        assertEquals("ACCT(\"1001\",\"QM\",\"\",0,0,0)", one("select cText from RE_FORMULA where cReportId = '" + id + "'"));
        // The reference A1 in the formula is stored in cBFormula as the cell id _0_1_1_.
        assertEquals("_0_1_1_*2", one("select cBFormula from RE_CELL where cCellId = '_0_1_2_'"));
        assertEquals("1,200.00", one("select cData from RE_HISTORYCELL where cCellId = '_0_1_2_'"));

        // Saving with the returned id updates the same template and the March history report
        // instead of adding new ones.
        plugin().doSubmitAction(new AbstractForm("report"), sheet(id));
        assertEquals(1L, ((Number) one("select count(*) from RE_REPORT")).longValue());
        assertEquals(2L, ((Number) one("select count(*) from RE_CELL")).longValue());
        // The cells and history cells are replaced, not added to, so each count stays at 2.
        assertEquals(2L, ((Number) one("select count(*) from RE_HISTORYCELL")).longValue());
        String history = (String) one("select cGUID from RE_REPORT");
        // Each new id is appended once, after a comma, to the existing right; the second save
        // appends nothing more.
        assertEquals("r0," + id, one("select cDataValues from PL_DataRight where cDataItem = 'cRptGUID'"));
        assertEquals("h0," + history, one("select cDataValues from PL_DataRight where cDataItem = 'cHisRptGUID'"));
    }

    @Test
    public void deletingTheSavedHistoryReportRemovesItsCells() {
        plugin().doSubmitAction(new AbstractForm("report"), sheet(""));
        HistoryRptDelete delete = new HistoryRptDelete();
        delete.setValue("searchsql", "historyreport.checked");
        delete.setValue("deletesql", "historyreport.delete");
        DataMsgBus bus = new DataMsgBus();
        bus.send("cGUID", one("select cGUID from RE_REPORT"));
        // The history report of a fresh save is unchecked, so the delete goes ahead and removes
        // its history cells with it.
        delete.doSubmitAction(new AbstractForm("reports"), bus);
        assertEquals(0L, ((Number) one("select count(*) from RE_REPORT")).longValue());
        assertEquals(0L, ((Number) one("select count(*) from RE_HISTORYCELL")).longValue());
    }

    @Test
    public void aCheckedReportIsNotSaved() {
        AbstractForm form = new AbstractForm("report");
        plugin().doSubmitAction(form, sheet(""));
        String id = (String) ((Map) form.getReturn()).get("cGUID");
        // Marks the history report of the period as checked.
        db.execute("update RE_REPORT set bChecked = 1");
        form = new AbstractForm("report");
        DataMsgBus bus = sheet(id);
        bus.send("cReportName", "Renamed");
        plugin().doSubmitAction(form, bus);
        // The refusal is the only message on the form.
        assertEquals("[报表已审核，不能保存！]", form.getMessages().toString());
        // The template keeps its old name, so the refusal stops the template update as well as the
        // history report.
        assertEquals("Cash", one("select cReportName from RE_PRIREPORT"));
    }

    @Test
    public void cellsSentInChunksAreSavedTogether() {
        DataMsgBus first = sheet("");
        List celllist = (List) first.get("celllist");
        first.send("celllist", new ArrayList<Object>(celllist.subList(0, 1)));
        // "part" holds the first cell back, so no history report is written yet.
        first.send("cellsFlag", "part");
        plugin().doSubmitAction(new AbstractForm("report"), first);
        assertEquals(0L, ((Number) one("select count(*) from RE_REPORT")).longValue());
        // another user's save in the meantime takes its own cells only
        System.setProperty("session.userId", "2");
        try {
            plugin().doSubmitAction(new AbstractForm("report"), end(celllist));
        } finally {
            System.clearProperty("session.userId");
        }
        // User 2's end chunk holds only the second cell, so it gives a history report with one
        // cell.
        assertEquals(1L, ((Number) one("select count(*) from RE_HISTORYCELL")).longValue());
        plugin().doSubmitAction(new AbstractForm("report"), end(celllist));
        // User 1's end chunk joins the held first cell with the second: 1 cell from user 2 plus 2
        // now makes 3.
        assertEquals(3L, ((Number) one("select count(*) from RE_HISTORYCELL")).longValue());
    }

    private static DataMsgBus end(List celllist) {
        // Builds a fresh full sheet, then keeps only its second cell and marks it as the last
        // chunk.
        DataMsgBus end = sheet("");
        end.send("celllist", new ArrayList<Object>(celllist.subList(1, 2)));
        end.send("cellsFlag", "end");
        return end;
    }
}
