/*
 * Tests the plugins behind the voucher cash-flow screen, each run through Gl.submit against
 * vouchers.sql plus optional cash-flow or direction rows. QueryVouLinePlugin fills grid ga with
 * voucher lines for a date or period filter, narrowed by account, assist values and flags.
 * GetVouCFsPlugin, QueryVlCFPlugin, InitGbPlugin and DynamComColPlugin load a voucher's or a
 * line's cash flow, its opposite lines and the drop-down options, and SaveCFPlugin writes a
 * voucher's cash flow. DynamComColPlugin keeps the line from its submit for later getOptions
 * calls, so the submit must come first.
 */
package com.meltavan.a6.finance.gl.cashflowoppacct.plugin;

import static com.meltavan.a6.finance.gl.Gl.rows;
import static com.meltavan.a6.finance.gl.Gl.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

import com.meltavan.a6.finance.gl.Gl;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.basicWidget.grid.Column;
import com.meltavan.platform.view.basicWidget.grid.Grid;

/** The voucher cash-flow assignment screen. */
public class VouCashflowTest {

    /**
     * Collects the distinct voucher guids of grid ga; the LinkedHashSet keeps the order in which
     * they are first seen.
     */
    private static Set<Object> vouchers(AbstractForm form) {
        Set<Object> ids = new LinkedHashSet<Object>();
        for (Map line : (List<Map>) form.getWidgetValues().get("ga")) {
            ids.add(line.get("cvouguid"));
        }
        return ids;
    }

    @Test
    public void findsTheVoucherLinesOfTheFilter() {
        Gl.open("vouchers.sql", "vouchers-cf1001.sql");
        AbstractForm form = submit(new QueryVouLinePlugin(), "radio1", "byDate", "startDate", "2026-11-01", "endDate", "2026-11-30");
        assertEquals("[1001, 1002, 1003]", vouchers(form).toString());
        // This is the third line returned; its date comes back as a string and its debit shows two
        // decimals.
        Map first = ((List<Map>) form.getWidgetValues().get("ga")).get(2);
        assertEquals("2026-11-20", first.get("dvoudate"));
        assertEquals("150.00", first.get("idebitamt").toString());
        // The fifth line carries its assist text in assistCon.
        assertEquals("【客户：Acme】", ((List<Map>) form.getWidgetValues().get("ga")).get(4).get("assistCon"));

        form = submit(new QueryVouLinePlugin(), "radio1", "byPeriod", "sYear", "2026", "sMonth", "11", "eYear", "2026",
                "eMonth", "12", "include", "0", "cfsetted", "0", "cAcctCode", "6001");
        // The result order is not asserted here, so the guids are sorted before comparing.
        assertEquals("[1002, 1004]", new ArrayList<Object>(new java.util.TreeSet<Object>(vouchers(form))).toString());

        form = submit(new QueryVouLinePlugin(), "radio1", "byPeriod", "sYear", "2026", "sMonth", "11", "eYear", "2026",
                "eMonth", "12", "cAcctCode", "112201",
                "hsxm", "[{\"cHsxmFName\":\"cCustGUID\",\"cHsxmCode\":\"C01\",\"cHsxmTName\":\"CM_Customer\"}]");
        assertEquals("[1002]", vouchers(form).toString());
    }

    @Test
    public void assistFilterWithAnUnknownCodeKeepsNoVoucher() {
        Gl.open("vouchers.sql");
        AbstractForm form = submit(new QueryVouLinePlugin(), "radio1", "byPeriod", "sYear", "2026", "sMonth", "11", "eYear", "2026",
                "eMonth", "12", "cAcctCode", "112201",
                "hsxm", "[{\"cHsxmFName\":\"cCustGUID\",\"cHsxmCode\":\"C99\",\"cHsxmTName\":\"CM_Customer\"}]");
        // A filter that matches nothing leaves ga unset rather than an empty list.
        assertNull(form.getWidgetValues().get("ga"));
    }

