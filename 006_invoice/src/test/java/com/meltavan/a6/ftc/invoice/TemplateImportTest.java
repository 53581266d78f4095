/*
 * Writes .xls templates into a temp folder with Sheets and feeds them to
 * ImportFromTemplateNewPlugin under different form ids, which select input invoices, output
 * invoices, payment vouchers or receiving vouchers. Each run reports [total, imported, refused] in
 * its events and leaves a log that LogPlugin reads back and DownloadPlugin can serve from beneath
 * web.realPath. Suppliers, customers, accounts and voucher types are looked up by name or code
 * against rows seeded in setUp or in the test itself. Imports are repeated with cover false or
 * true to check that duplicates are refused and that an invoice already tied to a voucher is
 * refused rather than replaced.
 */
package com.meltavan.a6.ftc.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.meltavan.a6.ftc.invoice.plugin.ImportFromTemplateNewPlugin;
import com.meltavan.a6.ftc.invoice.plugin.DownloadPlugin;
import com.meltavan.a6.ftc.invoice.plugin.LogPlugin;
import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

/** Template import through the new pipeline, then its log. */
public class TemplateImportTest {

    /**
     * Form id that selects the input-invoice template.
     */
    static final String INPUT_FORM = "ftc_bi_input_importFromTemplate";
    /**
     * Header row of the input template: fourteen columns ending with the fixed-assets column,
     * which the older-template test drops.
     */
    static final String INPUT_HEAD = "开票日期（如2008-08-08）|发票代码|发票号码|供应商|供应商纳税识别号|无税金额|税率|税额合计|认证日期"
            + "|认证状态(2-未认证，1-通过，-1-不通过)"
            + "|发票类型(1-增值税专用票  2增值税普通票 3-运输发票 4-农副产品收购凭证、5-海关进口增值税专用缴款书（海关完税凭证）和6-废旧物资发票)"
            + "|红字发票（1-是，0-否）|作废发票（2-是，1-否）|固定资产(1固定资产, -1不是固定资产)";

    /**
     * Output invoices come as two sheets, this header on the first and line items under
     * OUTPUT_LINE_HEAD on the second, both starting with invoice code and number.
     */
    static final String OUTPUT_FORM = "ftc_bi_output_importFromTemplate";
    static final String OUTPUT_HEAD = "发票代码|发票号码|开票客户|客户纳税识别号|开票日期（如2008-08-08）|发票类型(0-专用发票，1-废旧物资发票,2-普通发票)"
            + "|红字发票（1-红字，0-蓝字）|即征即退（1一般货物加工修理修配劳务及应税服务,2即征即退）"
            + "|货物、加工修理劳务、应税服务标志（1货物加工修理修配劳务,2有形动产租赁,3应税服务）|开票人|复核人|收款人|作废发票（2-作废，1-正常）";
    static final String OUTPUT_LINE_HEAD = "发票代码|发票号码|商品名称|规格型号|计量单位|单价|数量|金额|税率(如0.17、17%、17)|税额";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final DbSvr db = DbSvr.getDefaultDbService();
    /**
     * The three-row input workbook written in setUp and reused by several tests.
     */
    private File input;

    @Before
    public void setUp() throws Exception {
        HostDb.openFresh();
        // Each test gets a fresh web root, and import logs and downloads resolve beneath it.
        System.setProperty("web.realPath", tmp.newFolder("web").getPath());
        db.update("insert into GL_Period (iYear, iMonth, dBeginDate, dEndDate, iLeaf) values (2026, 3, '2026-03-01', '2026-03-31', 1)");
        db.update("insert into CM_Customer (cGUID, cCode, cName, cRegCode) values ('cus1', 'C01', 'Beta Trading', '914400002Y')");
        db.update("insert into CM_Material (cGUID, cMatCode, cMatName, cSpec, cUnitGUID, iTaxRate) values ('m1', 'M01', 'Widget', 'W-1', 'pcs', 0.13)");
        db.update("insert into CM_Supplier (cGUID, cCode, cName, cRegCode) values ('sup1', 'S01', 'Acme Supply', '913100001X')");
        // Three rows: the first is complete; the second has a slash date, no tax number and rate
        // 0.13; the third has invoice type 9, which the import refuses.
        input = Sheets.write(new File(tmp.getRoot(), "input.xls"), new String[][] {
                Sheets.row(INPUT_HEAD),
                Sheets.row("2026-03-05|3100261130|00010001|Acme Supply|913100001X|1000.00|13%|130.00|2026-03-20|1|1|0|1|-1"),
                Sheets.row("2026/03/08|3100261130|00010002|Acme Supply||2000.00|0.13|260.00|2026-03-25|1|1|0|1|1"),
                Sheets.row("2026-03-09|3100261130|00010003|Acme Supply|913100001X|300.00|13%|39.00|2026-03-26|1|9|0|1|-1") });
    }

