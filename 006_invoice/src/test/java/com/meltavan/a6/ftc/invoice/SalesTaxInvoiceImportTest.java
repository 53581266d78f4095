/*
 * Tests two routes that turn the sales system's tax invoices (SA_TaxInv and its lines) into output
 * invoices. One is the tax-invoice import plugin, configured with eight SQL ids by name; the other
 * is the generic A6 import plugin given the saInvoices query. setUp seeds periods for March and
 * April 2026 only, a customer, three tax invoices dated March, April and May, and an April output
 * invoice tied to a summary. Refusals show up as messages with counts in the form's events. A
 * valid invoice runs on to the encrypted insert, where the edition check stops it, so the tests
 * assert that no amounts were written.
 */
package com.meltavan.a6.ftc.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.ftc.invoice.plugin.ImportFromA6SystemPlugin;
import com.meltavan.a6.ftc.invoice.plugin.ImportFromA6TaxInvPlugin;
import com.meltavan.a6.ftc.invoice.plugin.QuerySaInvoicePlugin;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.AbstractForm;

/**
 * Sales tax invoices as a source of ImportFromA6SystemPlugin, and ImportFromA6TaxInvPlugin:
 * the sales system's tax invoices made into (encrypted) output invoices.
 */
public class SalesTaxInvoiceImportTest {

    private final DbSvr db = DbSvr.getDefaultDbService();

    @Before
    public void setUp() {
        HostDb.openFresh();
        db.update("insert into GL_Period (iYear, iMonth, dBeginDate, dEndDate, iLeaf) values (2026, 3, '2026-03-01', '2026-03-31', 1), (2026, 4, '2026-04-01', '2026-04-30', 1)");
        db.update("insert into CM_Customer (cGUID, cCode, cName, cRegCode) values ('cus1', 'C01', 'Cora', '9144001X')");
        db.update("insert into SA_TaxInv (cGUID, cTaxCode, cTaxNo, cTaxDate, cCustGUID, iTaxInvoCat, iAMT, iTax) values "
                + "('t1', '4400261130', '00030001', '2026-03-10', 'cus1', 0, 1000, 130), ('t2', '4400261130', '00030002', '2026-04-12', 'cus1', 0, 200, 26), "
                + "('t3', '4400261130', '00030003', '2026-05-02', 'cus1', 0, 300, 39)");
        db.update("insert into SA_TaxInvLine (cGUID, cHeadGUID, iRows, iQTY, iPrice, iTaxRate, iAMT, iTax, iTotal) values ('t1l1', 't1', 1, 100, 10, 13, 1000, 130, 1130)");
        // This April invoice carries cSumOutVATID 'sum4', so t2, number 00030002 dated in April,
        // is refused for its already summarised period.
        db.update("insert into TX_OutputVATInvoice (cGUID, iYear, iMonth, cCode, cInvoiceCode, cSumOutVATID) values ('o9', 2026, 4, '4400269999', '00099999', 'sum4')");
    }

    private AbstractForm importTaxInvoices() {
        ImportFromA6TaxInvPlugin plugin = new ImportFromA6TaxInvPlugin();
        // Each key gets an SQL id under ftc_bi_saTaxInv, with _line turned into Line: del_line
        // becomes ftc_bi_saTaxInv.delLine and insert_line becomes insertLine.
        for (String s : new String[] { "check", "del", "del_line", "insert", "insert_line", "search", "update", "combine" }) {
            plugin.setValue("sqlid_" + s, "ftc_bi_saTaxInv." + s.replace("_line", "Line"));
        }
        return Forms.submit(plugin, "cguids", new java.util.ArrayList<Object>(Forms.list("t1", "t2", "t3")), "cover", "false");
    }

    @Test
    public void summarisedPeriodDuplicateAndMissingPeriodAreRefused() {
        // With this invoice in place, t1 is refused as a duplicate, t2 falls in the summarised
        // April and t3's May date has no period. All three are refused, and only o9 and o1 remain.
        db.update("insert into TX_OutputVATInvoice (cGUID, iYear, iMonth, cCode, cInvoiceCode) values ('o1', 2026, 3, '4400261130', '00030001')");
        String shown = importTaxInvoices().getEvents().toString();
        assertTrue(shown, shown.contains("invoiceImportMsgReturn [3, 0, 3]"));
        assertTrue(shown.contains("00030002]\\n发票所在期间已经存在汇总") && shown.contains("开票日期对应的会计期间不存在") && shown.contains("发票号码重复"));
        assertEquals(2, db.getNumberResult("select count(*) from TX_OutputVATInvoice").intValue());
    }

