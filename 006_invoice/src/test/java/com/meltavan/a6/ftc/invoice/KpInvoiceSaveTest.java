/*
 * Covers invoices read from the invoicing system into the form's temp tables by `KPInvSavePlugin`,
 * and the range check before they are imported. It also covers the import and list plugins, which
 * both stop at an edition check, and the after-import fill of empty names. `setUp` opens a fresh
 * database, sets the `dongle.id` system property that the buyer data is decoded with, and seeds
 * customer cus1 and material m1. `tearDown` clears the property. `readInvoices` is the shared
 * first step for several tests, and it leaves `TMP_FTC_BI_KPINVLIST_1` and its `_line` table
 * filled.
 */
package com.meltavan.a6.ftc.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.ftc.invoice.plugin.ImportFormKPAfterPlugin;
import com.meltavan.a6.ftc.invoice.plugin.ImportFormKP_checkData;
import com.meltavan.a6.ftc.invoice.plugin.KPInvQueryPlugin;
import com.meltavan.a6.ftc.invoice.plugin.ImportFromKPPlugin;
import com.meltavan.a6.ftc.invoice.plugin.KPInvSavePlugin;
import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.util.NoCaseMap;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

/**
 * Invoices read from the invoicing system into the form's temp tables, and the
 * check of the chosen date ranges before their import.
 */
public class KpInvoiceSaveTest {

    /**
     * The same value is both the system property and the XOR key in `buyer`, so the two must stay
     * equal.
     */
    private static final String DONGLE = "K0099AB12";

    private final DbSvr db = DbSvr.getDefaultDbService();

    @Before
    public void setUp() {
        HostDb.openFresh();
        System.setProperty("dongle.id", DONGLE);
        db.update("insert into CM_Customer (cGUID, cCode, cName, cRegCode) values ('cus1', 'C01', 'Beta Trading', '914400002Y')");
        db.update("insert into CM_Material (cGUID, cMatCode, cMatName, cSpec) values ('m1', 'M01', 'Widget', 'W-1')");
    }

    @After
    public void tearDown() {
        System.clearProperty("dongle.id");
    }

    /** The buyer data as the invoicing system sends it: each byte XOR the dongle id, written as two letters from 'B'. */
    static String buyer(String number, String taxNo, String name) {
        // The XML joins one `SB_FWSKKP_FPXX_` element per field. Only the number, tax number and
        // name vary; the amounts are always 1000.00 net, rate 0.13 and tax 130.00.
        String xml = "";
        String[][] fields = { { "FPDM", "4400261130" }, { "FPHM", number }, { "GFSBH", taxNo }, { "GFMC", name }, { "GFDZDH", "Road 1" },
                { "GFYHZH", "Bank 2" }, { "KPRQ", "20260310" }, { "JE", "1000.00" }, { "SL", "0.13" }, { "SE", "130.00" }, { "ZFBZ", "0" } };
        for (String[] f : fields) {
            xml += "<SB_FWSKKP_FPXX_" + f[0] + ">" + f[1] + "</SB_FWSKKP_FPXX_" + f[0] + ">";
        }
        // `copyOf` pads the nine-byte id to ten bytes, and the loop cycles through the key with `i
        // % 10`.
        byte[] key = Arrays.copyOf(DONGLE.getBytes(StandardCharsets.UTF_8), 10);
        byte[] in = xml.getBytes(StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < in.length; i++) {
            // `& 0xff` keeps the XOR result in 0..255. For example, x = 0x3A becomes 'B'+3 = 'E'
            // and 'B'+10 = 'L', so every byte takes two letters from B to Q.
            int x = (in[i] ^ key[i % 10]) & 0xff;
            sb.append((char) ('B' + (x >> 4))).append((char) ('B' + (x & 15)));
        }
        // The trailing BB is a pair meaning 0, appended without XOR.
        return sb.append("BB").toString();
    }