    /**
     * Sends the form id, the upload map and the cover flag as the host would, and returns the form
     * so callers can read its events.
     */
    private AbstractForm importFile(File file, String formId, String cover) {
        AbstractForm form = new AbstractForm(formId);
        DataMsgBus bus = new DataMsgBus();
        bus.setForm(form);
        bus.send("_proc_formid", formId);
        bus.send("fileupload", Sheets.upload(file));
        bus.send("cover", cover);
        new ImportFromTemplateNewPlugin().doSubmitAction(form, bus);
        return form;
    }

    /**
     * The readlog action puts the log text into the logMesseger widget value.
     */
    private String readLog(String formId) {
        AbstractForm form = new AbstractForm(formId);
        DataMsgBus bus = new DataMsgBus();
        bus.setForm(form);
        bus.setNewAction("readlog");
        new LogPlugin().doSubmitAction(form, bus);
        return String.valueOf(form.getWidgetValues().get("logMesseger"));
    }

    @Test
    public void inputInvoicesImportOneRefusedThenDuplicatesRefusedWithoutCover() {
        AbstractForm form = importFile(input, INPUT_FORM, "false");
        // Three rows, two imported, one refused.
        assertTrue(form.getEvents().toString(), form.getEvents().toString().contains("invoiceImportOKMsgReturn [3, 2, 1]"));
        // Row 00010002 had no tax number: the supplier is found by name and its tax number filled
        // in, the slash date still gives month 3, and 0.13 is kept as 0.13.
        Map row = db.getOneRecorder("select cSupGUID, cSupTaxNo, iYear, iMonth, iTaxRate, FixedAssets from TX_InputVATInvoice where cInvoiceCode = '00010002'");
        assertEquals("sup1", row.get("cSupGUID"));
        assertEquals("913100001X", row.get("cSupTaxNo"));
        assertEquals(3, ((Number) row.get("iMonth")).intValue());
        assertEquals(0, new java.math.BigDecimal("0.13").compareTo((java.math.BigDecimal) row.get("iTaxRate")));
        String log = readLog(INPUT_FORM);
        // The log gives the totals and the invoice-type refusal of the third row.
        assertTrue(log, log.contains("共3条，成功2条") && log.contains("发票类型列输入不合法"));

        // Re-importing without cover refuses all three: the two stored rows as duplicates and the
        // third again.
        form = importFile(input, INPUT_FORM, "false");
        assertTrue(form.getEvents().toString().contains("invoiceImportOKMsgReturn [3, 0, 3]"));
        assertTrue(readLog(INPUT_FORM).contains("发票编码重复"));
        assertEquals(2, db.getNumberResult("select count(*) from TX_InputVATInvoice").intValue());
    }

    @Test
    public void templateWithoutFixedAssetsImportsAndKeepsTheSupplierOfTheTaxNumber() throws Exception {
        // A header without its last column is the older template; both rows have thirteen cells.
        File xls = Sheets.write(new File(tmp.getRoot(), "input-old.xls"), new String[][] {
                Sheets.row(INPUT_HEAD.substring(0, INPUT_HEAD.lastIndexOf('|'))),
                Sheets.row("2026-03-06|3100261130|00010004|Acme Supply|913100001X|500.00|13%|65.00|2026-03-20|1|1|0|1"),
                Sheets.row("2026-03-07|3100261130|00010005|ACME Supply Co.|913100001X|200.00|13%|26.00|2026-03-21|1|1|0|1") });
        // The second row names the supplier differently but carries the same tax number; both rows
        // end up on sup1, with FixedAssets defaulting to -1.
        assertTrue(importFile(xls, INPUT_FORM, "false").getEvents().toString().contains("invoiceImportOKMsgReturn [2, 2, 0]"));
        assertEquals("[{cInvoiceCode=00010004, cSupGUID=sup1, FixedAssets=-1}, {cInvoiceCode=00010005, cSupGUID=sup1, FixedAssets=-1}]",
                db.getListResult("select cInvoiceCode, cSupGUID, FixedAssets from TX_InputVATInvoice order by cInvoiceCode").toString());
    }

