/*
 * Drives the input-invoice plugins: period look-up, supplier and material fill, voucher code,
 * pre-save checks, void and batch void, batch adjust and month recompute. Before each test,
 * `setUp` opens a fresh database through `HostDb` and seeds the rows that most tests rely on. The
 * seed is leaf periods 11 and 12 of 2026, three input invoices, a summary record for December and
 * one supplier. Each test runs one plugin through the `Forms` helpers or a direct call. It then
 * compares the form's return value, widget values or events, or rows read back through the shared
 * `db` handle.
 */
package com.meltavan.a6.ftc.invoice;

import static com.meltavan.a6.ftc.invoice.Forms.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.ftc.invoice.plugin.CheckBeforeSave;
import com.meltavan.a6.ftc.invoice.plugin.CheckInvalid;
import com.meltavan.a6.ftc.invoice.plugin.CheckVou;
import com.meltavan.a6.ftc.invoice.plugin.DealPeriodPlugin;
import com.meltavan.a6.ftc.invoice.plugin.InvAdjust;
import com.meltavan.a6.ftc.invoice.plugin.InvoiceDateUpdatePlugin;
import com.meltavan.a6.ftc.invoice.plugin.InvoiceVoidPlugin;
import com.meltavan.a6.ftc.invoice.plugin.MaterialFillRowPlugin;
import com.meltavan.a6.ftc.invoice.plugin.VouBeforeSavePlugin;
import com.meltavan.a6.ftc.invoice.plugin.VouDoCodePlugin;
import com.meltavan.a6.ftc.invoice.plugin.UpdateCustNoPlugin;
import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.wtool.RowCmd;

/** Input invoices: look-ups, pre-save checks, void, batch adjust, month recompute. */
public class InvoiceChecksTest {

    /**
     * All seeding and read-back go through this one default service, so a test sees exactly what
     * `setUp` and its own inserts wrote.
     */
    private final DbSvr db = DbSvr.getDefaultDbService();

    @Before
    public void setUp() {
        // This comes before every insert, because the seed rows below must land in the database it
        // opens.
        HostDb.openFresh();
        // The end times run to 23:59:59, so a timestamp late on the last day still falls inside
        // its month; no 2027 period exists, which the period look-up relies on.
        db.update("insert into GL_Period (iYear, iMonth, dBeginDate, dEndDate, iLeaf) values"
                + " (2026, 11, '2026-11-01', '2026-11-30 23:59:59', 1), (2026, 12, '2026-12-01', '2026-12-31 23:59:59', 1)");
        // The placeholders are guid, month, number, invoice date, check time, status and summary
        // id. Invoice code 3100, supplier s1, tax 13, check result 1 and category 1 are the same
        // for every row.
        String insert = "insert into TX_InputVATInvoice (cGUID, iYear, iMonth, cCode, cInvoiceCode, cSupGUID,"
                + " dInvoiceDate, iCheckTime, iTaxAmount, iCheckResult, iStatus, iTaxInvoCat, cSumOutVATID)"
                + " values (?, 2026, ?, ?, '3100', 's1', ?, ?, 13, 1, ?, 1, ?)";
        // in1 is a plain November invoice with status 0 and no summary, the one the void and
        // voucher checks act on.
        db.update(insert, "in1", 11, "0001", "2026-11-02", "2026-11-15", 0, null);
        // in2 has status 2, which the checks below report as already void.
        db.update(insert, "in2", 11, "0002", "2026-11-03", "2026-11-16", 2, null);
        // in3 sits in December and carries summary id sum1, so it counts as summarised.
        db.update(insert, "in3", 12, "0003", "2026-12-01", "2026-12-05", 0, "sum1");
        // A summary row for 2026/12 makes December a summarised period, which the duplicate,
        // adjust and void checks all hit.
        db.update("insert into TX_InputSumVATInvoice (cGUID, iYear, iMonth, iTaxAmount) values ('sum1', 2026, 12, 13)");
        db.update("insert into CM_Supplier (cGUID, cCode, cName, cRegCode) values ('s1', 'S01', 'North Steel', '91310001A')");
    }

    /**
     * Comparing the list's `toString` checks every row and column at once, in the order the select
     * asks for.
     */
    private String rows(String sql) {
        return db.getListResult(sql).toString();
    }

