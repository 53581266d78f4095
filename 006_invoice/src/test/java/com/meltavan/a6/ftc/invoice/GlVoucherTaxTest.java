/*
 * Tests splitting a ledger voucher's VAT line over its suppliers or customers with
 * AutoSplitGLVoucher, then listing and saving the split rows through the query and batch-save
 * plugins. setUp builds voucher v1: materials 1000 and input VAT 130 on the debit side, against
 * payables of 700 for sup1 and 430 for sup2. list and save drive the two plugins as the page
 * would, and the final test checks duplicate handling with and without cover.
 */
package com.meltavan.a6.ftc.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.ftc.invoice.plugin.BatchSavePaymentVoucherPlugin;
import com.meltavan.a6.ftc.invoice.plugin.QueryGLPayVoucherPlugin;
import com.meltavan.a6.ftc.invoice.service.AutoSplitGLVoucher;
import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.NoCaseMap;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

/** A ledger voucher's input VAT split over its suppliers, listed and saved. */
public class GlVoucherTaxTest {

    private final DbSvr db = DbSvr.getDefaultDbService();

    @Before
    public void setUp() {
        HostDb.openFresh();
        // Tax amounts are rounded to 2 decimals, which the split figures below rely on.
        db.update("insert into AOS_PREF_VALUE (cCode, cValue) values ('A6_TX_TaxRateDecLen', '2')");
        db.update("insert into CM_Supplier (cGUID, cCode, cName, cRegCode) values ('sup1', 'S01', 'Acme', '9131001X'), ('sup2', 'S02', 'Bolt', '9131002X')");
        db.update("insert into GL_Account (cGUID, cCode, iBalanceDir, cName) values ('a-stock', '1403', 1, 'Materials'), ('a-vat', '222101', 1, 'Input VAT'), ('a-ap', '2202', -1, 'Payables')");
        // iVatTaxSign 2 marks a-vat as input VAT; the receiving tests use 6 for output VAT.
        db.update("insert into TX_TXAccount (cAcctGUID, iVatTaxSign) values ('a-vat', 2)");
        db.update("insert into GL_VoucherType (cGUID, cName) values ('vt1', 'Transfer')");
        db.update("insert into GL_Voucher (cGUID, iYear, iMonth, cCode, cVouTypeGUID, dVouDate, iStatus) values ('v1', 2026, 3, '0007', 'vt1', '2026-03-12', 1)");
        // Supplier lines name both stock and VAT as counterparts in cOppAcctGUID, which ties them
        // to the VAT line.
        db.update("insert into GL_VoucherLine (cGUID, cVouGUID, cAcctGUID, iDebitAMT, iCreditAMT, iRows, cSupGUID, iDebitAMT_F, iCreditAMT_F, cOppAcctGUID) values "
                + "('l1', 'v1', 'a-stock', 1000, 0, 1, null, 1000, 0, 'a-ap'), ('l2', 'v1', 'a-vat', 130, 0, 2, null, 130, 0, 'a-ap'), "
                + "('l3', 'v1', 'a-ap', 0, 700, 3, 'sup1', 0, 700, 'a-stock,a-vat'), ('l4', 'v1', 'a-ap', 0, 430, 4, 'sup2', 0, 430, 'a-stock,a-vat')");
    }

    @Test
    public void taxLineIsSplitOverTheSuppliersInProportionLastTakesTheRest() {
        // One row per supplier, in line order.
        List<Map> rows = new AutoSplitGLVoucher().doService("v1", "TX_PaymentVoucher");
        assertEquals(2, rows.size());
        assertEquals("sup1", rows.get(0).get("cSupGUID"));
        // sup1 gets 130 × 700 / 1130 = 80.530…, which rounds to 80.53.
        assertEquals(0, new BigDecimal("80.53").compareTo((BigDecimal) rows.get(0).get("iTaxAmount")));
        assertEquals("9131002X", rows.get(1).get("cSupTaxNo"));
        // The last supplier takes the remainder, 130 − 80.53 = 49.47, so the parts always add up
        // to exactly 130.
        assertEquals(0, new BigDecimal("49.47").compareTo((BigDecimal) rows.get(1).get("iTaxAmount")));
        // Neither split row is marked as a red (reversing) voucher.
        assertEquals(0, rows.get(1).get("iredvoucher"));
    }

