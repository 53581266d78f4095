/*
 * Runs the summarise, match and undo cycle for input VAT invoices against a fresh database seeded
 * in setUp with four invoices and one voucher summary. Small helpers wrap each plugin with the
 * table names it needs, so tests read as a chain. makeSum groups invoice rows into
 * TX_InputSumVATInvoice and links each invoice through cSumOutVATID. The manual and auto-match
 * plugins write TX_TAXAMTMatch and mark both sides. The undo plugins reverse those steps. Results
 * are checked by comparing query output rendered as strings, so any test that matches must
 * summarise first, and unsumming is expected to succeed only for a month whose summary has no
 * match.
 */
package com.meltavan.a6.ftc.invoice;

import static com.meltavan.a6.ftc.invoice.Forms.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.ftc.invoice.plugin.InvAutoMatchPlugin;
import com.meltavan.a6.ftc.invoice.plugin.InvMatchPlugin;
import com.meltavan.a6.ftc.invoice.plugin.InvUnMatchPlugin;
import com.meltavan.a6.ftc.invoice.plugin.MakeSumPlugin;
import com.meltavan.a6.ftc.invoice.plugin.UnSumCreatePlugin;
import com.meltavan.a6.ftc.invoice.plugin.UnSumPlugin;
import com.meltavan.a6.ftc.invoice.plugin.ViewSumCreatePlugin;
import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.view.AbstractForm;

/** Input invoices summarised, matched to a voucher summary, unmatched, unsummarised. */
public class SumMatchTest {

    /**
     * One shared default service; each test still starts from its own rows because setUp reopens
     * the host database before inserting.
     */
    private final DbSvr db = DbSvr.getDefaultDbService();

    @Before
    public void setUp() {
        HostDb.openFresh();
        // GL is set to 2026-12; the seeded invoices sit in that month and November, and the
        // listing test expects exactly those two months.
        db.update("insert into CO_SysInit (cSubSysCode, iYear, iMonth) values ('GL', 2026, 12)");
        // Year 2026, check result 1, status 0 and category 1 are fixed for every seeded invoice;
        // the placeholders take GUID, month, code, supplier, supplier tax number and tax amount,
        // in that order.
        String insert = "insert into TX_InputVATInvoice (cGUID, iYear, iMonth, cCode, cSupGUID, cSupTaxNo,"
                + " iTaxAmount, iCheckResult, iStatus, iTaxInvoCat) values (?, 2026, ?, ?, ?, ?, ?, 1, 0, 1)";
        // November totals 130 + 65 = 195, all for s1; December holds 26 for s1 and 39 for s2, so a
        // by-month December summary comes to 65.
        db.update(insert, "in1", 11, "0001", "s1", "91310001A", 130);
        db.update(insert, "in2", 11, "0002", "s1", "91310001A", 65);
        db.update(insert, "in3", 12, "0003", "s1", "91310001A", 26);
        db.update(insert, "in4", 12, "0004", "s2", "91310002B", 39);
        // Voucher summary v1 is November, supplier s1, tax number 91310001A, 195, the same tax
        // number and amount as the November invoice summary, which both the manual match and the
        // NoAndAmt auto-match rely on.
        db.update("insert into TX_InputSumVATVou (cGUID, iYear, iMonth, CSumMethod, cSupTaxNo, cSupGUID, iTaxAmount,"
                + " iStatus) values ('v1', 2026, 11, 'month', '91310001A', 's1', 195, 1)");
    }

    /**
     * Rules are the grouping columns, fieldNames ends up as CSumMethod on each summary row, and
     * cItemTaxNo names the column that holds the supplier tax number.
     */
    private void makeSum(Object... rules) {
        MakeSumPlugin plugin = new MakeSumPlugin();
        plugin.setValue("detailTable", "TX_InputVATInvoice");
        plugin.setValue("sumTable", "TX_InputSumVATInvoice");
        plugin.setValue("cItemTaxNo", "cSupTaxNo");
        Forms.submit(plugin, "fieldNames", "by month", "rules", list(rules));
    }