    @Test
    public void invoiceDateGivesItsPeriod() {
        // 2026-12-09 falls in period 12, so the action returns 1 and sets `iYear` and `iMonth` as
        // widget values.
        AbstractForm form = Forms.action(new DealPeriodPlugin(), "outputGetPeriod", "dInvoiceDate", "2026-12-09");
        assertEquals(1, form.getReturn());
        assertEquals("{iYear=2026, iMonth=12}", form.getWidgetValues().toString());
        // No period covers 2027-01-09, so the input variant returns 0.
        assertEquals(0, Forms.action(new DealPeriodPlugin(), "inputGetPeriod", "iCheckTime", "2027-01-09").getReturn());
    }

    @Test
    public void chosenSupplierFillsTaxNumberAndName() {
        // The supplier guid s1 is looked up in `CM_Supplier`, and its `cRegCode` and name come
        // back as the tax number and name widgets.
        AbstractForm form = Forms.submit(new UpdateCustNoPlugin(), "item", "sup", "cSupGUID", "s1");
        assertEquals("{cSupTaxNo=91310001A, cSupName=North Steel}", form.getWidgetValues().toString());
    }

    @Test
    public void chosenMaterialFillsTheLineAndItsTaxPrice() {
        // Worked numbers follow: amount 100 at rate 13 gives tax 13 and total 113, and 113 / 3
        // gives a tax price of 37.666666667, kept to nine decimals.
        db.update("insert into CM_Material (cGUID, cMatCode, cMatName, cSpec, iTaxRate) values ('m1', 'M01', 'Steel plate', '5mm', 13)");
        AbstractForm form = new AbstractForm("form");
        Map<String, Object> row = new HashMap<String, Object>();
        new MaterialFillRowPlugin().fillRow(form, Forms.bus(form, "update", "1", "cmatguid", "m1", "iamt", "100",
                "iqty", "3"), new RowCmd("list"), row);
        assertEquals("Steel plate 13.000000000 113.000000000 37.666666667", row.get("cmatname") + " " + row.get("itax")
                + " " + row.get("itotal") + " " + row.get("itaxprice"));
    }

    @Test
    public void aMaterialChosenOnALineWithoutQuantityFillsItWithoutTaxPrice() {
        db.update("insert into CM_Material (cGUID, cMatCode, cMatName, cSpec, iTaxRate) values ('m1', 'M01', 'Steel plate', '5mm', 13)");
        AbstractForm form = new AbstractForm("form");
        Map<String, Object> row = new HashMap<String, Object>();
        // Quantity 0 still gives total 113, but the tax price stays null, so there is no division
        // by zero.
        new MaterialFillRowPlugin().fillRow(form, Forms.bus(form, "update", "1", "cmatguid", "m1", "iamt", "100",
                "iqty", "0"), new RowCmd("list"), row);
        assertEquals("Steel plate 113.000000000 null", row.get("cmatname") + " " + row.get("itotal") + " " + row.get("itaxprice"));
    }

    @Test
    public void chosenMaterialFillsItsUnitIdAndName() {
        db.update("insert into CM_Unit (cGUID, cCode, cName) values ('u1', '01', 'Ton')");
        db.update("insert into CM_Material (cGUID, cMatCode, cMatName, cUnitGUID, iTaxRate) values ('m1', 'M01', 'Steel plate', 'u1', 13)");
        AbstractForm form = new AbstractForm("form");
        Map<String, Object> row = new HashMap<String, Object>();
        // The material's `cUnitGUID` is joined to `CM_Unit` to fill both the unit id and its name
        // on the row.
        new MaterialFillRowPlugin().fillRow(form, Forms.bus(form, "update", "1", "cmatguid", "m1"), new RowCmd("list"), row);
        assertEquals("u1 Ton", row.get("cunitguid") + " " + row.get("cunitname"));
    }

