/*
 * Seeds templates for trade codes 07 and 01, plus a saved report of code 01 with one cell. It then
 * runs importTradeCodeReport from 01 to 07, and loads and deletes cells through CellService. Only
 * t1 is imported: t2's cNote names U3 while versionInfo holds A6, and t0 belongs to the old code,
 * so its report and cell are removed. The imported cell keeps the template formula with
 * formulaFlag 1, and loadCells returns it under the cell id.
 */
package com.meltavan.a6.finance.business.report;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.finance.business.report.modal.Cell;
import com.meltavan.a6.finance.business.report.service.CellService;
import com.meltavan.a6.finance.business.report.service.ReportService;
import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.DataMsgBus;

/**
 * The industry templates of a trade code replace the reports and cells of the
 * old one (those of this edition only), and the cells are loaded and deleted again.
 */
public class ReportServiceTest {

    private final DbSvr db = DbSvr.getDefaultDbService();

    @Before
    public void setUp() {
        HostDb.openFresh();
        db.execute("insert into acc_sys.versionInfo (cAbbreviate) values ('A6')");
        db.execute("insert into RE_ReportTemplate (cGUID, cReportName, cRptBuf, cCreator, bUseState, iType, cFatherID, cLabels, cNote)"
                + " values ('t1', 'Balance sheet', 'buf', 'admin', 1, 0, '07', '0:Sheet1;', 'A3,A6'),"
                + " ('t2', 'Other edition', 'buf', 'admin', 1, 0, '07', '0:Sheet1;', 'U3'),"
                + " ('t0', 'Old balance sheet', 'buf', 'admin', 1, 0, '01', '0:Sheet1;', 'A6')");
        // t1's only cell, at row 1, column 1 of sheet 0.
        db.execute("insert into RE_CellTemplate (cGUID, cReportId, cCellId, oFormula, row, col, sheet)"
                + " values ('ct1', 't1', '_0_1_1_', 'ACCT(\"1001\",\"QM\",\"\",0,0,0)', 1, 1, 0)");
        // The saved report t0 and its cell, under the old trade code, which the import removes.
        db.execute("insert into RE_REPORT (cGUID, cReportName) values ('t0', 'Old balance sheet')");
        db.execute("insert into RE_CELL (cGUID, cReportId, cCellId) values ('co', 't0', '_0_1_1_')");
    }

    @Test
    public void tradeTemplatesReplaceTheOldOnes() {
        DataMsgBus bus = new DataMsgBus();
        bus.send("oldCTradeCode", "01");
        bus.send("cTradeCode", "07");
        new ReportService().importTradeCodeReport(db, bus);
        // The imported report keeps the template's cGUID t1 and takes the new trade code.
        assertEquals("[{cGUID=t1, cTradeCode=07}]", db.getListResult("select cGUID, cTradeCode from RE_REPORT").toString());
        assertEquals("[{cGUID=ct1, cReportId=t1, formulaFlag=1}]",
                db.getListResult("select cGUID, cReportId, formulaFlag from RE_CELL").toString());

        bus.send("cGUID", "t1");
        CellService cells = new CellService();
        // The aliases give the lower-case names loadCells reads, and row, col and sheet are
        // converted to varchar; {cGUID} takes t1 from the bus.
        Map<String, Cell> loaded = cells.loadCells(db, bus, new SqlInfo("select cCellId ccellid, cCellId id, oFormula oformula,"
                + " convert(varchar, row) row, convert(varchar, col) col, convert(varchar, sheet) sheet from RE_CELL where cReportId = {cGUID}"));
        assertEquals("ACCT(\"1001\",\"QM\",\"\",0,0,0)", loaded.get("_0_1_1_").getOformula());
        // The delete runs with the same bus value t1, leaving RE_CELL empty.
        cells.delelteCells(db, bus, new SqlInfo("delete from RE_CELL where cReportId = {cGUID}"));
        assertEquals(0, db.getListResult("select cGUID from RE_CELL").size());
    }
}