    @Test
    public void aGoodInvoiceStopsAtTheEncryptedInsertWithNoAmountWritten() {
        // Whether or not the import throws, the counts below must find no tax amount on 00030001
        // and no line amount anywhere.
        try {
            importTaxInvoices();
        } catch (RuntimeException e) {
            // the encryption service refused (no edition), so the invoice key is not open for the encrypted insert
        }
        assertEquals(0, db.getNumberResult("select count(*) from TX_OutputVATInvoice where cInvoiceCode = '00030001' and iTaxAmount is not null").intValue());
        assertEquals(0, db.getNumberResult("select count(*) from TX_OutputVATInvoiceLine where iAMT is not null").intValue());
    }

    @Test
    public void aTaxInvoiceWithoutDateGetsItsOwnMessage() {
        // t4 has no cTaxDate. It must still be refused with a message naming 00030004 and counts
        // [1, 0, 1], rather than stopping the run.
        db.update("insert into SA_TaxInv (cGUID, cTaxCode, cTaxNo, cCustGUID, iTaxInvoCat, iAMT, iTax) values ('t4', '4400261130', '00030004', 'cus1', 0, 100, 13)");
        ImportFromA6TaxInvPlugin plugin = new ImportFromA6TaxInvPlugin();
        for (String s : new String[] { "check", "del", "del_line", "insert", "insert_line", "search", "update", "combine" }) {
            plugin.setValue("sqlid_" + s, "ftc_bi_saTaxInv." + s.replace("_line", "Line"));
        }
        String shown = Forms.submit(plugin, "cguids", new java.util.ArrayList<Object>(Forms.list("t4")), "cover", "false").getEvents().toString();
        assertTrue(shown, shown.contains("invoiceImportMsgReturn [1, 0, 1]") && shown.contains("00030004]\\n开票日期对应的会计期间不存在"));
    }

    @Test
    public void theSameNumberUnderAnotherInvoiceCodeIsNoDuplicate() {
        db.update("insert into AOS_PREF_VALUE (cCode, cValue) values ('A6_TX_TaxRateDecLen', '2')");
        // Same number as t1 but a different invoice code (4400260000 against 4400261130), so the
        // duplicate check must let t1 through. Reaching invoiceDoInvTimeException shows the import
        // got as far as the encrypted insert.
        db.update("insert into TX_OutputVATInvoice (cGUID, iYear, iMonth, cCode, cInvoiceCode) values ('o1', 2026, 3, '4400260000', '00030001')");
        ImportFromA6SystemPlugin plugin = new ImportFromA6SystemPlugin();
        plugin.setValue("tableName", "TX_OutputVATInvoice");
        plugin.setValue("sqlid", "ftc_bi_importFromA6.saInvoices");
        try {
            Forms.submit(plugin, "pt_control_c_fid", "ftc_bi_saInvList", "cGUIDs", Forms.list("t1"), "cCode", Forms.list("4400261130"), "cover", "false");
            fail("refused as a duplicate of 4400260000-00030001");
        } catch (CodeException e) {
            // past the duplicate check, the encrypted insert stops at the edition check
            assertTrue(e.getMessage(), e.getMessage().contains("invoiceDoInvTimeException"));
        }
    }

    @Test
    public void listedTaxInvoicesChosenForImportStopAtTheEditionCheck() {
        // The query plugin lists all three seeded tax invoices before one is chosen for import.
        assertEquals(3, ((java.util.List) Forms.submit(new QuerySaInvoicePlugin()).getWidgetValues().get("list")).size());
        db.update("insert into AOS_PREF_VALUE (cCode, cValue) values ('A6_TX_TaxRateDecLen', '2')");
        ImportFromA6SystemPlugin plugin = new ImportFromA6SystemPlugin();
        plugin.setValue("tableName", "TX_OutputVATInvoice");
        plugin.setValue("sqlid", "ftc_bi_importFromA6.saInvoices");
        try {
            Forms.submit(plugin, "pt_control_c_fid", "ftc_bi_saInvList", "cGUIDs", Forms.list("t1"), "cCode", Forms.list("4400261130"), "cover", "false");
            fail("the edition check lets the encrypted output invoice through");
        } catch (CodeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("invoiceDoInvTimeException"));
        }
        // Only the seeded o9 remains, so the refused insert left no output invoice behind.
        assertEquals(1, db.getNumberResult("select count(*) from TX_OutputVATInvoice").intValue());
    }
}
