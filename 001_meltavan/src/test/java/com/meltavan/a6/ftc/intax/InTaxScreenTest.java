/*
 * Exercises the tax screens' plug-ins and the ACCT service on a fresh database from
 * InTaxRows.open. CellReportPlugin loads a template buffer by report type and name,
 * ComboxUpdatePlugin, GetYearPlugin and ReportNameGetter build drop-down options, and
 * AcctFormulaServic totals an account for a year. Each plug-in receives its SQL or SQL id through
 * setValue before doSubmitAction or getOptions runs. Results are read back from the AbstractForm's
 * return or widget data, or from the option lists returned.
 */
package com.meltavan.a6.ftc.intax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.ftc.intax.report.plugin.CellReportPlugin;
import com.meltavan.a6.ftc.intax.report.plugin.ComboxUpdatePlugin;
import com.meltavan.a6.ftc.intax.report.plugin.GetYearPlugin;
import com.meltavan.a6.ftc.intax.report.plugin.ReportNameGetter;
import com.meltavan.a6.ftc.intax.report.service.AcctFormulaServic;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

/** The tax screens' template, drop-downs and ACCT service. */
public class InTaxScreenTest {

    private DbSvr db;

    private AbstractForm form;

    @Before
    public void setUp() throws Exception {
        db = InTaxRows.open();
        // A new form per test keeps one test's return value and widget data out of the next.
        form = new AbstractForm("intax");
    }

    /**
     * Reads the arguments as key, value pairs. An odd count throws ArrayIndexOutOfBoundsException
     * on the missing value.
     */
    private static DataMsgBus bus(String... kv) {
        DataMsgBus bus = new DataMsgBus();
        for (int i = 0; i < kv.length; i += 2) {
            bus.send(kv[i], kv[i + 1]);
        }
        return bus;
    }

    @Test
    public void templateOfAStatementOrATaxReport() {
        CellReportPlugin plugin = new CellReportPlugin();
        // The plug-in is given a SQL id, not SQL text.
        plugin.setValue("trandecode", "inTaxFormula.getfinCodeSql");
        plugin.doSubmitAction(form, bus("reportType", "FIN", "reportName", "利润表"));
        // The form's return is a map, and the template buffer sits under cRptBuf.
        assertEquals("lr-buf", ((Map) form.getReturn()).get("cRptBuf"));
        plugin.doSubmitAction(form, bus("reportType", "TAX", "reportName", "企业所得税年度申报表"));
        assertEquals("tap-buf", ((Map) form.getReturn()).get("cRptBuf"));
        try {
            // A report name with no template raises BusinessException rather than returning an
            // empty buffer.
            plugin.doSubmitAction(form, bus("reportType", "FIN", "reportName", "现金流量表"));
            fail("a missing template was loaded");
        } catch (BusinessException e) {
            assertEquals("报表模板未设置！", e.getMessage());
        }
    }

    @Test
    public void dropDowns() {
        ComboxUpdatePlugin combox = new ComboxUpdatePlugin();
        // The {trade} placeholder takes the bus value "trade", here tr1.
        combox.setValue("sql", "select cGUID, cName from CO_TRADEDETAIL where cTradeGUID = {trade}");
        combox.setValue("obj", "detail");
        combox.doSubmitAction(form, bus("trade", "tr1"));
        assertEquals("软件", ((Map) ((List) form.getWidgetData().get("detail")).get(0)).get("cName"));

        GetYearPlugin years = new GetYearPlugin();
        years.setValue("sql", "select iInitYear, iYear from CO_SYSINIT where cSubSysCode = 'gl'");
        List<Map> options = years.getOptions(bus());
        // With CO_SYSINIT rows, the options run downward from 2024 at index 0 to 2022 at index 2.
        assertEquals(3, options.size());
        assertEquals(2024, options.get(0).get("code"));
        assertEquals(2022, options.get(2).get("code"));
        // With no CO_SYSINIT rows, six options are built and the last is the current calendar year
        // minus five, so this expectation follows the clock.
        db.execute("delete from CO_SYSINIT");
        options = years.getOptions(bus());
        assertEquals(6, options.size());
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 5, options.get(5).get("code"));

        ReportNameGetter names = new ReportNameGetter();
        names.setValue("finaceNameSqlId", "inTaxFormula.finReportNames");
        names.setValue("taxNameSqlId", "inTaxFormula.taxReportNames");
        // reportType chooses which of the two SQL ids runs, and each returns two options with the
        // name at index 1.
        options = names.getOptions(bus("reportType", "FIN"));
        assertEquals(2, options.size());
        assertEquals("利润表", options.get(1).get("cReportName"));
        assertEquals("企业所得税年度申报表", names.getOptions(bus("reportType", "TAX")).get(1).get("cReportName"));
    }

    @Test
    public void acctOfTheWholeYear() {
        // The service takes the account, a style code and the year from plain map keys, and
        // returns a BigDecimal that is compared by value.
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("acount", "6001");
        m.put("style", "DLFS");
        m.put("iRptYear", "2024");
        assertEquals(0, new BigDecimal("880").compareTo((BigDecimal) new AcctFormulaServic().getResult(m)));
    }
}