    @Test
    public void aMaterialChosenBeforeTheAmountFillsTheLineWithoutTax() {
        db.update("insert into CM_Material (cGUID, cMatCode, cMatName, cSpec, iTaxRate) values ('m1', 'M01', 'Steel plate', '5mm', 13)");
        AbstractForm form = new AbstractForm("form");
        Map<String, Object> row = new HashMap<String, Object>();
        // With empty amount and quantity the name is still filled, but no tax is computed, so
        // `itax` stays null.
        new MaterialFillRowPlugin().fillRow(form, Forms.bus(form, "update", "1", "cmatguid", "m1", "iamt", "", "iqty", ""),
                new RowCmd("list"), row);
        assertEquals("Steel plate null", row.get("cmatname") + " " + row.get("itax"));
    }

    @Test
    public void voucherCodeGetsTheVoucherWord() {
        db.update("insert into GL_VoucherType (cGUID, cName) values ('vt1', 'PZ')");
        db.update("insert into TX_PaymentVoucher (cGUID, cCode, cVouTypeGUID) values ('p1', '12', 'vt1')");
        VouDoCodePlugin plugin = new VouDoCodePlugin();
        // The table name tells the plugin which voucher table to read `cVouTypeGUID` from.
        plugin.setValue("tableName", "TX_PaymentVoucher");
        // On blur the voucher type name PZ comes back; on focus the return is an empty string.
        assertEquals("PZ", Forms.submit(plugin, "item", "codeonblur", "cGUID", "p1").getReturn());
        assertEquals("", Forms.submit(plugin, "item", "codefocus", "cGUID", "p1").getReturn());
    }

    @Test
    public void voucherInASummarisedPeriodOrTwiceIsNotSaved() {
        // p1 (November, number 12) matches the bus values below, and p2 puts summary id vs into
        // December.
        db.update("insert into TX_PaymentVoucher (cGUID, iYear, iMonth, cCode, cVouTypeGUID, iRows, cSupGUID,"
                + " cSumOutVATID) values ('p1', 2026, 11, '12', 'vt1', 1, 's1', null), ('p2', 2026, 12, '1', 'vt1', 1, 's1', 'vs')");
        AbstractForm form = new AbstractForm("form");
        form.setAttribute("H1", "TX_PaymentVoucher");
        // These values repeat p1's number, type, row count and supplier in November, so the first
        // save is refused as a repeat.
        DataMsgBus bus = Forms.bus(form, "dVouDate", "2026-11-20", "cCode", "12", "cVouTypeGUID", "vt1", "iRows", 1,
                "cSupGUID", "s1", "iTaxAmount", "13");
        try {
            new VouBeforeSavePlugin().beforeSave(form, bus);
            fail();
        } catch (CodeException e) {
            assertEquals("ftcVaInvoiceException.invoiceReVouTaxException", e.getMessage());
        }
        // Moving the date into December changes the refusal to the summarised-period exception,
        // because p2 carries a summary id there.
        bus.send("dVouDate", "2026-12-02");
        try {
            new VouBeforeSavePlugin().beforeSave(form, bus);
            fail();
        } catch (CodeException e) {
            assertEquals("ftcVaInvoiceException.invoiceVouHasSumException", e.getMessage());
        }
    }

    @Test
    public void duplicateNumberAndSummarisedPeriodStopTheSave() {
        CheckBeforeSave check = new CheckBeforeSave();
        check.setValue("table", "TX_InputVATInvoice");
        // A new guid with in1's number and invoice code is reported as a duplicate. Saving in1
        // itself returns an empty string, so a record is not counted against itself.
        assertEquals("发票号码和代码组合重复，请修改发票号码或代码再保存。", Forms.submit(check, "cGUID", "new",
                "cCode", "0001", "cInvoiceCode", "3100", "iYear", "2026", "iMonth", "11").getReturn());
        assertEquals("", Forms.submit(check, "cGUID", "in1", "cCode", "0001", "cInvoiceCode", "3100",
                "iYear", "2026", "iMonth", "11").getReturn());
        // Number 0009 is unique, but period 12 already has sum1, so the summary message comes
        // back.
        assertEquals("发票所在期间已经存在汇总记录。", Forms.submit(check, "cGUID", "new", "cCode", "0009",
                "cInvoiceCode", "3100", "iYear", "2026", "iMonth", "12").getReturn());
    }