    @Test
    public void aVoucherInTheHomeCurrencyOnlyIsSplitByItsLocalAmounts() {
        // With every foreign amount zero, the split has to use the local amounts, and gives the
        // same 80.53 / 49.47.
        db.update("update GL_VoucherLine set iDebitAMT_F = 0, iCreditAMT_F = 0");
        List<Map> rows = new AutoSplitGLVoucher().doService("v1", "TX_PaymentVoucher");
        assertEquals(0, new BigDecimal("80.53").compareTo((BigDecimal) rows.get(0).get("iTaxAmount")));
        assertEquals(0, new BigDecimal("49.47").compareTo((BigDecimal) rows.get(1).get("iTaxAmount")));
    }

    @Test
    public void receivingTaxLineInLocalCurrencyIsSplitOverTheCustomers() {
        db.update("insert into CM_Customer (cGUID, cCode, cName, cRegCode) values ('c1', 'C01', 'Cedar', '9144001X'), ('c2', 'C02', 'Delta', '9144002X')");
        db.update("insert into GL_Account (cGUID, cCode, iBalanceDir, cName) values ('a-sales', '6001', -1, 'Sales'), ('a-out', '222102', -1, 'Output VAT'), ('a-ar', '1122', 1, 'Receivables')");
        db.update("insert into TX_TXAccount (cAcctGUID, iVatTaxSign) values ('a-out', 6)");
        db.update("insert into GL_Voucher (cGUID, iYear, iMonth, cCode, cVouTypeGUID, dVouDate, iStatus) values ('v2', 2026, 3, '0008', 'vt1', '2026-03-12', 1)");
        // Mirrors v1 on the sales side: customers c1 700 and c2 430 against output VAT 130, with
        // local amounts only.
        db.update("insert into GL_VoucherLine (cGUID, cVouGUID, cAcctGUID, iDebitAMT, iCreditAMT, iRows, cCustGUID, iDebitAMT_F, iCreditAMT_F, cOppAcctGUID) values "
                + "('m1', 'v2', 'a-ar', 700, 0, 1, 'c1', 0, 0, 'a-sales,a-out'), ('m2', 'v2', 'a-ar', 430, 0, 2, 'c2', 0, 0, 'a-sales,a-out'), "
                + "('m3', 'v2', 'a-sales', 0, 1000, 3, null, 0, 0, 'a-ar'), ('m4', 'v2', 'a-out', 0, 130, 4, null, 0, 0, 'a-ar')");
        List<Map> rows = new AutoSplitGLVoucher().doService("v2", "TX_ReceivingVoucher");
        assertEquals(2, rows.size());
        assertEquals(0, new BigDecimal("80.53").compareTo((BigDecimal) rows.get(0).get("iTaxAmount")));
        // Receiving rows carry the customer's reg code as cCustTaxNo.
        assertEquals("9144002X", rows.get(1).get("cCustTaxNo"));
        assertEquals(0, new BigDecimal("49.47").compareTo((BigDecimal) rows.get(1).get("iTaxAmount")));
    }

    @Test
    public void receivingTaxLineWithoutCounterpartAccountIsKeptUnsplitBesideTheSplitOne() {
        db.update("insert into CM_Customer (cGUID, cCode, cName, cRegCode) values ('c1', 'C01', 'Cedar', '9144001X')");
        db.update("insert into GL_Account (cGUID, cCode, iBalanceDir, cName) values ('a-out', '222102', -1, 'Output VAT'), ('a-ar', '1122', 1, 'Receivables')");
        db.update("insert into TX_TXAccount (cAcctGUID, iVatTaxSign) values ('a-out', 6)");
        db.update("insert into GL_Voucher (cGUID, iYear, iMonth, cCode, cVouTypeGUID, dVouDate, iStatus) values ('v2', 2026, 3, '0008', 'vt1', '2026-03-12', 1)");
        db.update("insert into GL_VoucherLine (cGUID, cVouGUID, cAcctGUID, iDebitAMT, iCreditAMT, iRows, cCustGUID, iDebitAMT_F, iCreditAMT_F, cOppAcctGUID) values "
                + "('m1', 'v2', 'a-ar', 150, 0, 1, 'c1', 0, 0, 'a-out'), ('m2', 'v2', 'a-out', 0, 130, 2, null, 0, 0, 'a-ar'), "
                + "('m3', 'v2', 'a-out', 0, 20, 3, null, 0, 0, null)");
        List<Map> rows = new AutoSplitGLVoucher().doService("v2", "TX_ReceivingVoucher");
        assertEquals(2, rows.size());
        // The tied VAT line goes to the customer c1.
        assertEquals("c1", rows.get(0).get("cCustGUID"));
        // The untied line stays as a row of its own, keeping its line number 3 and the full 20.
        assertEquals("3", String.valueOf(rows.get(1).get("iRows")));
        assertEquals(0, new BigDecimal("20").compareTo((BigDecimal) rows.get(1).get("iTaxAmount")));
    }