    /**
     * Meaningful only where a month has a single summary; the tests that group by supplier call it
     * just for November, which still has one.
     */
    private String sumOf(int month) {
        return db.getStringResult("select cGUID from TX_InputSumVATInvoice where iMonth = ?", month);
    }

    /**
     * Shape of one entry in the invList and vouList lists that the match plugin reads.
     */
    private static Map<String, Object> row(String guid, Object amount) {
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("cGUID", guid);
        m.put("iTaxAmount", amount);
        return m;
    }

    /**
     * Pairs the given summary with v1, both at 195 (the November total), with iDir 1.
     */
    private void match(String sumGuid) {
        InvMatchPlugin plugin = new InvMatchPlugin();
        plugin.setValue("invTable", "TX_InputSumVATInvoice");
        plugin.setValue("vouTable", "TX_InputSumVATVou");
        plugin.setValue("iDir", "1");
        Forms.submit(plugin, "invList", list(row(sumGuid, 195)), "vouList", list(row("v1", 195)));
    }

    /**
     * Each time is a "yyyy-MM" string, the same form the listing widget uses as its code.
     */
    private void unSum(Object... times) {
        Forms.submit(new UnSumPlugin(), "sumTable", "TX_InputSumVATInvoice", "detailTable", "TX_InputVATInvoice",
                "time", list(times));
    }

    /**
     * Assertions compare whole strings, so column order and the nine-decimal scale of amounts such
     * as 195.000000000 are part of the expected result.
     */
    private String rows(String sql) {
        return db.getListResult(sql).toString();
    }

    @Test
    public void invoicesAreSummarisedByMonth() {
        makeSum("iYear", "iMonth");
        // 195 is 130 + 65 for November and 65 is 26 + 39 for December; both suppliers share a
        // summary because only year and month group.
        assertEquals("[{iMonth=11, iTaxAmount=195.000000000, CSumMethod=by month}, "
                + "{iMonth=12, iTaxAmount=65.000000000, CSumMethod=by month}]",
                rows("select iMonth, iTaxAmount, CSumMethod from TX_InputSumVATInvoice order by iMonth"));
        // in3 and in4 both point at the December summary.
        assertEquals(2, db.getNumberResult("select count(*) from TX_InputVATInvoice where cSumOutVATID = ?",
                sumOf(12)).intValue());
    }

    @Test
    public void invoicesWithASupplierAreSummarisedBySupplier() {
        makeSum("iYear", "iMonth", "cSupGUID");
        // Adding cSupGUID splits December into 26 for s1 and 39 for s2, while November stays a
        // single summary of 195.
        assertEquals("[{iMonth=11, cSupTaxNo=91310001A, iTaxAmount=195.000000000}, "
                + "{iMonth=12, cSupTaxNo=91310001A, iTaxAmount=26.000000000}, "
                + "{iMonth=12, cSupTaxNo=91310002B, iTaxAmount=39.000000000}]",
                rows("select iMonth, cSupTaxNo, iTaxAmount from TX_InputSumVATInvoice order by iMonth, cSupTaxNo"));
    }

    /** Two invoices of December without a supplier, summarised by the rules; their summaries' amounts. */
    private String summarisedWithoutSupplier(Object... rules) {
        // in5 and in6 have no supplier GUID or tax number and carry 13 and 52.
        db.update("insert into TX_InputVATInvoice (cGUID, iYear, iMonth, cCode, iTaxAmount, iCheckResult, iStatus, iTaxInvoCat)"
                + " values ('in5', 2026, 12, '0005', 13, 1, 0, 1), ('in6', 2026, 12, '0006', 52, 1, 0, 1)");
        makeSum(rules);
        return rows("select d.cGUID, s.iTaxAmount from TX_InputVATInvoice d left join TX_InputSumVATInvoice s"
                + " on s.cGUID = d.cSumOutVATID where d.cGUID in ('in5', 'in6') order by d.cGUID");
    }