    @Test
    public void invalidCheckTellsVoidSummarisedAndVouchered() {
        // The link from in1 to a voucher goes through `FAP_BILL_VOU_REL`, which is what marks in1
        // as vouchered.
        db.update("insert into GL_Voucher (cGUID, iYear, iMonth) values ('gv1', 2026, 11)");
        db.update("insert into FAP_BILL_VOU_REL (cBillGuid, cVouGuid) values ('in1', 'gv1')");
        db.update("insert into TX_InputVATInvoice (cGUID, iYear, iMonth, iStatus) values ('in4', 2026, 11, 0)");
        // The return value's type varies with the case: a message for vouchered or void, the
        // summary id for a summarised invoice, true for an invoice that exists and is free, and
        // false for an unknown guid.
        assertEquals("该发票已生成凭证", invalid("in1"));
        assertEquals("该发票为作废发票", invalid("in2"));
        assertEquals("sum1", invalid("in3"));
        assertEquals(true, invalid("in4"));
        assertEquals(false, invalid("none"));
    }

    @Test
    public void voucheredOrVoidInvoiceIsReported() {
        db.update("insert into GL_Voucher (cGUID, iYear, iMonth) values ('gv1', 2026, 11)");
        db.update("insert into FAP_BILL_VOU_REL (cBillGuid, cVouGuid) values ('in1', 'gv1')");
        CheckVou check = new CheckVou();
        check.setValue("table", "TX_InputVATInvoice");
        // in1 is reported through its voucher link and in2 through status 2; in3 has neither, so
        // no return value is set at all.
        assertEquals("发票已经生成凭证。", Forms.submit(check, "cGUID", "in1").getReturn());
        assertEquals("该发票为作废发票。", Forms.submit(check, "cGUID", "in2").getReturn());
        assertEquals(false, Forms.submit(check, "cGUID", "in3").hasReturn());
    }

    /**
     * The helper returns `Object` because `CheckInvalid` returns strings in some cases and
     * booleans in others.
     */
    private Object invalid(String guid) {
        return Forms.submit(new CheckInvalid(), "cGUID", guid, "tableName", "TX_InputVATInvoice").getReturn();
    }

    private InvoiceVoidPlugin voidPlugin() {
        InvoiceVoidPlugin plugin = new InvoiceVoidPlugin();
        // The update takes the new status first and the guid second; void writes 2 and cancel
        // writes 1.
        plugin.setValue("VoidInvSQL", "update TX_InputVATInvoice set iStatus = ? where cGUID = ?");
        plugin.setValue("getDetailSQLID", "invVoid.inputDetail");
        plugin.setValue("getSumSQLID", "invVoid.inputSum");
        return plugin;
    }

    @Test
    public void invoiceIsVoidedAndVoidCancelled() {
        Forms.action(voidPlugin(), "submitVoidInv", "cGUID", "in1");
        assertEquals("[{iStatus=2}]", rows("select iStatus from TX_InputVATInvoice where cGUID = 'in1'"));
        Forms.action(voidPlugin(), "cancelVoidInv", "cGUID", "in1");
        // After cancelling, the status is 1 rather than in1's seeded 0.
        assertEquals("[{iStatus=1}]", rows("select iStatus from TX_InputVATInvoice where cGUID = 'in1'"));
    }

    @Test
    public void voidCheckTellsVoucherAndSummary() {
        db.update("insert into GL_Voucher (cGUID, iYear, iMonth) values ('gv1', 2026, 11)");
        db.update("insert into FAP_BILL_VOU_REL (cBillGuid, cVouGuid) values ('in1', 'gv1')");
        InvoiceVoidPlugin plugin = voidPlugin();
        // This select yields 3 when the invoice has a voucher link and 0 otherwise.
        plugin.setValue("checkGenVouSQL", "select case when exists (select 1 from FAP_BILL_VOU_REL where cBillGuid = ?)"
                + " then 3 else 0 end genVoucherFlag");
        plugin.setValue("checkSumInvSQL", "select top 1 cGUID from TX_InputSumVATInvoice where iYear = ? and iMonth = ?");
        // The codes map as follows: in1 gives g for vouchered, in3 gives s for a summarised
        // period, and in2 gives ngs for neither.
        assertEquals("g", Forms.action(plugin, "checkSumInvGenVou", "cGUID", "in1", "iYear", "2026", "iMonth", "11").getReturn());
        assertEquals("s", Forms.action(plugin, "checkSumInvGenVou", "cGUID", "in3", "iYear", "2026", "iMonth", "12").getReturn());
        assertEquals("ngs", Forms.action(plugin, "checkSumInvGenVou", "cGUID", "in2", "iYear", "2026", "iMonth", "11").getReturn());
    }