    private AbstractForm submit(Object plugin, DataMsgBus bus) {
        AbstractForm form = new AbstractForm("ftc_bi_payVoucher_fromGL");
        bus.setForm(form);
        // The two plugins share no common type in the code here, so each one is cast before its
        // submit call.
        if (plugin instanceof QueryGLPayVoucherPlugin) {
            ((QueryGLPayVoucherPlugin) plugin).doSubmitAction(form, bus);
        } else {
            ((BatchSavePaymentVoucherPlugin) plugin).doSubmitAction(form, bus);
        }
        return form;
    }

    private List<Map> list(String filterVoucher) {
        DataMsgBus bus = new DataMsgBus();
        // filterVoucher 1 leaves out vouchers that already have tax rows, and 0 lists them all, as
        // the final test shows.
        bus.send("filterVoucher", filterVoucher);
        return (List<Map>) submit(new QueryGLPayVoucherPlugin(), bus).getWidgetValues().get("list");
    }

    /** The grid's rows as the page sends them back: keys without regard to case. */
    private String save(List<Map> listed, String cover) {
        BatchSavePaymentVoucherPlugin plugin = new BatchSavePaymentVoucherPlugin();
        // Plugin settings name the statements the save uses to delete old rows and insert new
        // ones.
        plugin.setValue("sql_delOldData", "deal_TXVoucher.delPaymentVoucher");
        plugin.setValue("sql_inertNewData", "deal_TXVoucher.insertPaymentVoucher");
        DataMsgBus bus = new DataMsgBus();
        List<Map> rows = new java.util.ArrayList<Map>();
        for (Map m : listed) {
            // Each listed row is copied into a NoCaseMap, because the plugin may read keys in a
            // different case from how the query returned them.
            Map row = new NoCaseMap();
            row.putAll(m);
            rows.add(row);
        }
        bus.send("list", rows);
        bus.send("cover", cover);
        return submit(plugin, bus).getEvents().toString();
    }

    @Test
    public void listedVouchersAreSavedOnceAgainOnlyWithCoverAndThenFilteredOut() {
        List<Map> listed = list("1");
        assertEquals(2, listed.size());
        assertEquals("Acme", listed.get(0).get("csupname"));
        // The first save reports 2 rows, 2 saved, 0 skipped, and the tax amounts add up to the VAT
        // line's 130.
        assertTrue(save(listed, "false").contains("invoiceImportOKMsgReturn [2, 2, 0]"));
        assertEquals(0, new BigDecimal("130").compareTo((BigDecimal) db.getOneRecorder("select sum(iTaxAmount) s from TX_PaymentVoucher").get("s")));

        String again = save(list("0"), "false");
        // Saving again without cover saves nothing, skips both rows, and reports them as
        // duplicates.
        assertTrue(again, again.contains("invoiceImportMsgReturn [2, 0, 2]") && again.contains("重复"));
        // With cover the two rows are replaced, so the table still has two rows rather than four.
        assertTrue(save(list("0"), "true").contains("invoiceImportOKMsgReturn [2, 2, 0]"));
        assertEquals(2, db.getNumberResult("select count(*) from TX_PaymentVoucher").intValue());
        // Once saved, the voucher is gone from the filtered list.
        assertEquals(0, list("1").size());
    }
}
