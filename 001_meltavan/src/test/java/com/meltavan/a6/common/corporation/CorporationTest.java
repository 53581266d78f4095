/*
 * Tests the company's yearly inspection plugins against a freshly opened host database that holds
 * one company row. Each test fills a DataMsgBus and passes it, together with the shared form, to a
 * plugin or getter. It then checks the form's widget values and messages, the rows of
 * CO_CorporationEXCInfo, or files under a temporary web root that the web.realPath system property
 * names. setUp runs before every test, so the database and the directory start empty of earlier
 * results, and tearDown clears the property so no later test sees a deleted directory.
 */
package com.meltavan.a6.common.corporation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

import jxl.Workbook;

/** The company's yearly inspection form. */
public class CorporationTest {

    private DbSvr db;

    private AbstractForm form;

    private File web;

    @Before
    public void setUp() throws Exception {
        HostDb.openFresh();
        db = DbSvr.getDefaultDbService();
        form = new AbstractForm("corporation");
        // The company that the load, export and report name tests read; the report name test
        // expects only templates whose cGUID starts with this cTradeFinCode, 07.
        db.execute("insert into CO_CorporationInfo (cGUID, cAccName, cTradeFinCode) values ('corp', 'Demo Ltd', '07')");
        // createTempFile only reserves a unique name; deleting that file and calling mkdirs turns
        // the name into an empty directory used as the web root.
        web = File.createTempFile("web", "");
        web.delete();
        web.mkdirs();
    }

    @After
    public void tearDown() {
        System.clearProperty("web.realPath");
    }

    /**
     * ischange is a parameter because the save test expects "0" to keep an existing year's row and
     * "1" to replace it.
     */
    private DataMsgBus year2023(String ischange) {
        DataMsgBus bus = new DataMsgBus();
        bus.send("date", "2023");
        bus.send("ischange", ischange);
        bus.send("iAssetAMT", "1500");
        bus.send("iCounpeople", "12");
        bus.send("iEnterprise", "stop");
        bus.send("iAudit", "no");
        bus.send("iOffice", "yes");
        return bus;
    }

    @Test
    public void loadGivesTheYearsCodesAsOptions() {
        new SavePlugin().doSubmitAction(form, year2023("0"));
        OnFormPlugin load = new OnFormPlugin();
        load.setValue("sql", "select * from CO_CorporationEXCInfo where iYear = {iYear}");
        DataMsgBus bus = new DataMsgBus();
        bus.send("date", "2023");
        load.doSubmitAction(form, bus);
        Map<String, Object> w = form.getWidgetValues();
        assertEquals("Demo Ltd", w.get("cAccName"));
        assertEquals(0, new BigDecimal("1500").compareTo((BigDecimal) w.get("iAssetAMT")));
        assertEquals("stop", w.get("iEnterprise"));
        assertEquals("no", w.get("iAudit"));
        // iBackup is never sent on the bus, yet the load is expected to show "nothing" for it.
        assertEquals("nothing", w.get("iBackup"));
        assertEquals("yes", w.get("iOffice"));
        // 2022 has no saved row, so with changeYear set the load is expected to clear the amount,
        // put iEnterprise back to "open" and report that the year has no data.
        bus.send("date", "2022");
        bus.send("changeYear", "true");
        load.doSubmitAction(form, bus);
        assertNull(form.getWidgetValues().get("iAssetAMT"));
        assertEquals("open", form.getWidgetValues().get("iEnterprise"));
        assertTrue(form.getMessages().contains("该年度没有数据"));
    }

    @Test
    public void saveKeepsOrReplacesTheYearsRow() {
        new SavePlugin().doSubmitAction(form, year2023("0"));
        DataMsgBus again = year2023("0");
        again.send("iAssetAMT", "9");
        new SavePlugin().doSubmitAction(form, again);
        // The second save sent 9 with ischange "0", and the stored amount is expected to stay
        // 1500.
        assertEquals("1500", db.getStringResult("select convert(int, iAssetAMT) from CO_CorporationEXCInfo where iYear = 2023"));
        again.send("ischange", "1");
        new SavePlugin().doSubmitAction(form, again);
        // After the save with ischange "1" there is still one row, now holding 9.
        List<Map> rows = db.getListResult("select iAssetAMT, iEnterprise, iAudit, iOffice from CO_CorporationEXCInfo");
        assertEquals(1, rows.size());
        assertEquals(0, new BigDecimal("9").compareTo((BigDecimal) rows.get(0).get("iAssetAMT")));
        // The texts are expected to be stored as numbers: "stop" as 3, "no" as 2 and "yes" as 1.
        assertEquals(3, ((Number) rows.get(0).get("iEnterprise")).intValue());
        assertEquals(2, ((Number) rows.get(0).get("iAudit")).intValue());
        assertEquals(1, ((Number) rows.get(0).get("iOffice")).intValue());
        // After the replacing save, the form's ischange is expected to be back at "0".
        assertEquals("0", form.getWidgetValues().get("ischange"));
        assertEquals("修改成功！", form.getMessages().get(form.getMessages().size() - 1));
    }

