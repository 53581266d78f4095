/*
 * Tests the cash-flow batch-add filter form that FilterCreatePlugin builds from the periods in
 * periods.sql, and the month refresh that RefreshMonthPlugin performs. create applies plugin
 * settings as name/value pairs, marks the bus as the create stage, and runs onFormCreate on a new
 * form. codes reads the code of each option in a widget's option list. The assertions cover the
 * year and month lists, the chosen values, the dates, and the title event.
 */
package com.meltavan.a6.finance.gl.voucher.cashflowbatchadd.plugin;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.meltavan.a6.finance.gl.Gl;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

/** The cash-flow batch-add filter form (periods, dates, item grid) and its month refresh. */
public class FilterFormTest {

    /**
     * settings holds name/value pairs, so it must have an even length; an odd length fails on the
     * missing value.
     */
    private static AbstractForm create(String formId, String[] settings, String... bus) {
        FilterCreatePlugin plugin = new FilterCreatePlugin();
        for (int i = 0; i < settings.length; i += 2) {
            plugin.setValue(settings[i], settings[i + 1]);
        }
        AbstractForm form = new AbstractForm(formId);
        DataMsgBus data = Gl.bus(bus);
        // The create-stage flag is set before onFormCreate, so the plugin sees the call as an
        // initial build rather than a later submit.
        data.setCreateStage(true);
        plugin.onFormCreate(form, data);
        return form;
    }

    private static List<Object> codes(Object options) {
        List<Object> codes = new ArrayList<Object>();
        // Options are maps whose code key holds the year or month value; the cast assumes the
        // widget data is such a list.
        for (Map m : (List<Map>) options) {
            codes.add(m.get("code"));
        }
        return codes;
    }

    @Test
    public void formOpensOnTheCurrentPeriodWithItsYearsMonthsAndDates() {
        Gl.open("periods.sql");
        AbstractForm form = create("form", new String[] { "getMonthFromYearSqlid", "finance_gl_acctbook_period.select_month",
                "getCurDateSqlid", "x", "fromTile", "Batch" });
        Map<String, Object> w = form.getWidgetValues();
        // periods.sql holds periods for 2025 to 2027, and each year becomes a year option.
        assertEquals("[2025, 2026, 2027]", codes(form.getWidgetData().get("sYear")).toString());
        assertEquals(12, codes(form.getWidgetData().get("eMonth")).size());
        // With no years or months on the bus, all four selectors open on the current period,
        // 2026/11.
        assertEquals("2026 2026 11 11", w.get("sYear") + " " + w.get("eYear") + " " + w.get("sMonth") + " " + w.get("eMonth"));
        // Start and end dates span that month, 2026-11-01 to 2026-11-30, and iInitDate is the
        // start of the first period, 2025-10-01.
        assertEquals("2026-11-01 2026-11-30 2025-10-01", w.get("startDate") + " " + w.get("endDate") + " " + w.get("iInitDate"));
        // The fromTile setting reaches the page as a title event.
        assertEquals("[title Batch]", form.getEvents().toString());
    }

    @Test
    public void yearsGivenOnTheBusKeepTheirMonthsAndTheInitYearStartsAtTheInitMonth() {
        Gl.open("periods.sql");
        AbstractForm form = create("form", new String[] { "getMonthFromYearSqlid", "finance_gl_acctbook_period.select_month" },
                "sYear", "2025", "eYear", "2027", "sMonth", "11", "eMonth", "2");
        // Year 2025 is the initial year, so its month list starts at the initial month 10.
        assertEquals("[10, 11, 12]", codes(form.getWidgetData().get("sMonth")).toString());
        // The end year 2027 only has months 1 and 2 in periods.sql.
        assertEquals("[1, 2]", codes(form.getWidgetData().get("eMonth")).toString());
        assertEquals("11 2", form.getWidgetValues().get("sMonth") + " " + form.getWidgetValues().get("eMonth"));

        // Under the zzfilter form id, sMonth starts at 1 rather than at the current month.
        form = create("finance_gl_acctbook_zzfilter", new String[] { "getMonthFromYearSqlid", "finance_gl_acctbook_period.select_month" });
        assertEquals("1", form.getWidgetValues().get("sMonth"));
    }

    @Test
    public void itemGridStaysEmptyWithoutALicensedEditionAndSysInitDateSetsTheBounds() {
        Gl.open("periods.sql");
        AbstractForm form = create("form", new String[] { "getItemsSqlid", "finance_gl_voucher_cashflowbatchadd.getItems",
                "control", "true", "getSysInitDate", "true" }, "formTitle", "Filter");
        // With control on but no licensed edition, the item grid value is an empty list, not null.
        assertEquals(new ArrayList<Object>(), form.getWidgetValues().get("hsxm"));
        // getSysInitDate fills iInitDate with the system start date and curEndDate with the end of
        // the current period.
        assertEquals("2025-10-01 2026-11-30", form.getWidgetValues().get("iInitDate") + " " + form.getWidgetValues().get("curEndDate"));
        // When no fromTile setting is given, the title comes from formTitle on the bus.
        assertEquals("[title Filter]", form.getEvents().toString());
    }

    @Test
    public void refreshRebuildsTheMonthsOfTheChosenYear() {
        Gl.open("periods.sql");
        // A refresh that sends only sYear rebuilds the start months for that year; 2025 again
        // starts at the initial month.
        AbstractForm form = Gl.submit(new RefreshMonthPlugin(), "sYear", "2025", "eYear", "2027");
        assertEquals("[10, 11, 12]", codes(form.getWidgetData().get("sMonth")).toString());
        // Sending only eYear rebuilds just the end-month list.
        form = Gl.submit(new RefreshMonthPlugin(), "eYear", "2027");
        assertEquals("[1, 2]", codes(form.getWidgetData().get("eMonth")).toString());
    }
}
