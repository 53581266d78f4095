/*
 * Covers the legacy .xls template import through `ImportFromTemplatePlugin` and
 * `ImportService.importFromTemplate`, for input invoices, output invoices and payment vouchers.
 * Each test writes a sheet with `Sheets.write` from pipe-separated rows, sends it as `fileupload`
 * with a `cover` flag, and checks the result. The result is read from the form's events or from
 * the rows written. The event `invoiceImportMsgReturn [a, b, c]` matches the rows as total,
 * imported and reported. In the first test, for example, there are two data rows, one row lands in
 * the table and one row is refused. `setUp` seeds two-decimal preferences, period 2026/03 and
 * supplier sup1.
 */
package com.meltavan.a6.ftc.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Map;

import jxl.Workbook;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.meltavan.a6.ftc.invoice.plugin.ImportFromTemplatePlugin;
import com.meltavan.a6.ftc.invoice.service.ImportService;
import com.meltavan.host.HostDb;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.keygen.BusinessKey;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

/** The legacy .xls template import (row 1 "y" flags, row 2 field names, data from row 3). */
public class LegacyTemplateImportTest {

    /**
     * Each test gets its own temporary folder for the sheets it writes.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final DbSvr db = DbSvr.getDefaultDbService();

    @Before
    public void setUp() {
        HostDb.openFresh();
        // Both tax amounts and currency amounts are set to two decimals.
        db.update("insert into AOS_PREF_VALUE (cCode, cValue) values ('A6_TX_TaxAmtDecLen', '2'), ('GL_Param_CurrDecLen', '2')");
        db.update("insert into GL_Period (iYear, iMonth, dBeginDate, dEndDate, iLeaf) values (2026, 3, '2026-03-01', '2026-03-31', 1)");
        db.update("insert into CM_Supplier (cGUID, cCode, cName, cRegCode) values ('sup1', 'S01', 'Acme Supply', '913100001X')");
    }

    @Test
    public void flaggedColumnsAreImportedAndABadInvoiceTypeRefused() throws Exception {
        // Row 2 flags every column except `cRemark`, so that column is left out of the import.
        File xls = Sheets.write(tmp.newFile("upload_legacy.xls"), new String[][] {
                Sheets.row("发票|发票|发票|供应商|供应商|金额|金额|金额|认证|认证|发票|发票|发票|固定资产|抵扣|备注"),
                Sheets.row("y|y|y|y|y|y|y|y|y|y|y|y|y|y|y|n"),
                Sheets.row("dInvoiceDate|cCode|cInvoiceCode|cSupName|cSupTaxNo|iNTaxAmount|iTaxRate|iTaxAmount|iCheckTime|iCheckResult|iTaxInvoCat|iRedInvo|iStatus|FixedAssets|iDeduction|cRemark"),
                Sheets.row("2026-03-05|3600261130|00060001|Acme Supply|913100001X|1000|13|130|2026-03-20|1|1|0|1|-1|-1|"),
                Sheets.row("2026-03-06|3600261130|00060002|Acme Supply|913100001X|200|13|26|2026-03-21|1|9|0|1|-1|-1|") });
        ImportFromTemplatePlugin plugin = new ImportFromTemplatePlugin();
        plugin.setValue("table", "TX_InputVATInvoice");
        AbstractForm form = new AbstractForm("ftc_bi_input_importFromTemplate");
        DataMsgBus bus = new DataMsgBus();
        bus.setForm(form);
        bus.send("fileupload", Sheets.upload(xls));
        bus.send("cover", "false");
        plugin.doSubmitAction(form, bus);

        String shown = form.getEvents().toString();
        assertTrue(shown, shown.contains("invoiceImportMsgReturn [2, 1, 1]") && shown.contains("该发票的发票类型不符合规定"));
        Map row = db.getOneRecorder("select cSupGUID, iYear, iMonth, iTaxAmount, iDataSource from TX_InputVATInvoice where cInvoiceCode = '00060001'");
        // The supplier guid is resolved from the sheet's supplier name and tax number.
        assertEquals("sup1", row.get("cSupGUID"));
        assertEquals(3, ((Number) row.get("iMonth")).intValue());
        assertEquals(130, ((Number) row.get("iTaxAmount")).intValue());
        assertEquals(1, db.getNumberResult("select count(*) from TX_InputVATInvoice").intValue());
    }

    @Test
    public void theFlagAndFieldNameRowsOfASheetAreNotImportedAsInvoices() throws Exception {
        // This sheet has no `cSupName` column, gives the rate as 0.13 and sets `iDataSource` to 3.
        File xls = Sheets.write(tmp.newFile("upload_plain.xls"), new String[][] {
                Sheets.row("发票|发票|发票|供应商|金额|金额|金额|认证|认证|发票|发票|发票|固定资产|抵扣|来源"),
                Sheets.row("y|y|y|y|y|y|y|y|y|y|y|y|y|y|y"),
                Sheets.row("dInvoiceDate|cCode|cInvoiceCode|cSupTaxNo|iNTaxAmount|iTaxRate|iTaxAmount|iCheckTime|iCheckResult|iTaxInvoCat|iRedInvo|iStatus|FixedAssets|iDeduction|iDataSource"),
                Sheets.row("2026-03-05|3600261130|00060001|913100001X|1000|0.13|130|2026-03-20|1|1|0|1|-1|-1|3") });
        Workbook wb = Workbook.getWorkbook(xls);
        // The service is called directly with cover off, so the count covers data rows only.
        Map result = ImportService.getInstance("TX_InputVATInvoice", "false", db).importFromTemplate(wb, "ftc_bi_input_importFromTemplate");
        wb.close();
        assertEquals(result.toString(), 1, ((Number) result.get("importOKNum")).intValue());
        // Only the row from row 4 is imported; the flag and field-name rows produce no invoice.
        assertEquals("[{cInvoiceCode=00060001}]", db.getListResult("select cInvoiceCode from TX_InputVATInvoice").toString());
    }

    @Test
    public void inputAmountsWithTheYuanSignAndThousandsAreImportedInFull() throws Exception {
        File xls = Sheets.write(tmp.newFile("upload_legacy.xls"), new String[][] {
                Sheets.row("发票|发票|发票|供应商|供应商|金额|金额|金额|认证|认证|发票|发票|发票|固定资产|抵扣|备注"),
                Sheets.row("y|y|y|y|y|y|y|y|y|y|y|y|y|y|y|n"),
                Sheets.row("dInvoiceDate|cCode|cInvoiceCode|cSupName|cSupTaxNo|iNTaxAmount|iTaxRate|iTaxAmount|iCheckTime|iCheckResult|iTaxInvoCat|iRedInvo|iStatus|FixedAssets|iDeduction|cRemark"),
                Sheets.row("2026-03-05|3600261130|00060001|Acme Supply|913100001X|\"￥\"10,000.00|13|\"￥\"1,300.00|2026-03-20|1|1|0|1|-1|-1|") });
        ImportFromTemplatePlugin plugin = new ImportFromTemplatePlugin();
        plugin.setValue("table", "TX_InputVATInvoice");
        AbstractForm form = new AbstractForm("ftc_bi_input_importFromTemplate");
        plugin.doSubmitAction(form, Forms.bus(form, "fileupload", Sheets.upload(xls), "cover", "false"));
        Map row = db.getOneRecorder("select iNTaxAmount, iTaxAmount from TX_InputVATInvoice where cInvoiceCode = '00060001'");
        assertEquals(10000, ((Number) row.get("iNTaxAmount")).intValue());
        assertEquals(1300, ((Number) row.get("iTaxAmount")).intValue());
    }

    @Test
    public void anInputSheetWithColumnsNotImportedDrawsNoOutputBillCodes() throws Exception {
        // The output bill key draws date-prefixed codes starting TO with four digits; the next key
        // is read before the import for comparison.
        BusinessKey outputCodes = BusinessKey.initAsStaticAndDatePrefixKey("TO", "yyyyMMdd", 4);
        String next = outputCodes.readNextKey(null);
        File xls = Sheets.write(tmp.newFile("upload_legacy.xls"), new String[][] {
                Sheets.row("发票|发票|发票|供应商|供应商|商品|金额|金额|金额|认证|认证|发票|发票|发票|固定资产|抵扣"),
                Sheets.row("y|y|y|n|y|n|y|y|y|y|y|y|y|y|y|y"),
                Sheets.row("dInvoiceDate|cCode|cInvoiceCode|cSupName|cSupTaxNo|cSpec|iNTaxAmount|iTaxRate|iTaxAmount|iCheckTime|iCheckResult|iTaxInvoCat|iRedInvo|iStatus|FixedAssets|iDeduction"),
                Sheets.row("2026-03-05|3600261130|00060001|Acme Supply|913100001X|A4|1000|13|130|2026-03-20|1|1|0|1|-1|-1") });
        ImportFromTemplatePlugin plugin = new ImportFromTemplatePlugin();
        plugin.setValue("table", "TX_InputVATInvoice");
        AbstractForm form = new AbstractForm("ftc_bi_input_importFromTemplate");
        plugin.doSubmitAction(form, Forms.bus(form, "fileupload", Sheets.upload(xls), "cover", "false"));
        // The imported input invoice gets a bill code starting TI.
        assertEquals(1, db.getNumberResult("select count(*) from TX_InputVATInvoice where cBillCode like 'TI%'").intValue());
        // The next TO key is unchanged, which shows the input import drew no output codes.
        assertEquals(next, outputCodes.readNextKey(null));
    }

    @Test
    public void anOutputInvoiceWithFormattedTotalsAndABracketedDiscountLineIsReadAndChecked() throws Exception {
        File xls = Sheets.write(tmp.newFile("upload_output.xls"), new String[][] {
                Sheets.row("发票|发票|发票|客户|客户|发票|发票|发票"),
                Sheets.row("y|y|y|y|y|y|y|y"),
                Sheets.row("dInvoiceDate|cCode|cInvoiceCode|cCustName|cCustTaxNo|iTaxInvoCat|iRedInvo|iStatus"),
                Sheets.row("2026-03-05|4400261130|00070001|Dune|9144002X|专用发票|否|正常") }, new String[][] {
                Sheets.row("发票|发票|商品|商品|商品|商品|金额|金额|金额"),
                Sheets.row("y|y|y|y|y|y|y|y|y"),
                Sheets.row("cCode|cInvoiceCode|cMatName|iTaxRate|iQTY|iPrice|iAMT|iTax|iTotal"),
                Sheets.row("4400261130|00070001|Goods|13%|10|100|1,000.00|130.00|1,130.00"),
                Sheets.row("4400261130|00070001|Discount|13%|||(100.00)|(13.00)|(113.00)") });
        ImportFromTemplatePlugin plugin = new ImportFromTemplatePlugin();
        plugin.setValue("table", "TX_OutputVATInvoice");
        AbstractForm form = new AbstractForm("ftc_bi_output_importFromTemplate");
        plugin.doSubmitAction(form, Forms.bus(form, "fileupload", Sheets.upload(xls), "cover", "false"));
        String shown = form.getEvents().toString();
        // The output import yields one invoice with nothing imported and one report, and that
        // report names the customer Dune.
        assertTrue(shown, shown.contains("invoiceImportMsgReturn [1, 0, 1]") && shown.contains("Dune"));
    }

    @Test
    public void aYuanSignedAmountAfterItsTaxIsReadAsANumberAndTheLineChecked() throws Exception {
        File xls = Sheets.write(tmp.newFile("upload_output.xls"), new String[][] {
                Sheets.row("发票|发票|发票|客户|客户|发票|发票|发票"),
                Sheets.row("y|y|y|y|y|y|y|y"),
                Sheets.row("dInvoiceDate|cCode|cInvoiceCode|cCustName|cCustTaxNo|iTaxInvoCat|iRedInvo|iStatus"),
                Sheets.row("2026-03-05|4400261130|00070001|Dune|9144002X|专用发票|否|正常") }, new String[][] {
                Sheets.row("发票|发票|商品|商品|金额|金额"),
                Sheets.row("y|y|y|y|y|y"),
                Sheets.row("cCode|cInvoiceCode|cMatName|iTaxRate|iTax|iAMT"),
                Sheets.row("4400261130|00070001|Goods|13%|\"￥\"130.00|\"￥\"1,000.00") });
        ImportFromTemplatePlugin plugin = new ImportFromTemplatePlugin();
        plugin.setValue("table", "TX_OutputVATInvoice");
        AbstractForm form = new AbstractForm("ftc_bi_output_importFromTemplate");
        plugin.doSubmitAction(form, Forms.bus(form, "fileupload", Sheets.upload(xls), "cover", "false"));
        String shown = form.getEvents().toString();
        assertTrue(shown, shown.contains("invoiceImportMsgReturn [1, 0, 1]"));
    }

    @Test
    public void payVouchersAreImportedAndAnUnknownVoucherTypeRefused() throws Exception {
        // Account 22210101 is registered as a VAT account with sign 2, so the voucher rows can
        // resolve their account.
        db.update("insert into GL_Account (cGUID, cCode, iBalanceDir, cName) values ('a-vat', '22210101', 1, 'Input VAT')");
        db.update("insert into TX_TXAccount (cAcctGUID, cCode, iVatTaxSign) values ('a-vat', '22210101', 2)");
        db.update("insert into GL_VoucherType (cGUID, cName) values ('vt1', 'Transfer')");
        // This layout has no flag or field-name rows: row 1 holds the captions and data starts at
        // row 2.
        File xls = Sheets.write(tmp.newFile("upload_pay.xls"), new String[][] {
                Sheets.row("凭证号码|凭证行|税额合计|供应商|供应商纳税识别号|凭证类型(填写名称)|科目代码（填写编码）|凭证日期（如2008-08-08）|红字凭证（1-是，0-否）|作废凭证（2-是，1-否）"),
                Sheets.row("0007|2|130|Acme Supply|913100001X|Transfer|22210101|2026-03-12|0|1"),
                Sheets.row("0008|1|50|Acme Supply|913100001X|Nope|22210101|2026-03-13|0|1") });
        ImportFromTemplatePlugin plugin = new ImportFromTemplatePlugin();
        plugin.setValue("table", "TX_PaymentVoucher");
        AbstractForm form = new AbstractForm("ftc_bi_payVoucher_importFromTemplate");
        DataMsgBus bus = new DataMsgBus();
        bus.setForm(form);
        bus.send("fileupload", Sheets.upload(xls));
        bus.send("cover", "false");
        plugin.doSubmitAction(form, bus);

        String shown = form.getEvents().toString();
        // Voucher 0008 names an unknown type, Nope, and is refused; 0007 goes in.
        assertTrue(shown, shown.contains("invoiceImportMsgReturn [2, 1, 1]") && shown.contains("凭证类型关联不到基础数据"));
        Map row = db.getOneRecorder("select cSupGUID, cVouTypeGUID, cAcctGUID, iYear, iMonth from TX_PaymentVoucher where cCode = '0007'");
        assertEquals("sup1", row.get("cSupGUID"));
        assertEquals("vt1", row.get("cVouTypeGUID"));
        // Supplier, voucher type and account are all resolved from names and codes in the sheet.
        assertEquals("a-vat", row.get("cAcctGUID"));
    }

    @Test
    public void aBracketedTaxAmountWithThousandsIsImportedAsNegative() throws Exception {
        db.update("insert into GL_Account (cGUID, cCode, iBalanceDir, cName) values ('a-vat', '22210101', 1, 'Input VAT')");
        db.update("insert into TX_TXAccount (cAcctGUID, cCode, iVatTaxSign) values ('a-vat', '22210101', 2)");
        db.update("insert into GL_VoucherType (cGUID, cName) values ('vt1', 'Transfer')");
        File xls = Sheets.write(tmp.newFile("upload_pay.xls"), new String[][] {
                Sheets.row("凭证号码|凭证行|税额合计|供应商|供应商纳税识别号|凭证类型(填写名称)|科目代码（填写编码）|凭证日期（如2008-08-08）|红字凭证（1-是，0-否）|作废凭证（2-是，1-否）"),
                Sheets.row("0007|1|(1,300.00)|Acme Supply|913100001X|Transfer|22210101|2026-03-12|1|1") });
        ImportFromTemplatePlugin plugin = new ImportFromTemplatePlugin();
        plugin.setValue("table", "TX_PaymentVoucher");
        AbstractForm form = new AbstractForm("ftc_bi_payVoucher_importFromTemplate");
        plugin.doSubmitAction(form, Forms.bus(form, "fileupload", Sheets.upload(xls), "cover", "false"));
        assertEquals(-1300, db.getNumberResult("select iTaxAmount from TX_PaymentVoucher where cCode = '0007'").intValue());
    }

    @Test
    public void oracleErpPayVouchersTakeFormattedAmountsAndNewTypesAndReportABlankAmount() throws Exception {
        // The Oracle ERP layout is picked by its header row. The rows group by voucher number,
        // carry dates in day-month-year order and take the amount from the debit column.
        db.update("insert into TX_TXAccount (cAcctGUID, cCode, iVatTaxSign) values ('a-vat', '21710101', 2)");
        db.update("insert into GL_VoucherType (cGUID, cName, iNumber) values ('vt1', 'Standard', 4)");
        String head = "单据分类|备注|行类型|总账凭证编号|会计计算日期|||供应商名称|||||借方|贷方|||||";
        // No `cover` value is sent in this test.
        File xls = Sheets.write(tmp.newFile("upload_oracle.xls"), new String[][] {
                Sheets.row(head),
                Sheets.row("发票|Acme Supply:first|Standard|V001|05-03-2026|||Acme Supply|||||||||||"),
                Sheets.row("发票|Acme Supply:second|Standard|V001|05-03-2026|||Acme Supply|||||1,300.00||||||"),
                Sheets.row("发票|Acme Supply:third|Service|V002|06-03-2026|||Acme Supply|||||50||||||") });
        ImportFromTemplatePlugin plugin = new ImportFromTemplatePlugin();
        plugin.setValue("table", "TX_PaymentVoucher");
        AbstractForm form = new AbstractForm("ftc_bi_payVoucher_importFromTemplate");
        DataMsgBus bus = new DataMsgBus();
        bus.setForm(form);
        bus.send("fileupload", Sheets.upload(xls));
        plugin.doSubmitAction(form, bus);

        String shown = form.getEvents().toString();
        assertTrue(shown, shown.contains("invoiceImportMsgReturn [3, 2, 1]") && shown.contains("对应行类型的借方或贷方金额为空或为0"));
        // V001 counts both its lines in `iRows` and takes 1300 from the one filled debit; V002 has
        // one line of 50.
        assertEquals("[{iRows=2, iTaxAmount=1300.000000000, iredvoucher=0}, {iRows=1, iTaxAmount=50.000000000, iredvoucher=0}]",
                db.getListResult("select iRows, iTaxAmount, iredvoucher from TX_PaymentVoucher order by cCode").toString());
        // The unknown type Service is created with `iNumber` 5, one past Standard's 4.
        assertEquals("[{cName=Standard, iNumber=4}, {cName=Service, iNumber=5}]",
                db.getListResult("select cName, iNumber from GL_VoucherType order by iNumber").toString());
    }

    @Test
    public void aFailedOracleErpImportKeepsTheVouchersItWasToReplace() throws Exception {
        db.update("insert into TX_TXAccount (cAcctGUID, cCode, iVatTaxSign) values ('a-vat', '21710101', 2)");
        db.update("insert into GL_VoucherType (cGUID, cName, iNumber) values ('vt1', 'Standard', 4)");
        // old1 and old2 have data source 3 and reuse V001 and V002, so they are the vouchers the
        // import would replace.
        db.update("insert into TX_PaymentVoucher (cGUID, iYear, iMonth, cVouTypeGUID, cCode, iRows, iTaxAmount, iDataSource) values "
                + "('old1', 2026, 3, 'vt1', 'V001', 1, 100, 3), ('old2', 2026, 3, 'vt1', 'V002', 1, 200, 3)");
        File xls = Sheets.write(tmp.newFile("upload_oracle.xls"), new String[][] {
                Sheets.row("单据分类|备注|行类型|总账凭证编号|会计计算日期|||供应商名称|||||借方|贷方|||||"),
                Sheets.row("发票|Acme Supply:first|Standard|V001|05-03-2026|||Acme Supply|||||130.00||||||"),
                Sheets.row("发票|Acme Supply:second|Standard|V002|06-03-2026|||Acme Supply|||||1,000,000,000,000.00||||||") });
        ImportFromTemplatePlugin plugin = new ImportFromTemplatePlugin();
        plugin.setValue("table", "TX_PaymentVoucher");
        AbstractForm form = new AbstractForm("ftc_bi_payVoucher_importFromTemplate");
        DataMsgBus bus = new DataMsgBus();
        bus.setForm(form);
        bus.send("fileupload", Sheets.upload(xls));
        try {
            plugin.doSubmitAction(form, bus);
            fail("the database refuses the second voucher's amount");
        } catch (CodeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("invoiceImportException"));
        }
        // After the failure both old vouchers are still present, and neither new voucher replaced
        // them.
        assertEquals("[{cGUID=old1}, {cGUID=old2}]", db.getListResult("select cGUID from TX_PaymentVoucher order by cCode").toString());
    }
}
