/*
 * Exercises the report screen's plug-ins and fetchers one at a time on a fresh database and a form
 * named report. Each test fills a DataMsgBus and calls doSubmitAction or a getter. It then reads
 * the result from the form's widget values, widget data or return map, from lists on the bus, or
 * from the database. SQL is given to the plug-ins through setValue, with {cGUID} or tableName
 * filled from the bus. Refusals are checked by their CodeException code or BusinessException
 * message.
 */
package com.meltavan.u3.finance.re.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.basicWidget.grid.GridCommand;
import com.meltavan.u3.finance.re.fetcher.GridValueFetcher;
import com.meltavan.u3.finance.re.fetcher.ParameterYearValueGetter;

/** The report screen's helper plug-ins and fetchers. */
public class ReportHelperTest {

    private DbSvr db;

    private AbstractForm form;

    @Before
    public void setUp() {
        HostDb.openFresh();
        db = DbSvr.getDefaultDbService();
        // One form per test collects what each plug-in call in that test writes.
        form = new AbstractForm("report");
    }

    @Test
    public void reportParamsFromDatesAndTheirChecks() {
        DataMsgBus bus = new DataMsgBus();
        bus.send("curYear", "2024");
        bus.send("dStartDate", "2024-02-01");
        bus.send("dEndDate", "2024-05-31");
        // From the dates it sets the report year as the string 2024 and the start and end months 2
        // and 5 as integers.
        new ReportParamPlugin().doSubmitAction(form, bus);
        assertEquals("2024", form.getWidgetValues().get("iRptYear"));
        assertEquals(2, form.getWidgetValues().get("iStartPeriod"));
        assertEquals(5, form.getWidgetValues().get("iEndPeriod"));
        // A range reaching into 2025 spans two years and is refused with the code re.reportyear.
        bus.send("dEndDate", "2025-01-31");
        try {
            new ReportParamPlugin().doSubmitAction(form, bus);
            fail("a report over two years passed");
        } catch (CodeException e) {
            assertEquals("re.reportyear", e.getCode());
        }
    }

