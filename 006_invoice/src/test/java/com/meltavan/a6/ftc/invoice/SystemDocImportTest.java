/*
 * Drives ImportFromA6SystemPlugin as its list forms would, by sending parallel lists on the bus.
 * Each index pairs one selected ledger tax line with one payable or receivable line that names the
 * counterparty. setUp builds a March 2026 voucher whose single tax line must be divided over two
 * supplier lines. The tests then read TX_PaymentVoucher or TX_ReceivingVoucher and the form's
 * events. A second import without cover checks that lines already imported are refused.
 */
package com.meltavan.a6.ftc.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.ftc.invoice.plugin.ImportFromA6SystemPlugin;
import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

/** Ledger voucher tax lines imported as payment vouchers, split over the payables' suppliers. */
public class SystemDocImportTest {

    private final DbSvr db = DbSvr.getDefaultDbService();

    @Before
    public void setUp() {
        HostDb.openFresh();
        // Tax rates use two decimals, and the GL period is a leaf period covering the voucher
        // dates.
        db.update("insert into AOS_PREF_VALUE (cCode, cValue) values ('A6_TX_TaxRateDecLen', '2')");
        db.update("insert into GL_Period (iYear, iMonth, dBeginDate, dEndDate, iLeaf) values (2026, 3, '2026-03-01', '2026-03-31', 1)");
        db.update("insert into CM_Supplier (cGUID, cCode, cName, cRegCode) values ('sup1', 'S01', 'Acme', '9131001X'), ('sup2', 'S02', 'Bolt', '9131002X')");
        db.update("insert into GL_Account (cGUID, cCode, iBalanceDir, cName) values ('a-stock', '1403', 1, '原材料'), ('a-vat', '222101', 1, '进项税额'), ('a-ap', '2202', -1, '应付账款')");
        // a-vat is registered as a tax account with sign 2; the output test adds a-out with sign
        // 6.
        db.update("insert into TX_TXAccount (cAcctGUID, cCode, iVatTaxSign) values ('a-vat', '222101', 2)");
        db.update("insert into GL_VoucherType (cGUID, cName) values ('vt1', 'Transfer')");
        db.update("insert into GL_Voucher (cGUID, iYear, iMonth, cCode, cVouTypeGUID, dVouDate, iStatus) values ('v1', 2026, 3, '0007', 'vt1', '2026-03-12', 1)");
        // The voucher balances: debits 1000 + 130 against credits of 700 to sup1 and 430 to sup2,
        // 1130 in all.
        db.update("insert into GL_VoucherLine (cGUID, cVouGUID, cAcctGUID, iDebitAMT, iCreditAMT, iRows, cSupGUID) values "
                + "('l1', 'v1', 'a-stock', 1000, 0, 1, null), ('l2', 'v1', 'a-vat', 130, 0, 2, null), "
                + "('l3', 'v1', 'a-ap', 0, 700, 3, 'sup1'), ('l4', 'v1', 'a-ap', 0, 430, 4, 'sup2')");
    }

    private String importLines() {
        ImportFromA6SystemPlugin plugin = new ImportFromA6SystemPlugin();
        plugin.setValue("tableName", "TX_PaymentVoucher");
        plugin.setValue("sqlid", "ftc_bi_importFromA6.payVoucherLines");
        AbstractForm form = new AbstractForm("ftc_bi_GLPayVoucherList");
        DataMsgBus bus = new DataMsgBus();
        bus.setForm(form);
        // Both entries name the tax line l2, and iRows 3 and 4 pick the payables lines, so each
        // index pairs the tax line with one supplier.
        bus.send("cGUIDs", Arrays.asList("l2", "l2"));
        bus.send("cCode", Arrays.asList("0007", "0007"));
        bus.send("iRows", Arrays.asList("3", "4"));
        bus.send("cVouTypeGUID", Arrays.asList("vt1", "vt1"));
        bus.send("cSupOrCustGUID", Arrays.asList("sup1", "sup2"));
        bus.send("cSupOrCustTaxNo", Arrays.asList("9131001X", "9131002X"));
        // With cover false, existing rows are kept, so a repeat import refuses them.
        bus.send("cover", "false");
        plugin.doSubmitAction(form, bus);
        return form.getEvents().toString();
    }