    @Test
    public void loadsAVoucherAndALineWithTheirCashFlow() {
        Gl.open("vouchers.sql");
        // The automatic allocation runs first so that voucher 1002 has cash flow to load.
        submit(new AutoAddCFPlugin(), "ids", "1002");

        Map ret = (Map) submit(new GetVouCFsPlugin(), "vid", "1002").getReturn();
        // vouCFs is keyed by "a" plus the line guid, and each entry's vlcf_temp lists that line's
        // cash-flow rows.
        List<Map> cfs = (List<Map>) ((Map) ((Map) ret.get("vouCFs")).get("a2021")).get("vlcf_temp");
        assertEquals(2, cfs.size());
        for (Map cf : cfs) {
            // Each row carries the item guid twice, under cCashItemGUID and under ccashflowitem.
            assertEquals(cf.get("cCashItemGUID"), cf.get("ccashflowitem"));
        }
        assertEquals(3, ((Map) ret.get("vls")).size());

        ret = (Map) submit(new QueryVlCFPlugin(), "clguid", "2021").getReturn();
        // These are the opposite lines of 2021 with amount, account, account name and row number
        // irows.
        assertEquals("[{vlid=2022, amt=100.000000000, acct=a6001, acctname=Sales, irows=2}, "
                + "{vlid=2023, amt=50.000000000, acct=a112201, acctname=Receivables-North, irows=3}]",
                sorted((List<Map>) ret.get("oppVls")));
        assertEquals(2, ((List) ret.get("cfs")).size());
    }

    /**
     * Writes each map's fields in a fixed order and sorts the strings, so neither list order nor
     * map key order affects the comparison.
     */
    private static String sorted(List<Map> opps) {
        List<String> out = new ArrayList<String>();
        for (Map m : opps) {
            out.add("{vlid=" + m.get("vlid") + ", amt=" + m.get("amt") + ", acct=" + m.get("acct") + ", acctname="
                    + m.get("acctname") + ", irows=" + m.get("irows") + "}");
        }
        java.util.Collections.sort(out);
        return out.toString();
    }

    @Test
    public void gridOfALineGetsItsOptionsAndCashFlowRows() {
        Gl.open("vouchers.sql", "vouchers-cf1001.sql");
        AbstractForm form = new AbstractForm("form");
        // The grid gets the four columns that the expected rows use.
        Grid gb = new Grid();
        for (String c : new String[] { "irows", "ccashflowitem", "cashflowsubitem", "iamt" }) {
            gb.getHeader().addColumn(new Column(c, c));
        }
        form.addWidget("gb", gb);
        // Gl.bus is used instead of submit, so no form is set on the bus; the plugin gets the form
        // only as an argument.
        new InitGbPlugin().doSubmitAction(form, Gl.bus("clguid", "2011"));

        assertEquals("[update widget gb]", form.getEvents().toString());
        assertEquals("{cfs=[{ccashflowitem=cf1, cashflowsubitem=, iamt=100.000000000, irows=2012}]}",
                new java.util.TreeMap<Object, Object>((Map) form.getReturn()).toString());
    }

    @Test
    public void dropDownOffersTheOppositeLinesAndTheItemsOfTheLinesFlow() {
        Gl.open("vouchers.sql", "vouchers-dir2.sql");
        DynamComColPlugin plugin = new DynamComColPlugin();
        submit(plugin, "cvoulineguid", "2021");
        assertEquals(2, plugin.getOptions(Gl.bus("gridColName", "irows")).size());
        assertEquals("[{code=cf9, name=09-Appendix item}]", plugin.getOptions(Gl.bus("gridColName", "cashflowsubitem")).toString());
        submit(plugin, "cvoulineguid", "2032");
        // Item options show code and name joined by a dash.
        assertEquals("03-Purchases paid", plugin.getOptions(Gl.bus("gridColName", "ccashflowitem")).get(0).get("name"));
        // petty cash keeps direction code 2, read as -1: a credit on it takes inflow items
        submit(plugin, "cvoulineguid", "2062");
        assertEquals(2, plugin.getOptions(Gl.bus("gridColName", "ccashflowitem")).size());
    }

    @Test
    public void saveReplacesTheCashFlowOfTheVoucher() {
        Gl.open("vouchers.sql", "vouchers-cf1001.sql");
        submit(new SaveCFPlugin(), "vid", "1001", "datas",
                "[{\"cvouguid\":\"1001\",\"cvoulineguid\":\"2011\",\"irows\":\"1\",\"cacctguid\":\"a1001\",\"coppacctguid\":\"2-a6001\","
                        + "\"ccashitemguid\":\"cf2\",\"ccashsubitemguid\":\"cf9\",\"icashflowamt\":\"100\"}]");
        List<Map> saved = rows("select cVouLineGUID, cOppAcctGUID, cCashItemGUID, cCashSubItemGUID, iStatus, iCashflowAmt from GL_VoucherLineCashflow");
        assertEquals("[{cVouLineGUID=2011, cOppAcctGUID=2-a6001, cCashItemGUID=cf2, cCashSubItemGUID=cf9, iStatus=1, iCashflowAmt=100.000000000}]",
                saved.toString());
        // The earlier row 3011 is gone and the new row has iStatus 1: the save replaces the
        // voucher's cash flow rather than adding to it.
        assertTrue(rows("select * from GL_VoucherLineCashflow where cGUID='3011'").isEmpty());
    }
}