    /**
     * Builds a map from alternating key and value arguments. Keys must be strings, and an odd
     * count throws on the last key.
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    @Test
    public void formatCellGivesPercentsAndDecimals() {
        DataMsgBus bus = new DataMsgBus();
        // Cell 1 is a percent with one decimal, cell 2 a plain number with none, and cell 3 a
        // percent with no digit setting.
        bus.send("formatMap", map("_0_1_1_", map("hundredPercent", "1", "cellDigital", "1"), "_0_1_2_", map("cellDigital", "0"),
                "_0_1_3_", map("hundredPercent", "1")));
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        data.add(map("id", "_0_1_1_", "data", "0.12"));
        data.add(map("id", "_0_1_2_", "data", "1,234.56"));
        data.add(map("id", "_0_1_3_", "data", "0.12345"));
        bus.send("dataList", data);
        new FormatCellPlugin().doSubmitAction(form, bus);
        // The plug-in rewrites the entries of the list it was given. 0.12 becomes 12.0%. 1,234.56
        // is read despite its comma and rounds to 1,235. 0.12345 as a percent without a digit
        // setting shows two decimals, 12.35%.
        assertEquals("12.0%", data.get(0).get("data"));
        assertEquals("1,235", data.get(1).get("data"));
        assertEquals("12.35%", data.get(2).get("data"));
    }

    @Test
    public void formatCellThatIsNoPercentGetsItsDecimals() {
        DataMsgBus bus = new DataMsgBus();
        // A hundredPercent of "0" counts as no percent, so 1.23456 just gets its two decimals.
        bus.send("formatMap", map("_0_1_1_", map("hundredPercent", "0", "cellDigital", "2")));
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        data.add(map("id", "_0_1_1_", "data", "1.23456"));
        bus.send("dataList", data);
        new FormatCellPlugin().doSubmitAction(form, bus);
        assertEquals("1.23", data.get(0).get("data"));
    }

    @Test
    public void oneCellsDecimalsAreKeptOnce() {
        DataMsgBus bus = new DataMsgBus();
        bus.send("cReportId", "p1");
        bus.send("cCellId", "_0_1_1_");
        bus.send("iDecimalDigits", 3);
        // Saving the same report and cell twice, with 3 and then 4 digits, leaves one RE_FORMAT
        // row holding the later 4.
        new OneFormatCellSavePlugin().doSubmitAction(form, bus);
        bus.send("iDecimalDigits", 4);
        new OneFormatCellSavePlugin().doSubmitAction(form, bus);
        List<Map> rows = db.getListResult("select iDecimalDigits from RE_FORMAT");
        assertEquals(1, rows.size());
        assertEquals(4, rows.get(0).get("iDecimalDigits"));
    }

    @Test
    public void formulaParamGetterListsTheAcctCodes() {
        db.execute("insert into GL_Account (cGUID, cCode, cFullCode, iBalanceDir, iLevel) values ('a1', '1001', '1001', 1, 1),"
                + " ('a2', '1002', '1002', 1, 1)");
        DataMsgBus bus = new DataMsgBus();
        // Two ACCT terms plus a VOUCHERACCT that also names 1001.
        bus.send("formula", "ACCT(\"1001\",\"QM\",\"\",0,0,0)+VOUCHERACCT(\"X\",\"1\",\"2\",0,0,0,\"1001\",\"JFS\",1,1,0)"
                + "-ACCT(\"1002\",\"QC\",\"\",0,0,0)");
        new FormulaParamGetterPlugin().doSubmitAction(form, bus);
        // The codes are joined with commas, and 1001 appears once.
        assertEquals("1001,1002", ((Map) form.getReturn()).get("acctCodes"));
        // Cell arithmetic alone has no ACCT term and is refused with a BusinessException.
        bus.send("formula", "A1+1");
        try {
            new FormulaParamGetterPlugin().doSubmitAction(form, bus);
            fail("a formula without ACCT passed");
        } catch (BusinessException e) {
            assertEquals("没有设置ACCT公式", e.getMessage());
        }
    }

    @Test
    public void listsOfFunctionsYearsAndAccountChecks() {
        db.execute("insert into CO_Formula (cGUID, cName, cEnName, iStatus) values ('f1', 'Fee', 'FEE', 1), ('f2', 'Old', 'OLD', 0)");
        db.execute("insert into CO_SYSINIT (cSubSysCode, iYear, iMonth, iInitYear, iInitMonth) values ('gl', 2024, 3, 2022, 1)");
        FunctionPlugin functions = new FunctionPlugin();
        // Only f1 has status 1, so the function list holds one entry.
        functions.setValue("functionsql", "select cEnName, cName from CO_Formula where iStatus = 1");
        functions.doSubmitAction(form, new DataMsgBus());
        assertEquals(1, ((List) form.getWidgetData().get("functionname")).size());

        ParameterYearValueGetter years = new ParameterYearValueGetter();
        // The query gives the first year 2022 as code and the current year 2024 as name, and the
        // options cover each year from 2022 to 2024.
        years.setValue("sql", "select iInitYear as code, iYear as name from CO_SYSINIT where cSubSysCode = 'gl'");
        assertEquals("[2022, 2023, 2024]", codes(years.getOptions(new DataMsgBus())));

        CheckAccInfo check = new CheckAccInfo();
        check.setValue("sql", "select iYear from CO_SYSINIT where cSubSysCode = 'gl'");
        // {cGUID} is filled from the bus; f1 finds a row and the check passes.
        check.setValue("corporationSql", "select cName from CO_Formula where cGUID = {cGUID}");
        DataMsgBus bus = new DataMsgBus();
        bus.send("cGUID", "f1");
        check.doSubmitAction(form, bus);
        // A key with no row fails with the code re.import2.
        bus.send("cGUID", "none");
        try {
            check.doSubmitAction(form, bus);
            fail("a missing company passed");
        } catch (CodeException e) {
            assertEquals("re.import2", e.getCode());
        }
    }

    private static String codes(List<Map> options) {
        List<Object> codes = new ArrayList<Object>();
        for (Map m : options) {
            codes.add(m.get("code"));
        }
        return codes.toString();
    }

    @Test
    public void gridValueFetcherFillsTheRowFromTheCode() {
        db.execute("insert into GL_Account (cGUID, cCode, cFullCode, iBalanceDir, iLevel) values ('a1', '1001', '1001', 1, 1)");
        GridValueFetcher fetcher = new GridValueFetcher();
        // tableName in both statements is replaced by the table named by cHsxmTName on the bus, as
        // getAcSql's result shows.
        fetcher.setValue("referSql", "select cCode, cFullCode from tableName where iLevel = 1");
        fetcher.setValue("dataSql", "select cCode, cFullCode from tableName where cCode = ?");
        DataMsgBus bus = new DataMsgBus();
        bus.send("cHsxmTName", "GL_Account");
        bus.send("code", "1001");
        bus.send("rowid", "r1");
        assertEquals("select cCode, cFullCode from GL_Account where iLevel = 1", fetcher.getAcSql(bus));
        // The refer content built for the code 1001 is a script that carries that code.
        String script = fetcher.getReferContent(new GridCommand("grid"), bus).toString();
        assertEquals(true, script.contains("1001"));
    }

    @Test
    public void createFileWritesTheBuffersThatAMountedStepMakes() throws Exception {
        // A temporary web root holding an out folder, passed to the plug-in through the
        // web.realPath system property with a trailing separator.
        java.io.File web = java.nio.file.Files.createTempDirectory("web").toFile();
        new java.io.File(web, "out").mkdir();
        System.setProperty("web.realPath", web.getPath() + java.io.File.separator);
        try {
            com.meltavan.u3.finance.re.common.CreateFilePlugin plugin = new com.meltavan.u3.finance.re.common.CreateFilePlugin();
            plugin.setValue("file", "out/sheet.txt");
            // The mounted before-step puts two byte buffers on the bus as bufList, and
            // doSubmitAction writes one file per buffer.
            plugin.mountPlugin(new com.meltavan.platform.bill.IBeforeAction() {
                public boolean doBeforeAction(DataMsgBus bus) {
                    List<Map<String, Object>> bufs = new ArrayList<Map<String, Object>>();
                    bufs.add(map("strBuf", "first".getBytes()));
                    bufs.add(map("strBuf", "second".getBytes()));
                    bus.send("bufList", bufs);
                    return true;
                }
            });
            plugin.doSubmitAction(form, new DataMsgBus());
            List bufs = (List) ((Map) form.getReturn()).get("bufList");
            // The second buffer's file gets a 1 after the base name, out/sheet1.txt. Its absPaths
            // entry is the full path on disk, and the file holds that buffer's bytes.
            assertEquals("out/sheet1.txt", ((Map) bufs.get(1)).get("path"));
            java.io.File second = new java.io.File((String) ((Map) bufs.get(1)).get("absPaths"));
            assertEquals("second", new String(java.nio.file.Files.readAllBytes(second.toPath())));
        } finally {
            // The property is JVM-wide, so it is cleared even when the test fails.
            System.clearProperty("web.realPath");
        }
    }
}
