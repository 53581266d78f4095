/*
 * Checks filing XML, filing configuration and the generic SQL plug-ins on the income-tax rows of
 * InTaxRows.open. setUp copies src/main/resources into a temporary folder and points the
 * web.realPath property at it, so XML templates are read from there and exports are written there.
 * The filing tests build XML from a form submit and from an XML request to the reportServiceBean.
 * The configuration tests save and update TX_NssbConfig, and the last test runs grid, list, delete
 * and util plug-ins with inline SQL against TX_HISTORYCELL.
 */
package com.meltavan.a6.nssb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.ftc.intax.InTaxRows;
import com.meltavan.a6.utils.A6RepDataGetter;
import com.meltavan.a6.utils.DeleteDataBySql;
import com.meltavan.a6.utils.GetDataBySql;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.u3.finance.UtilPlugin;
import com.meltavan.u3.finance.re.common.GetListPlugin;

/** Filing XML, filing configuration, the generic SQL plug-ins. */
public class FilingTest {

    private DbSvr db;

    private AbstractForm form;

    private File web;

    @Before
    public void setUp() throws Exception {
        db = InTaxRows.open();
        form = new AbstractForm("nssb");
        web = Files.createTempDirectory("web").toFile();
        final Path from = Paths.get("src/main/resources");
        // Files.walk lists parents before children, so each directory exists before its files are
        // copied in. try-with-resources closes the stream.
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                // Each source path is made relative to src/main/resources and resolved under the
                // temporary folder, keeping the tree layout.
                Path to = web.toPath().resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        System.setProperty("web.realPath", web.getPath() + File.separator);
    }

    @After
    public void tearDown() {
        // Clearing the property keeps later tests from reading the temporary root.
        System.clearProperty("web.realPath");
    }

    private static DataMsgBus bus(String... kv) {
        DataMsgBus bus = new DataMsgBus();
        for (int i = 0; i < kv.length; i += 2) {
            bus.send(kv[i], kv[i + 1]);
        }
        return bus;
    }

    @Test
    public void filingXmlOfTheYearlyReturnFromTheForm() throws Exception {
        new CommonNssbplugin().doSubmitAction(form, bus("reportType", "IN", "year", "2024", "reportName", "企业所得税年度申报表",
                "fileName", "nssb/sds_nd.xml", "startMonth", "1"));
        String xml = (String) form.getReturn();
        // Amounts are written with two decimals.
        assertTrue(xml, xml.contains("<MXXX><YYSR>42.00</YYSR><YYCB>1234.57</YYCB><LRZE>0.00</LRZE></MXXX>"));
        File export = new File(web, "export\\企业所得税年度申报表_IN_1.xml");
        // The written export must equal the returned XML once the whitespace before tabs, and
        // every carriage return and line feed, is removed.
        assertEquals(xml, new String(Files.readAllBytes(export.toPath()), "UTF-8").replaceAll("\\s*\\t|\\r|\\n", ""));
    }

    @Test
    public void filingXmlOfTheMonthsFromARequest() {
        A6RepDataGetter service = (A6RepDataGetter) Context.getBean("reportServiceBean");
        // The request gives the report type, name, year and month range as XML elements.
        String xml = service.getReportData("<NSSB><REPORTTYPE>VAT</REPORTTYPE><REPORTNAME>增值税纳税申报表-一般纳税人</REPORTNAME>"
                + "<YEAR>2024</YEAR><STARTMONTH>3</STARTMONTH><ENDMONTH>3</ENDMONTH></NSSB>");
        assertTrue(xml, xml.contains("<XSE>800.00</XSE><XXSE>0.00</XXSE>"));
        // A file name climbing out of the web root is refused with the same message as a missing
        // template.
        NssbParam escape = new NssbParam(bus("reportType", "IN", "year", "2024", "reportName", "x", "fileName", "../sds.xml"));
        try {
            service.getReportData(escape, web.getPath() + File.separator);
            fail("a template outside the web root was read");
        } catch (BusinessException e) {
            assertEquals("请预置xml报表模板!", e.getMessage());
        }
    }