    @Test
    public void exportWritesTheSheetAndDeleteRemovesIt() throws Exception {
        System.setProperty("web.realPath", web.getPath());
        DataMsgBus bus = year2023("0");
        bus.send("cAccName", "Demo Ltd");
        new ExportPlugin().doSubmitAction(form, bus);
        // The file is named after the year sent on the bus, here 2023.
        File xls = new File(web, "2023年度工商年检.xls");
        assertTrue(xls.exists());
        Workbook book = Workbook.getWorkbook(xls);
        assertEquals(26, book.getSheet(0).getColumns());
        // Row 0 is left to the headings; the company's data starts on row 1 with its name.
        assertEquals("Demo Ltd", book.getSheet(0).getCell(0, 1).getContents());
        assertEquals("停业", book.getSheet(0).getCell(19, 1).getContents());
        book.close();
        // The same bus with delete set is expected to remove the file that the first export wrote.
        bus.send("delete", "true");
        new ExportPlugin().doSubmitAction(form, bus);
        assertFalse(xls.exists());
    }

    @Test
    public void downloadSendsOnlyFilesOfTheWebRoot() throws Exception {
        System.setProperty("web.realPath", web.getPath());
        File inside = new File(web, "a.xls");
        inside.createNewFile();
        DataMsgBus bus = new DataMsgBus();
        bus.send("filePath", inside.getPath());
        new DownLoadPlugin().onFormCreate(form, bus);
        assertEquals(inside, bus.get("download"));
        // The system temp directory holds the web root but is not inside it, so this file must not
        // be offered for download.
        File outside = File.createTempFile("outside", ".xls");
        bus = new DataMsgBus();
        bus.send("filePath", outside.getPath());
        new DownLoadPlugin().onFormCreate(form, bus);
        assertNull(bus.get("download"));
        outside.delete();
    }

    @Test
    public void formulaValueInTenThousands() {
        // With three currency decimals, 1234567 in ten thousands is 123.4567, which rounds to the
        // expected 123.457.
        db.execute("insert into PT_CSGL (code, realvalue) values ('GL_Param_CurrDecLen', '3')");
        DataMsgBus bus = new DataMsgBus();
        bus.send("unit", "COMSQL(select 1234567)");
        bus.send("date", "2024-03-31");
        new CalculateFormulaPlugin().doSubmitAction(form, bus);
        assertEquals(new BigDecimal("123.457"), form.getReturn());
    }

    @Test
    public void reportNamesOfTheCompanysSystem() {
        db.execute("insert into RE_PUBTEMPLATE (cGUID, cReportName, iType) values ('07.00', 'Balance sheet', 0),"
                + " ('07.01', 'Income statement', 1), ('00.00', 'Old balance sheet', 0)");
        ReportNameGetter getter = new ReportNameGetter();
        getter.setValue("tradeCode", "co_nssb.tradeCode");
        getter.setValue("reportName", "select cReportName from RE_PUBTEMPLATE where cGUID like {reportType} + '%' order by cGUID");
        DataMsgBus bus = new DataMsgBus();
        // With trade code 07, ".0" is expected to match 07.00 and 07.01 but not 00.00; ordering by
        // cGUID puts the income statement second.
        bus.send("reportType", ".0");
        List<Map> options = getter.getOptions(bus);
        assertEquals(2, options.size());
        assertEquals("Income statement", options.get(1).get("cReportName"));
        // A blank accounting system code is expected to raise a BusinessException rather than
        // return no options.
        db.execute("update CO_CorporationInfo set cTradeFinCode = ''");
        try {
            getter.getOptions(bus);
            fail("options without an accounting system");
        } catch (BusinessException e) {
            assertEquals("请设置会计制度!", e.getMessage());
        }
    }
}