    @Test
    public void batchVoidSkipsVoidAndSummarisedInvoices() {
        // Of three invoices, in2 is skipped as already void and in3 as summarised. The event lists
        // each skipped one and ends with a count of 3 processed and 1 voided.
        AbstractForm form = Forms.action(voidPlugin(), "batchSubmitVoidInv", "cGUIDs", list("in1", "in2", "in3"));
        assertEquals("[page bus messeger = 【发票代码:0002,发票号码:3100】：已经作废，不能进行作废！\n"
                + "【发票代码:0003,发票号码:3100】：期间已汇总，不能进行作废！\n\n共3条，成功作废1条]", form.getEvents().toString());
        // Only in1 changes, to 2; in2 was 2 already and in3 keeps 0.
        assertEquals("[{cGUID=in1, iStatus=2}, {cGUID=in2, iStatus=2}, {cGUID=in3, iStatus=0}]",
                rows("select cGUID, iStatus from TX_InputVATInvoice order by cGUID"));
    }

    @Test
    public void checkResultIsAdjustedIntoTheCheckPeriod() {
        // `adjustResult3` is the new check result and `iCheckTime` the check date. A date of
        // 2026-11-20 keeps both invoices in month 11, and the return counts 2 adjusted rows.
        AbstractForm form = Forms.submit(new InvAdjust(), "cGUIDs", list("in1", "in2"), "adjustItem", "iCheckResult",
                "adjustResult3", "0", "iCheckTime", "2026-11-20");
        assertEquals("调整完成2条！", form.getReturn());
        assertEquals("[{iCheckResult=0, iMonth=11}, {iCheckResult=0, iMonth=11}]",
                rows("select iCheckResult, iMonth from TX_InputVATInvoice where cGUID in ('in1', 'in2') order by cGUID"));
        // Moving in1's check date into December is refused, because period 12 has a summary.
        form = Forms.submit(new InvAdjust(), "cGUIDs", list("in1"), "adjustItem", "iCheckResult",
                "adjustResult3", "1", "iCheckTime", "2026-12-20");
        assertEquals("发票所调整期间已经存在汇总记录！", form.getReturn());
        // A `FixedAssets` adjustment on in3 is refused too, because in3 already lies in the
        // summarised December.
        form = Forms.submit(new InvAdjust(), "cGUIDs", list("in3"), "adjustItem", "FixedAssets", "adjustResult", "1");
        assertEquals("发票所调整期间已经存在汇总记录！", form.getReturn());
    }

    @Test
    public void monthsAreRecomputedFromTheCheckDate() {
        // Each month is reset to something wrong first. in1's check time 2026-11-15 brings it back
        // to 11, while in2 with no check time keeps 5.
        db.update("update TX_InputVATInvoice set iMonth = 1 where cGUID = 'in1'");
        db.update("update TX_InputVATInvoice set iCheckTime = null, iMonth = 5 where cGUID = 'in2'");
        Forms.action(new InvoiceDateUpdatePlugin(), "setInPutInvoiceDate");
        assertEquals("[{cGUID=in1, iMonth=11}, {cGUID=in2, iMonth=5}, {cGUID=in3, iMonth=12}]",
                rows("select cGUID, iMonth from TX_InputVATInvoice order by cGUID"));
        // The output invoice has year 2025, month 1 but an invoice date in 2026-12, so the
        // recompute moves both year and month.
        db.update("insert into TX_OutputVATInvoice (cGUID, iYear, iMonth, dInvoiceDate) values ('out1', 2025, 1, '2026-12-24')");
        Forms.action(new InvoiceDateUpdatePlugin(), "setOutPutInvoiceDate");
        assertEquals("[{iYear=2026, iMonth=12}]", rows("select iYear, iMonth from TX_OutputVATInvoice"));
    }
}