    @Test
    public void taxLineIsSplitOverTheSuppliersAndNotImportedTwiceWithoutCover() {
        // The counts read as two lines, two imported, none refused.
        assertTrue(importLines().contains("invoiceImportOKMsgReturn [2, 2, 0]"));
        List<Map> rows = db.getListResult("select cSupGUID, cSupTaxNo, iRows, iTaxAmount, iYear, iMonth, cVouGUID from TX_PaymentVoucher order by iRows");
        assertEquals("sup1", rows.get(0).get("cSupGUID"));
        assertEquals("9131002X", rows.get(1).get("cSupTaxNo"));
        // sup1's share is 130 × 700 / 1130 = 80.5309…, which rounds to 80.53.
        assertEquals(new BigDecimal("80.53"), ((BigDecimal) rows.get(0).get("iTaxAmount")).setScale(2, BigDecimal.ROUND_HALF_UP));
        // The two shares add back to exactly 130, so dividing the line leaves no rounding gap.
        assertEquals(0, new BigDecimal("130").compareTo(((BigDecimal) rows.get(0).get("iTaxAmount")).add((BigDecimal) rows.get(1).get("iTaxAmount"))));
        assertEquals("v1", rows.get(1).get("cVouGUID"));
        String again = importLines();
        // The same two lines again without cover: none imported, both refused, and the table still
        // holds two rows.
        assertTrue(again, again.contains("invoiceImportMsgReturn [2, 0, 2]"));
        assertEquals(2, db.getNumberResult("select count(*) from TX_PaymentVoucher").intValue());
    }

    @Test
    public void outputTaxLineIsSplitOverTheCustomersAsReceivingVouchers() {
        db.update("insert into CM_Customer (cGUID, cCode, cName, cRegCode) values ('cus1', 'C01', 'Cora', '9144001X'), ('cus2', 'C02', 'Dune', '9144002X')");
        db.update("insert into GL_Account (cGUID, cCode, iBalanceDir, cName) values ('a-rev', '6001', -1, '主营业务收入'), ('a-out', '222102', -1, '销项税额'), ('a-ar', '1122', 1, '应收账款')");
        // Output side: a-out has sign 6, and the two receivable lines of 1130 each divide the 260
        // of tax evenly.
        db.update("insert into TX_TXAccount (cAcctGUID, cCode, iVatTaxSign) values ('a-out', '222102', 6)");
        db.update("insert into GL_Voucher (cGUID, iYear, iMonth, cCode, cVouTypeGUID, dVouDate, iStatus) values ('v2', 2026, 3, '0009', 'vt1', '2026-03-20', 1)");
        db.update("insert into GL_VoucherLine (cGUID, cVouGUID, cAcctGUID, iDebitAMT, iCreditAMT, iRows, cCustGUID) values "
                + "('r1', 'v2', 'a-rev', 0, 2000, 1, null), ('r2', 'v2', 'a-out', 0, 260, 2, null), "
                + "('r3', 'v2', 'a-ar', 1130, 0, 3, 'cus1'), ('r4', 'v2', 'a-ar', 1130, 0, 4, 'cus2')");
        ImportFromA6SystemPlugin plugin = new ImportFromA6SystemPlugin();
        plugin.setValue("tableName", "TX_ReceivingVoucher");
        plugin.setValue("sqlid", "ftc_bi_importFromA6.receivingVoucherLines");
        AbstractForm form = new AbstractForm("ftc_bi_GLReceivingVoucherList");
        DataMsgBus bus = new DataMsgBus();
        bus.setForm(form);
        // The receiving list form id is sent on the bus as well as set on the form.
        bus.send("pt_control_c_fid", "ftc_bi_GLReceivingVoucherList");
        bus.send("cGUIDs", Arrays.asList("r2", "r2"));
        bus.send("cCode", Arrays.asList("0009", "0009"));
        bus.send("iRows", Arrays.asList("3", "4"));
        bus.send("cVouTypeGUID", Arrays.asList("vt1", "vt1"));
        bus.send("cSupOrCustGUID", Arrays.asList("cus1", "cus2"));
        bus.send("cSupOrCustTaxNo", Arrays.asList("9144001X", "9144002X"));
        bus.send("cover", "false");
        plugin.doSubmitAction(form, bus);
        // Same split as for payments: two lines in, none refused.
        assertTrue(form.getEvents().toString(), form.getEvents().toString().contains("invoiceImportOKMsgReturn [2, 2, 0]"));
        List<Map> rows = db.getListResult("select cCustGUID, cCustTaxNo, iTaxAmount, iRedVoucher from TX_ReceivingVoucher order by iRows");
        assertEquals("cus2", rows.get(1).get("cCustGUID"));
        assertEquals("9144001X", rows.get(0).get("cCustTaxNo"));
        // 130 per customer, summing back to 260.
        assertEquals(0, new BigDecimal("260").compareTo(((BigDecimal) rows.get(0).get("iTaxAmount")).add((BigDecimal) rows.get(1).get("iTaxAmount"))));
    }
}