    @Test
    public void aRateOfThirteenWithoutPercentSignIsRefusedNotStoredAsThirteenHundredPercent() throws Exception {
        // Rate written as a bare 13, whereas 0.13 and 13% are accepted in the other rows.
        File xls = Sheets.write(new File(tmp.getRoot(), "input-rate.xls"), new String[][] { Sheets.row(INPUT_HEAD),
                Sheets.row("2026-03-06|3100261130|00010006|Acme Supply|913100001X|500.00|13|65.00|2026-03-20|1|1|0|1|-1") });
        assertTrue(importFile(xls, INPUT_FORM, "false").getEvents().toString().contains("invoiceImportOKMsgReturn [1, 0, 1]"));
        // The row is refused with the over-100 rate message rather than being stored.
        assertTrue(readLog(INPUT_FORM).contains("税率(%)不能大于100"));
    }

    @Test
    public void importIsReportedWhenItsLogFolderCannotBeMade() throws Exception {
        // web.realPath now lies beneath a plain file, so no log folder can be created there; the
        // import still completes and reports [3, 2, 1].
        System.setProperty("web.realPath", tmp.newFile("web.txt").getPath() + "/");
        AbstractForm form = importFile(input, INPUT_FORM, "false");
        assertTrue(form.getEvents().toString(), form.getEvents().toString().contains("invoiceImportOKMsgReturn [3, 2, 1]"));
    }

    @Test
    public void coverReplacesAnInvoiceUnlessItHasAVoucher() {
        importFile(input, INPUT_FORM, "false");
        // Ties invoice 00010001 to voucher v1 through FAP_BILL_VOU_REL with system code VI.
        db.update("insert into GL_Voucher (cGUID, iYear, iMonth) values ('v1', 2026, 3)");
        db.update("insert into FAP_BILL_VOU_REL (cBillGuid, cVouGuid, cSysCode) select cGUID, 'v1', 'VI' from TX_InputVATInvoice where cInvoiceCode = '00010001'");
        AbstractForm form = importFile(input, INPUT_FORM, "true");
        // With cover on, 00010002 is replaced, 00010001 is refused for its voucher and 00010003 is
        // refused again for its type, so the count stays at two.
        assertTrue(form.getEvents().toString(), form.getEvents().toString().contains("invoiceImportOKMsgReturn [3, 1, 2]"));
        assertTrue(readLog(INPUT_FORM).contains("该发票已经生成凭证,不允许覆盖"));
        assertEquals(2, db.getNumberResult("select count(*) from TX_InputVATInvoice").intValue());
    }

    /**
     * One invoice with one line; only the invoice type varies between calls.
     */
    private File output(String invoiceType) throws Exception {
        return Sheets.write(tmp.newFile(), new String[][] { Sheets.row(OUTPUT_HEAD),
                Sheets.row("4400261130|00020001|Beta Trading|914400002Y|2026-03-10|" + invoiceType + "|0|1|1|Ann|Bob|Cat|1") },
                new String[][] { Sheets.row(OUTPUT_LINE_HEAD), Sheets.row("4400261130|00020001|Widget|W-1|pcs|10|100|1000|13%|130") });
    }