    @Test
    public void invoicesWithoutASupplierTaxNumberAreLinkedToTheirSummary() {
        // Grouped by tax number, the two null tax numbers share one summary of 13 + 52 = 65.
        assertEquals("[{cGUID=in5, iTaxAmount=65.000000000}, {cGUID=in6, iTaxAmount=65.000000000}]",
                summarisedWithoutSupplier("iYear", "iMonth", "cSupTaxNo"));
    }

    @Test
    public void invoicesWithoutASupplierAreEachLinkedToTheirOwnSummary() {
        // Grouped by supplier GUID, each supplier-less invoice gets a summary of its own amount,
        // 13 and 52.
        assertEquals("[{cGUID=in5, iTaxAmount=13.000000000}, {cGUID=in6, iTaxAmount=52.000000000}]",
                summarisedWithoutSupplier("iYear", "iMonth", "cSupGUID"));
    }

    @Test
    public void voucherSummaryStopsAtTheEditionCheck() {
        // Payment voucher p1 is the row the plugin is asked to summarise into the voucher summary
        // table.
        db.update("insert into TX_PaymentVoucher (cGUID, iYear, iMonth, cSupGUID, cSupTaxNo, iTaxAmount, iStatus)"
                + " values ('p1', 2026, 11, 's1', '91310001A', 195, 0)");
        MakeSumPlugin plugin = new MakeSumPlugin();
        plugin.setValue("detailTable", "TX_PaymentVoucher");
        plugin.setValue("sumTable", "TX_InputSumVATVou");
        plugin.setValue("cItemTaxNo", "cSupTaxNo");
        try {
            Forms.submit(plugin, "fieldNames", "by month", "rules", list("iYear", "iMonth", "cSupGUID"));
            fail();
        } catch (CodeException e) {
            // The plugin throws this message key instead of writing a summary.
            assertEquals("ftcVaInvoiceException.invoiceSumException", e.getMessage());
        }
        // Only setUp's v1 remains, so the failed submit left no row behind.
        assertEquals("[{n=1}]", rows("select count(*) n from TX_InputSumVATVou"));
    }

    @Test
    public void summaryIsMatchedToTheVoucherAndUnmatched() {
        makeSum("iYear", "iMonth");
        match(sumOf(11));
        // Matching records match number 1 with the voucher summary and the invoice amount, and
        // stamps the same number on v1.
        assertEquals("[{iMatchNumber=1, cVouSumGUID=v1, iInvTaxAmount=195.000000000}]",
                rows("select iMatchNumber, cVouSumGUID, iInvTaxAmount from TX_TAXAMTMatch"));
        assertEquals("[{cGUID=v1, iMatchNumber=1}]", rows("select cGUID, iMatchNumber from TX_InputSumVATVou"));
        // Deduction 1 reaches in1 and in2, the invoices behind the November summary; December's
        // in3 is left untouched.
        assertEquals("[{cGUID=in1, iDeduction=1}, {cGUID=in2, iDeduction=1}, {cGUID=in3, iDeduction=null}]",
                rows("select cGUID, iDeduction from TX_InputVATInvoice where cGUID < 'in4' order by cGUID"));

        InvUnMatchPlugin unMatch = new InvUnMatchPlugin();
        unMatch.setValue("invTable", "TX_InputSumVATInvoice");
        unMatch.setValue("vouTable", "TX_InputSumVATVou");
        // Unmatching number 1 removes the match row and clears v1's number, and it sets the
        // invoices' deduction to -1 rather than back to null.
        Forms.submit(unMatch, "numbers", list(1));
        assertEquals("[]", rows("select * from TX_TAXAMTMatch"));
        assertEquals("[{iMatchNumber=null}]", rows("select iMatchNumber from TX_InputSumVATVou"));
        assertEquals("[{iDeduction=-1}]", rows("select iDeduction from TX_InputVATInvoice where cGUID = 'in1'"));
    }

