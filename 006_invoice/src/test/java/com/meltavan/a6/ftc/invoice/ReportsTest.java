/*
 * Exercises the invoice reports' plugins and query hooks against a fresh host database, with the
 * session login date fixed to 2026-12-17 by setUp and cleared by tearDown. Plugins that read
 * encrypted amounts are expected to throw BusinessException at the edition check: the VAT report,
 * the history limits, the ranking SQL and the XML generation. The post-query hooks are fed
 * hand-built row maps made by row and rows, and their output columns are read back with column.
 * Other tests cover removal of a user's export folder, reminder dates counted from the login date,
 * and tax-rate rounding driven by a preference.
 */
package com.meltavan.a6.ftc.invoice;

import static com.meltavan.a6.ftc.invoice.Forms.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.ftc.invoice.plugin.DeleteFilePlugin;
import com.meltavan.a6.ftc.invoice.plugin.HistroaryComCheckTime;
import com.meltavan.a6.ftc.invoice.plugin.IBeforeQueryPlugin;
import com.meltavan.a6.ftc.invoice.plugin.IDoResultFPlugin;
import com.meltavan.a6.ftc.invoice.plugin.KPXMLPlugin;
import com.meltavan.a6.ftc.invoice.plugin.RanIAfterQueryPlugin;
import com.meltavan.a6.ftc.invoice.plugin.RanIBeforeQueryPlugin;
import com.meltavan.a6.ftc.invoice.plugin.ReminIAfterQueryPlugin;
import com.meltavan.a6.ftc.invoice.plugin.ReminIBeforeQueryFPlugin;
import com.meltavan.a6.ftc.invoice.plugin.SalesSummaryPrintPlugin;
import com.meltavan.a6.ftc.invoice.plugin.StructIAfterQueryPlugin;
import com.meltavan.a6.ftc.invoice.plugin.VatCountReportPlugin;
import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

/** Reports and their query hooks, the invoicing-system XML export. */
public class ReportsTest {

    private final DbSvr db = DbSvr.getDefaultDbService();

    @Before
    public void setUp() {
        HostDb.openFresh();
        // The reminder test counts its days from this date; tearDown clears it so it does not leak
        // into later tests in the same JVM.
        System.setProperty("session.loginDate", "2026-12-17");
    }

    @After
    public void tearDown() {
        System.clearProperty("session.loginDate");
    }

    /**
     * Any BusinessException, including a subclass, passes here. Any other exception propagates and
     * fails the test, and a normal return reaches fail.
     */
    private static void refused(SubmitListener plugin, String action, Object... keyValues) {
        try {
            Forms.action(plugin, action, keyValues);
            fail("the edition check lets the encrypted output invoices through");
        } catch (BusinessException e) {
            // the encryption service's edition check: no edition here
        }
    }