    @Test
    public void outputInvoicesAreCheckedCoverRefusedOnlyForVoucheredOnesThenStopAtTheEditionCheck() throws Exception {
        // Type 7 is outside the values the header allows, so the single row is refused.
        AbstractForm form = importFile(output("7"), OUTPUT_FORM, "false");
        assertTrue(form.getEvents().toString().contains("invoiceImportOKMsgReturn [1, 0, 1]"));
        assertTrue(readLog(OUTPUT_FORM).contains("发票类型列输入不合法"));
        // Existing output invoice o1 has the same code and number and is tied to a voucher with
        // system code VO.
        db.update("insert into TX_OutputVATInvoice (cGUID, cCode, cInvoiceCode) values ('o1', '4400261130', '00020001')");
        db.update("insert into GL_Voucher (cGUID, iYear, iMonth) values ('v1', 2026, 3)");
        db.update("insert into FAP_BILL_VOU_REL (cBillGuid, cVouGuid, cSysCode) values ('o1', 'v1', 'VO')");
        // With cover on, the vouchered invoice is refused instead of replaced.
        assertTrue(importFile(output("0"), OUTPUT_FORM, "true").getEvents().toString().contains("invoiceImportOKMsgReturn [1, 0, 1]"));
        assertTrue(readLog(OUTPUT_FORM).contains("该发票已经生成凭证,不允许覆盖"));
        // Once the voucher link is gone, cover goes on to the insert, which throws.
        db.update("delete from FAP_BILL_VOU_REL");
        try {
            importFile(output("0"), OUTPUT_FORM, "true");
            fail("the edition check lets the encrypted insert through");
        } catch (CodeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("invoiceImportException"));
        }
        // Only o1 remains after the exception.
        assertEquals(1, db.getNumberResult("select count(*) from TX_OutputVATInvoice").intValue());
    }

    @Test
    public void payVouchersImportOneRefusedThenDuplicatesRefusedWithoutCover() throws Exception {
        // a-vat's code is the one given in the sheet's account column, and vt1 is found by its
        // name.
        db.update("insert into TX_TXAccount (cAcctGUID, cCode, iVatTaxSign) values ('a-vat', '22210101', 2)");
        db.update("insert into GL_VoucherType (cGUID, cName) values ('vt1', 'Transfer')");
        // Row 0007 has a slash date and no tax number, so supplier and tax number come from the
        // name; row 0008 names voucher type Nope, which matches nothing.
        File xls = Sheets.write(tmp.newFile("upload_pay.xls"), new String[][] {
                Sheets.row("凭证号码|凭证行|税额合计|供应商|供应商纳税识别号|凭证类型(填写名称)|科目代码（填写编码）|凭证日期（如2008-08-08）|红字凭证（1-是，0-否）|作废凭证（2-是，1-否）"),
                Sheets.row("0007|2|130|Acme Supply||Transfer|22210101|2026/03/12|0|1"),
                Sheets.row("0008|1|50|Acme Supply|913100001X|Nope|22210101|2026-03-13|0|1") });
        String form = "ftc_bi_payVoucher_importFromTemplate";
        // Two rows, one imported, one refused for its voucher type.
        assertTrue(importFile(xls, form, "false").getEvents().toString().contains("invoiceImportOKMsgReturn [2, 1, 1]"));
        assertTrue(readLog(form).contains("凭证类型关联不到基础数据"));
        Map row = db.getOneRecorder("select cSupGUID, cSupTaxNo, cVouTypeGUID, cAcctGUID, iYear, iMonth, iTaxAmount from TX_PaymentVoucher where cCode = '0007'");
        assertEquals("sup1", row.get("cSupGUID"));
        assertEquals("913100001X", row.get("cSupTaxNo"));
        assertEquals("vt1", row.get("cVouTypeGUID"));
        assertEquals("a-vat", row.get("cAcctGUID"));
        assertEquals(3, ((Number) row.get("iMonth")).intValue());

        // Repeating without cover refuses both rows, 0007 as already imported and 0008 again,
        // leaving one row.
        assertTrue(importFile(xls, form, "false").getEvents().toString().contains("invoiceImportOKMsgReturn [2, 0, 2]"));
        assertTrue(readLog(form).contains("voucherImportErrorMsg"));
        assertEquals(1, db.getNumberResult("select count(*) from TX_PaymentVoucher").intValue());
    }

    @Test
    public void receivingVouchersTakeTheirCustomerByNameAndTheOutputTaxAccount() throws Exception {
        // The only tax account seeded is a-out, with code 222102 as in the sheet.
        db.update("insert into TX_TXAccount (cAcctGUID, cCode, iVatTaxSign) values ('a-out', '222102', 6)");
        File xls = Sheets.write(tmp.newFile("upload_recv.xls"), new String[][] {
                Sheets.row("凭证号码|凭证行|税额合计|客户|客户纳税识别号|凭证类型(填写名称)|科目代码（填写编码）|凭证日期（如2008-08-08）|红字凭证（1-是，0-否）|作废凭证（2-是，1-否）"),
                Sheets.row("0021|2|260|Beta Trading|||222102|2026-03-20|0|1") });
        // The customer is given by name alone with a blank tax number; the row picks up cus1's
        // registration code and a-out.
        assertTrue(importFile(xls, "ftc_bi_receivingVoucher_importFromTemplate", "false").getEvents().toString().contains("invoiceImportOKMsgReturn [1, 1, 0]"));
        assertEquals("{cCustGUID=cus1, cCustTaxNo=914400002Y, cAcctGUID=a-out, iMonth=3}",
                db.getOneRecorder("select cCustGUID, cCustTaxNo, cAcctGUID, iMonth from TX_ReceivingVoucher").toString());
    }

    @Test
    public void oracleErpPayVouchersAreNumberedPerVoucherAndAddTheirSupplier() throws Exception {
        // The ERP rows carry no account code, yet both land on a-vat, the one tax account seeded
        // here.
        db.update("insert into TX_TXAccount (cAcctGUID, cCode, iVatTaxSign) values ('a-vat', '21710101', 2)");
        // Voucher type named the same as the rows' line-type cell, with iNumber 1.
        db.update("insert into GL_VoucherType (cGUID, cName, iNumber) values ('vt1', '标准', 1)");
        // Only the first five header cells are named; the rest stay empty strings so the sheet
        // keeps the wider ERP layout.
        String[] head = new String[19];
        java.util.Arrays.fill(head, "");
        head[0] = "单据分类";
        head[1] = "备注";
        head[2] = "行类型";
        head[3] = "总账凭证编号";
        head[4] = "会计计算日期";
        // Both rows share voucher G001 and differ in the remark, whose text before a full-width or
        // ASCII colon is the supplier name; the tax amount sits in the thirteenth cell.
        File xls = Sheets.write(tmp.newFile("upload_erp.xls"), new String[][] { head,
                Sheets.row("AP|Acme Supply：goods|标准|G001|12/03/2026||||||||130|||||||"),
                Sheets.row("AP|Zeta Parts:repair|标准|G001|12/03/2026||||||||26|||||||") });
        String form = "ftc_bi_payVoucher_importFromTemplate";
        assertTrue(importFile(xls, form, "false").getEvents().toString().contains("invoiceImportOKMsgReturn [2, 2, 0]"));
        // Lines of one voucher number are numbered 1 and 2; Acme Supply resolves to sup1, and the
        // unknown Zeta Parts gets a new supplier row.
        assertEquals("[{cCode=G001, iRows=1, cSupGUID=sup1, cAcctGUID=a-vat}, {cCode=G001, iRows=2, cSupGUID=new, cAcctGUID=a-vat}]",
                db.getListResult("select v.cCode, v.iRows, case when v.cSupGUID = 'sup1' then 'sup1' else 'new' end cSupGUID, v.cAcctGUID"
                        + " from TX_PaymentVoucher v order by v.iRows").toString());
        assertEquals("Zeta Parts", db.getStringResult("select cName from CM_Supplier where cGUID <> 'sup1'"));
    }

    @Test
    public void theImportLogIsFoundAndOfferedForDownload() {
        // Before any import, the init action finds no log and returns file_not_exist.
        AbstractForm form = new AbstractForm(INPUT_FORM);
        DataMsgBus bus = new DataMsgBus();
        bus.setForm(form);
        bus.setNewAction("init");
        new LogPlugin().doSubmitAction(form, bus);
        assertEquals("file_not_exist", form.getReturn());

        importFile(input, INPUT_FORM, "false");
        DownloadPlugin download = new DownloadPlugin();
        // The log is addressed by a backslash path relative to the web root, under the name the
        // input import gives it.
        download.setValue("filePath", "importtempletelog\\xxdsIdxx\\进项税模板导入日志.txt");
        bus = new DataMsgBus();
        bus.setNewAction("downloadLog");
        // A new bus is used, so the download reads only the path set on the plugin.
        download.doSubmitAction(new AbstractForm(INPUT_FORM), bus);
        assertEquals("进项税模板导入日志.txt", bus.get("filename"));
        // The import wrote the log, so the plugin hands back both its file name and the file
        // itself.
        assertTrue(((File) bus.get("downloadLog")).exists());
    }

    @Test
    public void theWebApplicationsConfigurationIsNotOfferedForDownload() throws Exception {
        // A real file is created under WEB-INF in the web root, so the refusal is not just a
        // missing file.
        File config = new File(System.getProperty("web.realPath"), "WEB-INF/web.xml");
        config.getParentFile().mkdirs();
        config.createNewFile();
        DataMsgBus bus = new DataMsgBus();
        // Here the path comes on the bus rather than through setValue.
        bus.put("filePath", "WEB-INF/web.xml");
        bus.setNewAction("download");
        new DownloadPlugin().doSubmitAction(new AbstractForm(INPUT_FORM), bus);
        // The plugin puts nothing under downloadaa for this path.
        assertNull(bus.get("downloadaa"));
    }
}