    @Test
    public void filingConfigurationSavedOnceAndUpdated() {
        SaveReportConfigPlugin save = new SaveReportConfigPlugin();
        save.setValue("saveConfigSQL", "insert into TX_NssbConfig (cGUID, cFileName, cWindowName, cReportName) values ({cGUID}, {cFileName}, {cWindowName}, {cReportName})");
        save.setValue("checkConfigSQL", "select cGUID from TX_NssbConfig where cFileName = {cFileName} or cWindowName = {cWindowName} or cReportName = {cReportName}");
        DataMsgBus bus = bus("cFileName", "nssb/sds_nd.xml", "cWindowName", "sds", "cReportName", "企业所得税年度申报表");
        save.doSubmitAction(form, bus);
        assertEquals(1, form.getReturn());
        try {
            // The check SQL joins its conditions with or, so reusing only the window name is
            // refused.
            save.doSubmitAction(form, bus("cFileName", "other.xml", "cWindowName", "sds", "cReportName", "other"));
            fail("a window named twice");
        } catch (BusinessException e) {
            assertEquals("文件,窗口名称及报表名不能重复!", e.getMessage());
        }
        UpdateConfigPlugin update = new UpdateConfigPlugin();
        update.setValue("sql", "update TX_NssbConfig set cWindowName = {cWindowName} where cGUID = {cGUID}");
        update.doSubmitAction(form, bus("cGUID", bus.getString("cGUID"), "cWindowName", "sds2"));
        assertEquals(1, form.getReturn());
        // An unknown cGUID updates nothing, and the return is 0.
        update.doSubmitAction(form, bus("cGUID", "none", "cWindowName", "x"));
        assertEquals(0, form.getReturn());
        assertEquals("sds2", db.getStringResult("select cWindowName from TX_NssbConfig"));
    }

    @Test
    public void genericSqlPlugins() {
        GetDataBySql grid = new GetDataBySql();
        grid.setValue("sql", "select cCellId, cData from TX_HISTORYCELL where cReportGUID = {cGUID} order by cCellId");
        // The rows go to the widget values under "grid": three for report x1.
        grid.doSubmitAction(form, bus("cGUID", "x1"));
        assertEquals(3, ((List) form.getWidgetValues().get("grid")).size());
        GetListPlugin list = new GetListPlugin();
        list.setValue("sql", "select cData from TX_HISTORYCELL where cGUID = {cGUID}");
        // The list plug-in puts its rows in the form's return, not in widget data.
        list.doSubmitAction(form, bus("cGUID", "xc4"));
        assertEquals("800", ((Map) ((List) form.getReturn()).get(0)).get("cData"));
        DeleteDataBySql delete = new DeleteDataBySql();
        delete.setValue("sql", "delete from TX_HISTORYCELL where cReportGUID = {cGUID}");
        // Deleting report x1's cells leaves only cell xc4.
        delete.doSubmitAction(form, bus("cGUID", "x1"));
        assertEquals("1", db.getStringResult("select count(*) from TX_HISTORYCELL"));
        UtilPlugin util = new UtilPlugin();
        util.setValue("sql", "update TX_HISTORYCELL set cData = {cData} where cGUID = 'xc4'");
        // A successful update makes UtilPlugin return "success".
        util.doSubmitAction(form, bus("cData", "900"));
        assertEquals("success", form.getReturn());
        assertEquals("900", db.getStringResult("select cData from TX_HISTORYCELL"));
        // With sqlid set, the same plug-in returns "fail" for this input.
        util.setValue("sqlid", "formulaType.createFormulaType");
        util.doSubmitAction(form, bus("cData", "1"));
        assertEquals("fail", form.getReturn());
    }
}
