/*
 * Writes small certification-system XML files into a temporary folder and feeds each to the XML
 * import plugin as an upload. It then inspects the events the plugin leaves on the form and the
 * rows it writes to the input invoice table. setUp has to run first: it opens a fresh database and
 * seeds the decimal-length preferences, the March 2026 leaf period and a supplier whose
 * registration code matches the xf element. The tests expect that supplier and that period to
 * appear on the imported row. The last test passes the imported invoice to the summary plugin.
 */
package com.meltavan.a6.ftc.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.meltavan.a6.ftc.invoice.plugin.ImportFromRZXmlPlugin;
import com.meltavan.a6.ftc.invoice.plugin.MakeSumPlugin;
import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

/** Import of the certification system's XML into input invoices, which are then summarised. */
public class RzXmlImportTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final DbSvr db = DbSvr.getDefaultDbService();

    @Before
    public void setUp() {
        HostDb.openFresh();
        db.update("insert into AOS_PREF_VALUE (cCode, cValue) values ('A6_TX_TaxAmtDecLen', '2'), ('GL_Param_CurrDecLen', '2')");
        db.update("insert into GL_Period (iYear, iMonth, dBeginDate, dEndDate, iLeaf) values (2026, 3, '2026-03-01', '2026-03-31', 1)");
        db.update("insert into CM_Supplier (cGUID, cCode, cName, cRegCode) values ('sup1', 'S01', 'Acme Supply', '913100001X')");
    }

    /**
     * Imports one row: invoice 00050001 dated 20260305 in kr, amount 1000.00 and tax 130.00. cover
     * is sent as a string. The method returns the form's event list as text, so callers can search
     * it for the result message and its counts.
     */
    private String importXml(String cover) throws Exception {
        File xml = tmp.newFile();
        Files.write(xml.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><data>"
                + "<row><dm>3500261130</dm><hm>00050001</hm><xf>913100001X</xf><kr>20260305</kr><je>1000.00</je><se>130.00</se><rq>2026-03-20</rq><mw>pw</mw><gd>-1</gd></row>"
                + "</data></root>").getBytes(StandardCharsets.UTF_8));
        ImportFromRZXmlPlugin plugin = new ImportFromRZXmlPlugin();
        plugin.setValue("table", "TX_InputVATInvoice");
        AbstractForm form = new AbstractForm("ftc_bi_input_importFromRZXml");
        DataMsgBus bus = new DataMsgBus();
        bus.setForm(form);
        bus.send("fileupload", Sheets.upload(xml));
        bus.send("cover", cover);
        plugin.doSubmitAction(form, bus);
        return form.getEvents().toString();
    }

    @Test
    public void certifiedInvoicesAreImportedAndRefusedAgainWithoutCover() throws Exception {
        String shown = importXml("false");
        // The counts read as total, imported, refused: one row, one imported, none refused.
        assertTrue(shown, shown.contains("invoiceImportOKMsgReturn [1, 1, 0]"));
        Map row = db.getOneRecorder("select cSupGUID, iYear, iMonth, iTaxRate, iDataSource from TX_InputVATInvoice where cInvoiceCode = '00050001'");
        assertEquals("sup1", row.get("cSupGUID"));
        assertEquals(3, ((Number) row.get("iMonth")).intValue());
        // A tax of 130 on an amount of 1000 gives the 13 percent rate stored on the row.
        assertEquals(13, ((Number) row.get("iTaxRate")).intValue());
        // Importing the same file again with cover false is refused as already present. It reports
        // a different message key and counts [1, 0, 1], and the table still holds one row.
        shown = importXml("false");
        assertTrue(shown, shown.contains("invoiceImportMsgReturn [1, 0, 1]"));
        assertEquals(1, db.getNumberResult("select count(*) from TX_InputVATInvoice").intValue());
    }

    @Test
    public void aRowWhoseDateDoesNotReadIsCountedFailedAndTheOthersImported() throws Exception {
        File xml = tmp.newFile();
        Files.write(xml.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><data>"
                + "<row><dm>3500261130</dm><hm>00050001</hm><xf>913100001X</xf><kr>20260305</kr><je>1000.00</je><se>130.00</se><rq>2026-03-20</rq><gd>-1</gd></row>"
                + "<row><dm>3500261130</dm><hm>00050002</hm><xf>913100001X</xf><kr>5 March</kr><je>200.00</je><se>26.00</se><rq>2026-03-21</rq><gd>-1</gd></row>"
                + "</data></root>").getBytes(StandardCharsets.UTF_8));
        ImportFromRZXmlPlugin plugin = new ImportFromRZXmlPlugin();
        plugin.setValue("table", "TX_InputVATInvoice");
        // The second row's kr value, 5 March, does not read as a date, so only that row fails: two
        // rows, one imported, one failed, and only 00050001 is stored.
        String shown = Forms.submit(plugin, "fileupload", Sheets.upload(xml), "cover", "false").getEvents().toString();
        assertTrue(shown, shown.contains("invoiceImportOKMsgReturn [2, 1, 1]"));
        assertEquals("00050001", db.getStringResult("select cInvoiceCode from TX_InputVATInvoice"));
    }

    @Test
    public void importedInvoicesAreSummarisedByMonth() throws Exception {
        importXml("false");
        db.update("insert into CO_SysInit (cSubSysCode, iYear, iMonth) values ('GL', 2026, 3)");
        MakeSumPlugin plugin = new MakeSumPlugin();
        plugin.setValue("detailTable", "TX_InputVATInvoice");
        plugin.setValue("sumTable", "TX_InputSumVATInvoice");
        plugin.setValue("cItemTaxNo", "cSupTaxNo");
        // Grouping by iYear and iMonth turns the one March invoice into one summary row carrying
        // its 130 tax. The subquery counts the invoices whose cSumOutVATID points back at that
        // row.
        Forms.submit(plugin, "fieldNames", "by month", "rules", Forms.list("iYear", "iMonth"));
        assertEquals("[{iMonth=3, iTaxAmount=130.000000000, n=1}]", db.getListResult("select s.iMonth, s.iTaxAmount,"
                + " (select count(*) from TX_InputVATInvoice i where i.cSumOutVATID = s.cGUID) n from TX_InputSumVATInvoice s").toString());
    }
}