    /**
     * Arguments alternate key and value; an odd count throws `ArrayIndexOutOfBoundsException` on
     * the last key.
     */
    private static Map row(Object... keyValues) {
        Map m = new NoCaseMap();
        for (int i = 0; i < keyValues.length; i += 2) {
            m.put(keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    private static Map line(String number) {
        // This is a net-priced line with quantity 100 at price 10, giving amount 1000.00 and tax
        // 130.00. Product code M01 matches the seeded material.
        return row("含税价标志", "false", "发票行性质", "0", "税率", "0.13", "类别代码", "4400261130", "发票号码", number, "金额", "1000.00",
                "税额", "130.00", "规格型号", "W-1", "商品编号", "M01", "商品名称", "Widget", "计量单位", "pcs", "数量", "100", "单价", "10");
    }

    private AbstractForm readInvoices() {
        // The first buyer's tax number matches cus1; the second buyer, Gamma Ltd, is unknown and
        // gets added as a customer.
        List<Map> datas = new ArrayList<Map>(Arrays.asList(row("Buyer", buyer("00070001", "914400002Y", "Beta Trading"), "InvKind", 0),
                row("Buyer", buyer("00070002", "914400003Z", "Gamma Ltd"), "InvKind", 0)));
        AbstractForm form = new AbstractForm("ftc_bi_kpInvList");
        DataMsgBus bus = new DataMsgBus();
        bus.setForm(form);
        bus.send("datas", datas);
        // The head data gives the number as 70001 without leading zeros; the creator Ann still
        // lands on invoice 00070001.
        bus.send("mainDatas", Arrays.asList(row("类别代码", "4400261130", "发票号码", "70001", "开票人", "Ann", "复核人", "Bob")));
        bus.send("lineData", Arrays.asList(line("70001"), line("70002")));
        new KPInvSavePlugin().doSubmitAction(form, bus);
        return form;
    }

    @Test
    public void buyerDataIsDecodedWithTheDongleIdAndUnknownBuyersAreAdded() {
        AbstractForm form = readInvoices();
        // The plugin reports the temp table it filled as a widget value.
        assertEquals("TMP_FTC_BI_KPINVLIST_1", form.getWidgetValues().get("tableName"));
        Map head = db.getOneRecorder("select cCustGUID, cCustTaxNo, cCreator, iMonth, iTaxAmount from TMP_FTC_BI_KPINVLIST_1 where cInvoiceCode = '00070001'");
        assertEquals("cus1", head.get("cCustGUID"));
        assertEquals("Ann", head.get("cCreator"));
        // `compareTo` is used instead of `equals`, so the check ignores the scale the column
        // returns.
        assertEquals(0, new BigDecimal("130").compareTo((BigDecimal) head.get("iTaxAmount")));
        Map added = db.getOneRecorder("select c.cName, k.cCode from TMP_FTC_BI_KPINVLIST_1 t join CM_Customer c on c.cGUID = t.cCustGUID "
                + "join CM_CustomerClass k on k.cGUID = c.cClassGUID where t.cInvoiceCode = '00070002'");
        assertEquals("Gamma Ltd", added.get("cName"));
        // The added customer sits in a class with code kp000000.
        assertEquals("kp000000", added.get("cCode"));
        // Both lines resolve to m1 through product code M01.
        assertEquals(2, db.getNumberResult("select count(*) from TMP_FTC_BI_KPINVLIST_1_line where cMatGUID = 'm1'").intValue());
    }

    @Test
    public void aTaxInclusiveWholePriceGivesTheNetPriceWithItsDecimals() {
        Map taxInclusive = line("70001");
        // The tax-inclusive flag turns the line's price of 10 into a gross price.
        taxInclusive.put("含税价标志", "true");
        AbstractForm form = new AbstractForm("ftc_bi_kpInvList");
        DataMsgBus bus = new DataMsgBus();
        bus.setForm(form);
        bus.send("datas", Arrays.asList(row("Buyer", buyer("00070001", "914400002Y", "Beta Trading"), "InvKind", 0)));
        bus.send("mainDatas", new ArrayList<Map>());
        bus.send("lineData", Arrays.asList(taxInclusive));
        new KPInvSavePlugin().doSubmitAction(form, bus);
        // gross 10 at 13%: 10 / 1.13
        assertEquals(new BigDecimal("8.84955752"), db.getOneRecorder("select iPrice from TMP_FTC_BI_KPINVLIST_1_line").get("iPrice"));
    }

    private AbstractForm check(String ranges, String cover) {
        ImportFormKP_checkData plugin = new ImportFormKP_checkData();
        // the form configuration hands the statements' text over
        plugin.setValue("sqlcheck", HostDb.sqlText("ftc_bi_kp.checkInvoices").trim().replaceAll("\\s+", " "));
        plugin.setValue("sqlCheckPeriod", HostDb.sqlText("ftc_bi_kp.checkPeriod"));
        AbstractForm form = new AbstractForm("ftc_bi_kpInvList");
        DataMsgBus bus = new DataMsgBus();
        bus.setForm(form);
        // Each range is a start date and an end date written back to back, and several ranges are
        // separated by commas.
        bus.send("rms", ranges);
        bus.send("cover", cover);
        plugin.doSubmitAction(form, bus);
        return form;
    }

    @Test
    public void rangesWithSummariesOrOutsidePeriodsAreRefusedAndVoucheredInvoicesNamedUnderCover() {
        // Only February and March 2026 are periods. o1 in February carries a summary id, and o2 in
        // March is tied to a voucher with system code VO.
        db.update("insert into GL_Period (iYear, iMonth, dBeginDate, dEndDate, iLeaf) values (2026, 2, '2026-02-01', '2026-02-28', 1), (2026, 3, '2026-03-01', '2026-03-31', 1)");
        db.update("insert into TX_OutputVATInvoice (cGUID, dInvoiceDate, cCode, cInvoiceCode, cSumOutVATID) values "
                + "('o1', '2026-02-10', '4400261130', '00060001', 'sum1'), ('o2', '2026-03-05', '4400261130', '00070001', null)");
        db.update("insert into GL_Voucher (cGUID, iYear, iMonth) values ('gv1', 2026, 3)");
        db.update("insert into FAP_BILL_VOU_REL (cBillGuid, cVouGuid, cSysCode) values ('o2', 'gv1', 'VO')");

        // March alone passes without cover, because its only invoice is not summarised.
        assertEquals("ok", check("2026-03-012026-03-31", "false").getReturn());
        AbstractForm form = check("2026-02-012026-02-28,2026-03-012026-03-31", "false");
        assertEquals("sumerror", form.getReturn());
        String shown = form.getEvents().toString();
        // Adding February fails with sumerror. The events name February's end date, but they do
        // not list the March range.
        assertTrue(shown, shown.contains("2026-02-28 存在销项发票汇总") && !shown.contains("[1, 2026-03-01, 2026-03-31]"));
        // April lies outside every seeded period and is reported as such.
        assertTrue(check("2026-04-012026-04-30", "false").getEvents().toString().contains("不包含在会计期间内"));
        // With cover on, March's vouchered o2 stops the import as genvouerror, and the events name
        // its number.
        form = check("2026-03-012026-03-31", "true");
        assertEquals("genvouerror", form.getReturn());
        assertTrue(form.getEvents().toString().contains("发票号码：00070001"));
    }

    @Test
    public void chosenInvoicesStopAtTheEncryptionServiceEditionCheck() {
        readInvoices();
        db.update("insert into GL_Period (iYear, iMonth, dBeginDate, dEndDate, iLeaf) values (2026, 3, '2026-03-01', '2026-03-31', 1)");
        ImportFromKPPlugin plugin = new ImportFromKPPlugin();
        plugin.setValue("tableName", "TX_OutputVATInvoice");
        plugin.setValue("sqlid", "ftc_bi_kp.importTemp");
        DataMsgBus bus = new DataMsgBus();
        // The guids of all rows read into the temp table are collected as the invoices chosen for
        // import.
        bus.send("cGUIDs", db.getListResult("select cGUID from TMP_FTC_BI_KPINVLIST_1").stream().map(m -> ((Map) m).get("cGUID")).collect(java.util.stream.Collectors.toList()));
        bus.send("cover", "false");
        try {
            plugin.doSubmitAction(new AbstractForm("ftc_bi_kpInvList"), bus);
            fail("the edition check lets the encrypted save through");
        } catch (CodeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("invoiceImportException"));
        }
        // The exception comes before any row reaches `TX_OutputVATInvoice`.
        assertEquals(0, db.getNumberResult("select count(*) from TX_OutputVATInvoice").intValue());
    }

    @Test
    public void theReadInvoicesAreListedOnlyPastTheEditionCheck() {
        readInvoices();
        KPInvQueryPlugin plugin = new KPInvQueryPlugin();
        plugin.setValue("sqlid", "ftc_bi_kp.listTemp");
        AbstractForm form = new AbstractForm("ftc_bi_kpInvList");
        DataMsgBus bus = new DataMsgBus();
        bus.setForm(form);
        bus.send("filterInvo", "1");
        try {
            plugin.doSubmitAction(form, bus);
            fail("the edition check lets the list through");
        } catch (BusinessException e) {
            // The `BusinessException` is thrown before the `list` widget is set.
            assertEquals(null, form.getWidgetValues().get("list"));
        }
    }

    @Test
    public void drawerCheckerAndPayeeLeftEmptyBecomeTheCurrentUser() {
        // The creator is filled and the checker is null; the payee column is not given.
        db.update("insert into TX_OutputVATInvoice (cGUID, cCode, cInvoiceCode, cCreator, cChecker) values ('o1', '4400261130', '00070001', 'Ann', null)");
        ImportFormKPAfterPlugin plugin = new ImportFormKPAfterPlugin();
        plugin.setValue("sql_cCreator", "ftc_bi_kp.setCreator");
        plugin.setValue("sql_cChecker", "ftc_bi_kp.setChecker");
        plugin.setValue("sql_cPayee", "ftc_bi_kp.setPayee");
        Forms.submit(plugin);
        // The null checker and payee both become 1, the current user's value here, while Ann stays
        // as the creator.
        assertEquals("{cCreator=Ann, cChecker=1, cPayee=1}", db.getOneRecorder("select cCreator, cChecker, cPayee from TX_OutputVATInvoice").toString());
    }
}