    @Test
    public void autoMatchPairsEqualTaxNumberAndAmount() {
        // Grouping by tax number gives the November summary tax number 91310001A and 195, equal to
        // v1 on both counts.
        makeSum("iYear", "iMonth", "cSupTaxNo");
        InvAutoMatchPlugin plugin = new InvAutoMatchPlugin();
        plugin.setValue("invTable", "TX_InputSumVATInvoice");
        plugin.setValue("vouTable", "TX_InputSumVATVou");
        plugin.setValue("iDir", "1");
        plugin.setValue("cItemTaxNo", "cSupTaxNo");
        // NoAndAmt pairs summaries equal in tax number and amount within the given year and month.
        Forms.submit(plugin, "method", "NoAndAmt", "iYear", 2026, "iMonth", 11);
        assertEquals("[{cInvSumGUID=" + sumOf(11) + ", cVouSumGUID=v1}]",
                rows("select cInvSumGUID, cVouSumGUID from TX_TAXAMTMatch"));
    }

    @Test
    public void autoMatchByAmountPairsEqualAmounts() {
        makeSum("iYear", "iMonth");
        // v2 equals December's 65 and v3 misses by one; neither has a tax number, and the month
        // filter leaves out v1, which is in November.
        db.update("insert into TX_InputSumVATVou (cGUID, iYear, iMonth, iTaxAmount) values ('v2', 2026, 12, 65), ('v3', 2026, 12, 64)");
        InvAutoMatchPlugin plugin = new InvAutoMatchPlugin();
        plugin.setValue("invTable", "TX_InputSumVATInvoice");
        plugin.setValue("vouTable", "TX_InputSumVATVou");
        plugin.setValue("iDir", "1");
        plugin.setValue("cItemTaxNo", "cSupTaxNo");
        // "amt" compares amounts only, so v2 is paired and v3 is not.
        Forms.submit(plugin, "method", "amt", "iYear", 2026, "iMonth", 12);
        assertEquals("[{cInvSumGUID=" + sumOf(12) + ", cVouSumGUID=v2}]",
                rows("select cInvSumGUID, cVouSumGUID from TX_TAXAMTMatch"));
    }

    @Test
    public void summaryIsUndoneUnlessMatched() {
        makeSum("iYear", "iMonth");
        // November is matched and December is not.
        match(sumOf(11));
        try {
            unSum("2026-11");
            fail();
        } catch (CodeException e) {
            // Undoing a matched month fails with this key.
            assertEquals("ftcVaInvoiceException.invoiceHasCompareException", e.getMessage());
        }
        // December has no match, so its summary goes and in3 and in4 lose their link, while
        // November and in1, in2 remain.
        unSum("2026-12");
        assertEquals("[{iMonth=11}]", rows("select iMonth from TX_InputSumVATInvoice"));
        assertEquals("[{cGUID=in1}, {cGUID=in2}]",
                rows("select cGUID from TX_InputVATInvoice where cSumOutVATID is not null order by cGUID"));
    }

    @Test
    public void summariesAreListedAndShown() {
        makeSum("iYear", "iMonth");
        AbstractForm form = Forms.create(new UnSumCreatePlugin(), "sumTable", "TX_InputSumVATInvoice");
        // Each listed month has the code "yyyy-MM" and a name built from the code, a dash pair and
        // the summary method.
        assertEquals("[{iYear=2026, iMonth=11, code=2026-11, name=2026-11——by month}, "
                + "{iYear=2026, iMonth=12, code=2026-12, name=2026-12——by month}]",
                form.getWidgetData().get("time").toString());
        form = new AbstractForm("form");
        com.meltavan.platform.view.DataMsgBus bus = Forms.bus(form, "sumTable", "TX_InputSumVATInvoice", "time", "2026-12");
        // With time 2026-12, the view plugin puts a grid on the bus whose first row is December's
        // 65 summary.
        new ViewSumCreatePlugin().onFormCreate(form, bus);
        assertEquals(65.0, ((Number) ((List<Map>) bus.get("grid")).get(0).get("iTaxAmount")).doubleValue(), 0);
    }
}
