/*
 * Tests importing input invoices from the tax-authentication system's export. Records are joined
 * by # and fields written as key,value pairs separated by semicolons; ImportAuthSysData files each
 * one in the leaf period holding its check date. The tests check that the cover flag decides
 * whether an existing invoice is updated, and that a missing source file raises an error.
 */
package com.meltavan.a6.ftc.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.ftc.invoice.plugin.ImportAuthSysData;
import com.meltavan.a6.ftc.invoice.service.GetZXTDatas;
import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.util.NoCaseMap;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

/** Import from the tax-authentication system's data, cover on and off. */
public class AuthSysImportTest {

    private final DbSvr db = DbSvr.getDefaultDbService();

    static String invoice(String number, String amount, String checkDate) {
        // Every record uses the same code and seller tax number, and only the invoice number,
        // amount and check date vary; fpxf matches Acme's reg code, so imported invoices link to
        // sup1.
        return "fpid,g" + number + ";fpdm,3300261130;fphm," + number + ";fprq,Thu Mar 05 00:00:00 UTC+0000 2026;rzsj," + checkDate
                + ";fpxf,913100001X;fpje," + amount + ";fpse,13.00;fpsl,null;fplx,Z;mw,pw;gd,-1";
    }

    @Before
    public void setUp() {
        HostDb.openFresh();
        // Only March 2026 is a leaf period, so any check date outside it has no period.
        db.update("insert into GL_Period (iYear, iMonth, dBeginDate, dEndDate, iLeaf) values (2026, 3, '2026-03-01', '2026-03-31', 1)");
        db.update("insert into CM_Supplier (cGUID, cCode, cName, cRegCode) values ('sup1', 'S01', 'Acme Supply', '913100001X')");
    }

    private AbstractForm importData(String dataStr, String cover) {
        AbstractForm form = new AbstractForm("ftc_bi_input_importAuthSys");
        DataMsgBus bus = new DataMsgBus();
        bus.setForm(form);
        bus.send("dataStr", dataStr);
        // An empty filter map and the cover flag as the string true or false are what the plugin
        // reads besides the data.
        bus.send("filter", new NoCaseMap());
        bus.send("cover", cover);
        new ImportAuthSysData().doSubmitAction(form, bus);
        return form;
    }

    private BigDecimal amount() {
        return (BigDecimal) db.getOneRecorder("select iNTaxAmount from TX_InputVATInvoice where cInvoiceCode = '0001'").get("iNTaxAmount");
    }

    @Test
    public void importsInPeriodInvoicesAndUpdatesExistingOnesOnlyWithCover() {
        AbstractForm form = importData(invoice("0001", "100.00", "Fri Mar 20 00:00:00 UTC+0000 2026") + "#"
                + invoice("0002", "100.00", "Fri May 01 00:00:00 UTC+0000 2026"), "false");
        // The import event reports 2 records, 1 imported and 1 rejected; the message text is given
        // as the failure message if the check fails.
        assertTrue(form.getEvents().toString(), form.getEvents().toString().contains("invoiceImportMsgReturn [2, 1, 1]"));
        // The second record's check date, 1 May, falls in no period, so it is reported by its
        // position.
        assertTrue(form.getEvents().toString().contains("第2条数据: 该项发票认证日期不在任何会计期间"));
        // The test expects a rate of 13 with fpsl null, which matches 13.00 tax on 100.00, along
        // with March 2026 and the linked supplier.
        assertEquals(1, db.getNumberResult("select count(*) from TX_InputVATInvoice where iYear = 2026 and iMonth = 3 and cSupGUID = 'sup1' and iTaxRate = 13").intValue());

        importData(invoice("0001", "200.00", "Fri Mar 20 00:00:00 UTC+0000 2026"), "false");
        // Without cover, re-importing 0001 at 200 leaves the stored amount at 100.
        assertEquals(0, new BigDecimal("100").compareTo(amount()));
        importData(invoice("0001", "200.00", "Fri Mar 20 00:00:00 UTC+0000 2026"), "true");
        // With cover, the same row is updated to 200 rather than inserted a second time, so there
        // is still one row.
        assertEquals(0, new BigDecimal("200").compareTo(amount()));
        assertEquals(1, db.getNumberResult("select count(*) from TX_InputVATInvoice").intValue());
    }

    @Test
    public void coverMovesAnInvoiceToItsNewCheckPeriodAndAnInvoiceWithoutCheckDateTakesItsInvoiceDate() {
        // Adds April, so a later check date has a period to move to.
        db.update("insert into GL_Period (iYear, iMonth, dBeginDate, dEndDate, iLeaf) values (2026, 4, '2026-04-01', '2026-04-30', 1)");
        importData(invoice("0001", "100.00", "Fri Mar 20 00:00:00 UTC+0000 2026"), "false");
        importData(invoice("0001", "100.00", "Thu Apr 02 00:00:00 UTC+0000 2026") + "#"
                + invoice("0002", "100.00", "").replace(";rzsj,", ""), "true");
        // 0001 moves from March to April under cover; 0002 falls in March by its invoice date.
        assertEquals("[{cInvoiceCode=0001, iMonth=4}, {cInvoiceCode=0002, iMonth=3}]",
                db.getListResult("select cInvoiceCode, iMonth from TX_InputVATInvoice order by cInvoiceCode").toString());
    }

    @Test
    public void anUnreadableInvoiceFileIsReportedNotReadAsEmpty() {
        try {
            // A missing database file must raise a CodeException carrying the import error key,
            // not give back an empty list.
            new GetZXTDatas().ConnectAccessDataSource("/no/such/dir/Invoice.mdb");
            fail("a missing invoice file reads as an empty list");
        } catch (CodeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("invoiceImportException"));
        }
    }
}
