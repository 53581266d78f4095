/*
 * Runs the input- and output-invoice services that the bill-to-voucher engine calls, each test
 * against a freshly opened host database. setUp stores one supplier, one voucher and three input
 * invoices. in1 is tied to voucher gv1 through FAP_BILL_VOU_REL, in2 has iStatus 2, and in3 is
 * neither. Each test builds bill maps in the engine's shape (cguid, cbillname, a HEAD map). It
 * then checks the map of failures a service returns, or the fields the service writes back into
 * those maps.
 */
package com.meltavan.a6.ftc.invoice;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.ftc.invoice.plugin.VoucherSearchPlugin;
import com.meltavan.a6.ftc.invoice.service.FilterInBillInvoiceService;
import com.meltavan.a6.ftc.invoice.service.FilterOutBillInvoiceService;
import com.meltavan.a6.ftc.invoice.service.GetInBillInvoiceService;
import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;

/** The services the host's bill-to-voucher engine calls, on input invoices. */
public class VoucherServicesTest {

    private final DbSvr db = DbSvr.getDefaultDbService();

    @Before
    public void setUp() {
        // Runs before every test, so rows one test adds (materials, output invoices, payment
        // vouchers) never reach another.
        HostDb.openFresh();
        db.update("insert into CM_Supplier (cGUID, cCode, cName, cClassGUID) values ('s1', 'S01', 'North Steel', 'sc1')");
        db.update("insert into GL_Voucher (cGUID, iYear, iMonth) values ('gv1', 2026, 11)");
        // One parameterised insert serves all three invoices, so they differ only in guid, code
        // and status and share invoice code 3100 and supplier s1.
        String insert = "insert into TX_InputVATInvoice (cGUID, iYear, iMonth, cCode, cInvoiceCode, cSupGUID, dInvoiceDate,"
                + " iStatus) values (?, 2026, 11, ?, '3100', 's1', '2026-11-04', ?)";
        db.update(insert, "in1", "0001", 0);
        db.update(insert, "in2", "0002", 2);
        db.update(insert, "in3", "0003", 0);
        db.update("insert into FAP_BILL_VOU_REL (cBillGuid, cVouGuid) values ('in1', 'gv1')");
    }

    /**
     * Failure messages quote cbillname, ccode and cinvoicecode in that order. This helper always
     * sets "input" and "3100", so output bills are quoted with them too.
     */
    private static Map<String, Object> bill(String guid, String code) {
        Map<String, Object> head = new HashMap<String, Object>();
        head.put("ccode", code);
        head.put("cinvoicecode", "3100");
        Map<String, Object> bill = new HashMap<String, Object>();
        bill.put("cguid", guid);
        bill.put("cbillname", "input");
        bill.put("HEAD", head);
        return bill;
    }

    @Test
    public void voucheredAndVoidInvoicesAreFilteredOut() {
        Map failed = new FilterInBillInvoiceService().doService(Forms.list(bill("in1", "0001"), bill("in2", "0002"),
                bill("in3", "0003")));
        // in3 has status 0 and no voucher link, so it is the only bill missing from the failures,
        // which leaves exactly two entries.
        assertEquals("ftcVaInvoiceException.invoiceHasVoucher [input, 0001, 3100]", failed.get("in1"));
        assertEquals("ftcVaInvoiceException.invoiceIsCancel [input, 0002, 3100]", failed.get("in2"));
        assertEquals(2, failed.size());
    }

    @Test
    public void outputBillLinesGetTheirMaterialClass() {
        db.update("insert into CM_Material (cGUID, cCode, cName, cMatCGUID) values ('m1', 'M01', 'Steel plate', 'mc1')");
        // out2 carries iStatus 2, the same status that gets in2 refused as cancelled.
        db.update("insert into TX_OutputVATInvoice (cGUID, cCode, cInvoiceCode, iStatus) values ('out1', '0101', '4400', 0),"
                + " ('out2', '0102', '4400', 2)");
        Map<String, Object> line = new HashMap<String, Object>();
        line.put("cmatguid", "m1");
        Map<String, Object> good = bill("out1", "0101");
        good.put("DETAIL", Forms.list(line));
        Map failed = new FilterOutBillInvoiceService().doService(Forms.list(good, bill("out2", "0102")));
        // Comparing the whole map as text proves that out1 is not in it at all.
        assertEquals("{out2=ftcVaInvoiceException.invoiceIsCancel [input, 0102, 3100]}", failed.toString());
        // The service writes into the caller's own detail line. It follows cmatguid m1 to
        // CM_Material.cMatCGUID, which is mc1.
        assertEquals("mc1", line.get("cmatclassguid"));
    }

    @Test
    public void billGetsSupplierClassAndDate() {
        Map<String, Object> head = new HashMap<String, Object>();
        head.put("cguid", "in3");
        // Only cguid is given; the service fills the row from stored data, taking the supplier
        // class from s1's cClassGUID (sc1) and the bill date from dInvoiceDate.
        Map result = new GetInBillInvoiceService().doService(Forms.list(head));
        Map row = (Map) ((List) result.get("TX_InputVATInvoice")).get(0);
        assertEquals("sc1", row.get("csupclassguid"));
        // The date arrives as a timestamp, so its text form carries the time 00:00:00.0.
        assertEquals("2026-11-04 00:00:00.0", String.valueOf(row.get("cbilldate")));
    }

    @Test
    public void vouchersOfTheChosenRowsAreListed() {
        // p2 has no voucher, so only two guids are expected, in the order of p1 and p3.
        db.update("insert into TX_PaymentVoucher (cGUID, cCode, cVouGUID) values ('p1', '1', 'gv1'), ('p2', '2', null),"
                + " ('p3', '3', 'gv3')");
        VoucherSearchPlugin plugin = new VoucherSearchPlugin();
        plugin.setValue("table", "TX_PaymentVoucher");
        // The table is set with setValue before the submit, and the chosen rows go in as one
        // comma-separated cguids value.
        assertEquals("gv1,gv3", Forms.submit(plugin, "cguids", "p1,p2,p3").getReturn());
    }
}