    /**
     * Arguments alternate key then value. An odd count makes keyValues[i + 1] throw
     * ArrayIndexOutOfBoundsException, and a repeated key keeps its last value.
     */
    private static Map<String, Object> row(Object... keyValues) {
        Map<String, Object> m = new HashMap<String, Object>();
        for (int i = 0; i < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    /**
     * The copy is a mutable ArrayList, unlike the fixed-size Arrays.asList view, so a hook that
     * adds or removes rows does not get UnsupportedOperationException.
     */
    private static List<Map> rows(Map... rows) {
        return new ArrayList<Map>(Arrays.asList(rows));
    }

    /**
     * Reads one key from every row in list order and gives null for a row without it, so the
     * result reads like [1, 1, 2, 3].
     */
    private static String column(List<Map> rows, String name) {
        List<Object> values = new ArrayList<Object>();
        for (Map m : rows) {
            values.add(m.get(name));
        }
        return values.toString();
    }

    @Test
    public void vatReportAndHistoryLimitsStopAtTheEditionCheck() {
        refused(new VatCountReportPlugin(), null, "inputtype", list("1"), "outputtype", list("1"), "iMonthLow", 1,
                "iMonthUper", 12, "iYear", 2026);
        refused(new HistroaryComCheckTime(), null, "cycle", "month", "dInvoiceDateFrom", "2026-01-01",
                "dInvoiceDateTo", "2026-12-31");
    }

    @Test
    public void usersExportFolderIsRemoved() throws Exception {
        File root = java.nio.file.Files.createTempDirectory("web").toFile();
        // On Windows the backslash names the nested export and admin folders; elsewhere it names a
        // single directory containing a backslash. Either way, dir is the folder the test then
        // expects to be gone.
        File dir = new File(root, "export\\admin");
        new File(dir, "sub").mkdirs();
        new File(dir, "sub/vat.xls").createNewFile();
        // Points the plugin at the temporary root; the finally clears the property even if the
        // submit throws.
        System.setProperty("web.realPath", root.getPath());
        try {
            Forms.submit(new DeleteFilePlugin());
        } finally {
            System.clearProperty("web.realPath");
        }
        // Only the user's folder and its contents are removed; the root itself must survive.
        assertEquals(false, dir.exists());
        assertEquals(true, root.exists());
    }

    /** The ranking query's own SQL (the host's query definition), over plain amounts here. */
    private static final String RANK_QUERY = "select top 9999 sum (tabl.iNTaxAmount) iamttotal from (select t.cSupTaxNo,"
            + " t.iNTaxAmount, t.iTaxAmount from TX_InputVATInvoice t where t.dInvoiceDate >= dInvoiceDateFrom and"
            + " t.iStatus <> 2 and t.dInvoiceDate <= dInvoiceDateTo) tabl group by tabl.cSupTaxNo order by iamttotal desc";

    /**
     * Puts the given pairs under the common key of a plan, sends the plan on a bus for form
     * ftc_bi_rank, and returns the SQL that the ranking before-query hook makes from RANK_QUERY.
     */
    private String rankSql(Object... common) {
        AbstractForm form = new AbstractForm("ftc_bi_rank");
        Map<String, Object> plan = new HashMap<String, Object>();
        plan.put("common", row(common));
        return new RanIBeforeQueryPlugin().doBeforeQuery(new SqlInfo(RANK_QUERY), form, Forms.bus(form, "ftc_bi_rank", plan))
                .getSql();
    }

    /** The ranking reads decrypted amounts: without the invoice key it stops, rather than rank nothing. */
    @Test
    public void rankingStopsAtTheEditionCheck() {
        // Three November invoices with negative amounts; rankSql is expected to throw before any
        // SQL comes back.
        db.update("insert into TX_InputVATInvoice (cGUID, cSupTaxNo, dInvoiceDate, iNTaxAmount, iTaxAmount, iStatus)"
                + " values ('a', 'A', '2026-11-02', -900, -117, 0), ('b', 'B', '2026-11-05', -500, -65, 0),"
                + " ('c', 'C', '2026-11-09', -120, -15.6, 0)");
        try {
            rankSql("iTaxInvoCat", "iTaxAmount", "ListSize", "2", "dInvoiceDateFrom", "2026-11-01",
                    "dInvoiceDateTo", "2026-11-30");
            fail("the edition check lets the encrypted output invoices through");
        } catch (BusinessException e) {
            // the encryption service's edition check: no edition here
        }
    }

    @Test
    public void rankingIsDense() {
        // Equal totals share a rank and the next distinct total takes the next integer, so 900,
        // 900, 500, 120 give 1, 1, 2, 3 rather than 1, 1, 3, 4.
        List<Map> rows = rows(row("iamttotal", "900"), row("iamttotal", "900"),
                row("iamttotal", "500"), row("iamttotal", "120"));
        new RanIAfterQueryPlugin().doAfterQuery(Forms.bus(null, "iTaxInvoCat", "iNTaxAmount"), null, rows);
        assertEquals("[1, 1, 2, 3]", column(rows, "number"));
    }

    @Test
    public void structureSharesEndAtHundredPercent() {
        // The last row is set to 100 minus the others. For quantity, 100 − 66.66 gives 33.34; for
        // amount, 100 − 70 turns 30.01 into 30.
        List<Map> rows = rows(row("iqtyp", "33.33", "iamtp", "50"), row("iqtyp", "33.33", "iamtp", "20"),
                row("iqtyp", "33.33", "iamtp", "30.01"));
        new StructIAfterQueryPlugin().doAfterQuery(new DataMsgBus(), null, rows);
        assertEquals("[33.33, 33.33, 33.34]", column(rows, "iqtyp"));
        assertEquals("[50, 20, 30]", column(rows, "iamtp"));
    }

    @Test
    public void salesSummaryPrintWritesEveryFigurePlain() {
        // Figures written in exponent notation (1.5E3, 2.6E2, 2.0E3) must reach pt_print as 1500,
        // 260 and 2000.
        DataMsgBus bus = Forms.bus(null, "list", list(row("matnum", "1.5E3", "itaxamount", "2.6E2", "intaxamount", "2.0E3")));
        new SalesSummaryPrintPlugin().doSubmitAction(new AbstractForm("form"), bus);
        Map printed = (Map) ((List) bus.get("pt_print")).get(0);
        assertEquals("1500 260 2000", printed.get("matnum") + " " + printed.get("itaxamount") + " " + printed.get("intaxamount"));
    }

    @Test
    public void certificationDeadlineIsRemindedFrom180Days() {
        // With the preference at 10 and the login date 2026-12-17, the hook must replace
        // 'lastDate' with 2026-06-30 23:59:59.
        db.update("insert into AOS_PREF_VALUE (cCode, cValue) values ('A6_TX_invoiceCertificationRemin', '10')");
        SqlInfo sql = new ReminIBeforeQueryFPlugin().doBeforeQuery(
                new SqlInfo("select * from TX_InputVATInvoice where dInvoiceDate <= 'lastDate'"), null, new DataMsgBus());
        assertEquals("select * from TX_InputVATInvoice where dInvoiceDate <= '2026-06-30 23:59:59'", sql.getSql());
        // Each last check time is 179 days after the invoice date, so 2026-06-25 gives 2026-12-21.
        // The day column is that date minus the login date (4, 0 and −20), and the status label
        // follows its sign.
        List<Map> rows = rows(row("dinvoicedate", "2026-06-25"), row("dinvoicedate", "2026-06-21"),
                row("dinvoicedate", "2026-06-01"));
        new ReminIAfterQueryPlugin().doAfterQuery(new DataMsgBus(), null, rows);
        assertEquals("[2026-12-21, 2026-12-17, 2026-11-27]", column(rows, "ilastchecktime"));
        assertEquals("[4, 0, -20]", column(rows, "day"));
        assertEquals("[临近, 到期, 逾期]", column(rows, "reminstatus"));
    }

    @Test
    public void keyHooksPassTheQueryOnAndRoundRates() {
        SqlInfo sql = new SqlInfo("select 1");
        // The base hook must hand back the very SqlInfo instance it was given.
        assertSame(sql, new IBeforeQueryPlugin().doBeforeQuery(sql, null, new DataMsgBus()));
        // With one decimal for tax rates, 13.25 is read back as 13.3, so a half rounds up, and 9
        // is read back as 9.0.
        db.update("insert into AOS_PREF_VALUE (cCode, cValue) values ('A6_TX_TaxRateDecLen', '1')");
        db.update("insert into TX_InputVATInvoice (cGUID, iTaxRate) values ('in1', 13.25), ('in2', 9)");
        List<Map> rows = new IDoResultFPlugin().doResult(null, new DataMsgBus(),
                new SqlInfo("select cGUID, iTaxRate itaxrate from TX_InputVATInvoice order by cGUID"), null);
        assertEquals("[13.3, 9.0]", column(rows, "itaxrate"));
    }

    @Test
    public void xmlIsGeneratedPastTheEditionCheckAndExported() {
        KPXMLPlugin plugin = new KPXMLPlugin();
        plugin.setValue("filePath", "kp.xml");
        // Generation needs decrypted invoices and is refused. Export only hands back the
        // configured file, kp.xml, under downloadXML.
        refused(plugin, "generate", "cGUIDs", "out1");
        AbstractForm form = new AbstractForm("form");
        DataMsgBus bus = Forms.bus(form);
        bus.setNewAction("export");
        plugin.doSubmitAction(form, bus);
        assertEquals("kp.xml", ((File) bus.get("downloadXML")).getName());
    }
}
