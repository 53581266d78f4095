/*
 * Tests the cash journal: single-line entry with its mirrored bank row, date and period lists with
 * an opening balance, posting and deletion. It also covers journal rows built from cash payments,
 * vouchers from a cash row, import of an A3 XML file, and import from ledger voucher lines. Each
 * test seeds its own rows, wires a plugin, sends the request on a DataMsgBus and checks form
 * values, messages, events or tables. A bank row points back to its cash row through
 * cToAccountRelation. The expected balances imply an opening of 200 on account a1001.
 */
package com.meltavan.a6.finance.ca.cashstatement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.meltavan.a6.finance.ca.CaRows;
import com.meltavan.platform.view.basicWidget.grid.Grid;
import com.meltavan.platform.view.basicWidget.grid.Header;
import com.meltavan.platform.util.NoCaseMap;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

/** 1e of 002: the cash journal (CA_CashStatement). */
public class CashStatementTest {

    /**
     * SQL id prefix for the single-line save.
     */
    private static final String SL = "finance_ca_cashstatement_singleline.";
    /**
     * SQL id prefix for the main list, posting checks and detail.
     */
    private static final String MAIN = "finance_ca_cashstatement_main.";

    private final AbstractForm form = new AbstractForm("ca_cashstatement");

    @Before
    public void setUp() {
        CaRows.open();
    }

    private static BigDecimal num(Object o) {
        return new BigDecimal(o.toString()).stripTrailingZeros();
    }

    @Test
    public void singleLineSaveWritesTheRowAndItsBankMirror() {
        SingleLineSave save = new SingleLineSave();
        save.setValue("insertsqlid", SL + "insert");
        save.setValue("insertCorpsqlid", SL + "insertCorp");
        DataMsgBus bus = new DataMsgBus();
        // A cash payment (direction -1) of 150 with bank account ba1 and BankTrue set; the test
        // expects a mirror bank row.
        for (String[] kv : new String[][] { { "currency", "rmb" }, { "dDate", "2026-12-07" }, { "cAccountGUID", "a1001" },
                { "cToAcctGUID", "a1002" }, { "cBankAcctGUID", "ba1" }, { "BankTrue", "true" }, { "iDCDir", "-1" },
                { "iAmount", "150" }, { "iAmount_F", "150" }, { "iExchRate", "1" }, { "oldiExchRate", "1" } }) {
            bus.send(kv[0], kv[1]);
        }
        save.doSubmitAction(form, bus);

        // The cash row carries the key returned in cguid and source 1.
        Map cash = CaRows.rows("select * from CA_CashStatement").get(0);
        assertEquals(form.getWidgetValues().get("cguid"), cash.get("cGUID"));
        assertEquals(1, ((Number) cash.get("iDataSource")).intValue());
        Map bank = CaRows.rows("select * from CA_CorpStatement").get(0);
        assertEquals(form.getWidgetValues().get("cBankGUID"), bank.get("cGUID"));
        // The bank row points back at the cash row, has the opposite direction (1 against -1) and
        // source 3.
        assertEquals(cash.get("cGUID"), bank.get("cToAccountRelation"));
        assertEquals("ba1", bank.get("cBankAcctGUID"));
        assertEquals(1, ((Number) bank.get("iDCDir")).intValue());
        assertEquals(3, ((Number) bank.get("iDataSource")).intValue());
    }

    @Test
    public void listByDateOpensWithTheBalanceBeforeStartDate() {
        // 200 + 50 (h0) - 30 (h1) = 220 before December 5, then h2's 20 gives 240; the unposted
        // rows still count.
        CaRows.row("CA_CashStatement", "h0", "2026-11-10", 1, 50, 1);
        CaRows.row("CA_CashStatement", "h1", "2026-12-02", -1, 30, 0);
        CaRows.row("CA_CashStatement", "h2", "2026-12-08", 1, 20, 0);
        MainLoadPlugin load = new MainLoadPlugin();
        load.setValue("dataSqlid", MAIN + "grid");
        load.setValue("initAmtSqlid", MAIN + "initAmt");
        load.setValue("statementAmtSqlid", MAIN + "statementAmt");
        DataMsgBus bus = new DataMsgBus();
        bus.send("mode", "byDate");
        bus.send("startDate", "2026-12-05");
        bus.send("endDate", "2026-12-31");
        bus.send("cAccountGUID", "a1001");
        load.doSubmitAction(form, bus);

        List<Map> grid = (List<Map>) form.getWidgetValues().get("grid");
        assertEquals(2, grid.size());
        // The first grid row is the opening line of 220.
        assertEquals(num(220), num(grid.get(0).get("amount")));
        assertEquals(num(240), num(grid.get(1).get("amount")));
    }

    /**
     * Posting plugin with its check plugin mounted and wired with four SQL ids; both posting and
     * delete run through it.
     */
    private CashStatementPosting posting() {
        CashStatementPosting posting = new CashStatementPosting();
        CashStatementPostingCheck check = new CashStatementPostingCheck();
        check.setValue("postingchecksqlid", MAIN + "postingCheck");
        check.setValue("checkStatussqlid", MAIN + "checkStatus");
        check.setValue("cashToBankAccountsqlid", MAIN + "cashToBankAccount");
        check.setValue("cashToCashAccountsqlid", MAIN + "cashToCashAccount");
        posting.mountPlugin(check);
        return posting;
    }

    /**
     * A one-row grid selection for the given action; iDataSource 1 matches the source the
     * single-line save stores on cash rows.
     */
    private DataMsgBus gridBus(String action, String guid) {
        DataMsgBus bus = new DataMsgBus();
        bus.setNewAction(action);
        Map<String, Object> row = new NoCaseMap<String, Object>();
        row.put("cguid", guid);
        row.put("iDataSource", "1");
        row.put("GRID_COLUMNNUM", "2");
        row.put("cTimeStamp", "t" + guid);
        bus.send("gridList", new ArrayList<Object>(Arrays.asList(row)));
        return bus;
    }

    @Test
    public void postedRowIsNotDeletedAndAnUnpostedOneGoesWithItsBankMirror() {
        CaRows.row("CA_CashStatement", "h1", "2026-12-02", -1, 30, 0);
        CaRows.row("CA_CashStatement", "h2", "2026-12-08", 1, 20, 0);
        // m1 is the bank mirror of h2.
        CaRows.row("CA_CorpStatement", "m1", "2026-12-08", -1, 20, 0);
        CaRows.DB.update("update CA_CorpStatement set cToAccountRelation = 'h2'");

        // h1 is posted first so that its later delete is refused.
        posting().doSubmitAction(form, gridBus("posting", "h1"));
        assertTrue(form.getMessages().contains("过账成功！"));
        posting().doSubmitAction(form, gridBus("delete", "h1"));
        assertTrue(form.getMessages().contains("选择的日记账存在已经过账，不能删除。"));
        // h2 is unposted, so it is deleted together with its mirror m1.
        posting().doSubmitAction(form, gridBus("delete", "h2"));

        assertEquals(1, CaRows.rows("select * from CA_CashStatement where cGUID = 'h1' and iStatus = 1").size());
        assertEquals(0, CaRows.rows("select * from CA_CashStatement where cGUID = 'h2'").size());
        assertEquals(0, CaRows.rows("select * from CA_CorpStatement").size());
    }

    @Test
    public void journalRowsFromCashPaymentsOfTheRange() {
        // The data version row and the account set line that supplies a1122 as the receivable
        // account.
        CaRows.DB.update("insert into CO_VersionInfo (cDataVersion) values ('A6')");
        CaRows.DB.update("insert into AP_AcctSetLine (cCurrentType, cAPAcctGUID, cARAcctGUID) values ('AcctSet00', 'a2202', 'a1122')");
        // pc1 is dated in December and pc0 in November, so only pc1 falls in the listed period.
        CaRows.DB.update("insert into AP_Payment (cGUID, cVouCode, dVouDate, cFlag, cSupGUID, cAcctGUID, cCurGUID,"
                + " iExchRate, iPayAMT, iPayAMT_F) values ('pc1', 'FK-1', '2026-12-03', 'AR', 's1', 'a1001', 'rmb', 1, 60, 60),"
                + " ('pc0', 'FK-0', '2026-11-03', 'AR', 's1', 'a1001', 'rmb', 1, 10, 10)");
        VouMainLoadPlugin list = new VouMainLoadPlugin();
        list.setValue("gridsqlid", "finance_ca_cashstatement_voubuild.load");
        DataMsgBus bus = new DataMsgBus();
        bus.send("mode", "byPeriod");
        bus.send("startYear", "2026");
        bus.send("startPeriod", "12");
        bus.send("endYear", "2026");
        bus.send("endPeriod", "12");
        list.doSubmitAction(form, bus);
        List<Map> payments = (List<Map>) form.getWidgetValues().get("voubuildgrid");
        assertEquals(1, payments.size());

        // The chosen payment GUID goes on the same bus for the build step.
        bus.send("cGUIDS", payments.get(0).get("cGUID"));
        new VoubuildPlugin().doSubmitAction(form, bus);
        Map row = ((List<Map>) form.getWidgetValues().get("grid")).get(0);
        // The AR payment becomes a receipt (direction 1) of 60 against a1122, on cash account
        // a1001 taken from the payment.
        assertEquals("a1122", row.get("cToAcctGUID"));
        assertEquals("1", row.get("iDCDir"));
        assertEquals(num(60), num(row.get("iAmountJF")));
        assertEquals("a1001", form.getWidgetValues().get("cAccountGUID"));
    }

    @Test
    public void voucherFromACashPaymentDebitsTheCounterAccountAndCreditsCash() {
        CaRows.DB.update("insert into GL_VoucherType (cGUID, cCode, cName, iNumber) values ('vt1', '01', 'Record', 1)");
        // A posted payment h1 of 30 with counter account a1002.
        CaRows.row("CA_CashStatement", "h1", "2026-12-02", -1, 30, 1);
        CaRows.DB.update("update CA_CashStatement set cToAcctGUID = 'a1002'");
        DataMsgBus bus = new DataMsgBus();
        bus.send("cguid", "h1");
        bus.send("iDataSource", "1");

        // The bus serves as both the row and the request.
        List<Map> entries = (List<Map>) new PrepareFromCashStatement().doPrepareVoucher(bus, bus).get("entries");

        // A payment debits the counter account and credits cash, 30 each.
        assertEquals("a1002", entries.get(0).get("cAcctGUID"));
        assertEquals(num(30), num(entries.get(0).get("iDebitAMT")));
        assertEquals("a1001", entries.get(1).get("cAcctGUID"));
        assertEquals(num(30), num(entries.get(1).get("iCreditAMT")));
    }

    /**
     * Temporary folder that web.realPath points at while the A3 import runs.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void a3FileRowsGoIntoTheBankJournal() throws Exception {
        System.setProperty("web.realPath", dir.getRoot().getPath());
        File file = dir.newFile("a3.xml");
        FileOutputStream out = new FileOutputStream(file);
        // One row for bank account ba1 with direction 1 and amount 75.
        out.write(("<rows>\n<row cGUID=\"x1\" dDate=\"2026-12-10\" cAccountGUID=\"a1002\" cBankAcctGUID=\"ba1\""
                + " iDCDir=\"1\" iAmount=\"75\"/>\n</rows>").getBytes("UTF-8"));
        out.close();
        Map<String, File> upload = new HashMap<String, File>();
        // The file reaches the import in a map under the fileupload key.
        upload.put("file", file);
        DataMsgBus bus = new DataMsgBus();
        bus.send("fileupload", upload);

        new StatementImportFromA3().doSubmitAction(form, bus);

        assertEquals(num(75), num(CaRows.rows("select iAmount from CA_CorpStatement where cGUID = 'x1'").get(0).get("iAmount")));
        // The event text holds the message in escapeJavaScript form, so the expected message is
        // escaped the same way; its count is one row.
        assertTrue(form.getEvents().toString(), form.getEvents().get(0)
                .contains(org.apache.commons.lang.StringEscapeUtils.escapeJavaScript("导入成功，共导入1条")));
    }

    @Test
    public void formattedListOpensWithTheBalanceBeforeTheRange() {
        CaRows.row("CA_CashStatement", "h0", "2026-11-10", 1, 50, 1);
        CaRows.row("CA_CashStatement", "h1", "2026-12-02", -1, 30, 0);
        // A grid widget with an empty header is registered under 'grid' before the format load
        // runs.
        Grid grid = new Grid();
        grid.setHeader(new Header());
        form.updateBasicWidget("grid", grid, null);
        DataMsgBus bus = new DataMsgBus();
        bus.setNewAction("formatload");
        bus.send("mode", "byPeriod");
        bus.send("startYear", "2026");
        bus.send("startPeriod", "12");
        bus.send("endYear", "2026");
        bus.send("endPeriod", "12");
        bus.send("cAccountGUID", "a1001");
        new CashFormat().doSubmitAction(form, bus);

        List<Map> rows = (List<Map>) form.getWidgetValues().get("grid");
        // 200 + 50 = 250 opens December, then h1's -30 gives 220.
        assertEquals(num(250), num(rows.get(0).get("amount")));
        assertEquals(num(220), num(rows.get(1).get("amount")));
    }

    @Test
    public void detailFillsTheSingleLineFormWithTheMirrorKey() {
        CaRows.row("CA_CashStatement", "h1", "2026-12-05", -1, 300, 0);
        // m1 is the bank mirror of h1.
        CaRows.row("CA_CorpStatement", "m1", "2026-12-05", 1, 300, 0);
        CaRows.DB.update("update CA_CorpStatement set cToAccountRelation = 'h1'");
        DetailLoad load = new DetailLoad();
        load.setValue("detailsqlid", "finance_ca_cashstatement_main.detail");
        DataMsgBus bus = new DataMsgBus();
        bus.send("cguid", "h1");
        load.doSubmitAction(form, bus);

        assertEquals("h1", form.getWidgetValues().get("cGUID"));
        assertEquals(num(300), num(form.getWidgetValues().get("iAmount")));
        // cBankGUID comes from the mirror row m1.
        assertEquals("m1", form.getWidgetValues().get("cBankGUID"));
    }

    private void expenseVoucher() {
        CaRows.DB.update("insert into GL_Account (cGUID, cCode, cName, iStatus) values ('a6602', '6602', 'Expenses', 1)");
        CaRows.DB.update("insert into GL_VoucherType (cGUID, cCode, cName, iNumber) values ('vt1', '01', 'Record', 1)");
        CaRows.DB.update("insert into GL_Voucher (cGUID, iYear, iMonth, cCode, dVouDate, cVouTypeGUID, iStatus, iAuditStatus, cSysType)"
                + " values ('1002', 2026, 12, '0008', '2026-12-04', 'vt1', 1, 1, 'GL')");
        CaRows.DB.update("insert into GL_VoucherLine (cGUID, cVouGUID, cAcctGUID, cOppAcctGUID, cCurGUID, iExchRate, iDebitAMT,"
                + " iCreditAMT, iDebitAMT_F, iCreditAMT_F, iCAImport) values ('2003', '1002', 'a6602', 'a1001', 'rmb', 1, 35, 0, 35, 0, 0),"
                + " ('2004', '1002', 'a1001', 'a6602', 'rmb', 1, 0, 35, 0, 35, 0)");
    }

    @Test
    public void voucherLinesOfTheCashAccountAreListedForImport() {
        expenseVoucher();
        DataMsgBus bus = new DataMsgBus();
        bus.send("cAccountGUID", "a1001");
        new VoucherImportPlugin().doSubmitAction(form, bus);

        Map row = ((List<Map>) form.getWidgetValues().get("grid")).get(0);
        assertEquals("1002", row.get("cVoucherGUID"));
        assertEquals("a6602", row.get("cToAcctGUID"));
        // The credit on the cash account is listed as an outflow, direction -1, with 35 in
        // iAmountDF.
        assertEquals(-1, ((Number) row.get("iDCDir")).intValue());
        assertEquals(num(35), num(row.get("iAmountDF")));
    }

    @Test
    public void importDialogWritesTheCashRowAndMarksTheVoucherLine() {
        expenseVoucher();
        // One selected row for cash account a1001 in the dialog grid.
        Map<String, Object> pick = new NoCaseMap<String, Object>();
        pick.put("select", "1");
        pick.put("code", "a1001");
        DataMsgBus bus = new DataMsgBus();
        bus.send("state", "cash");
        bus.send("ddate", "2026-12-04");
        bus.send("grid", new ArrayList<Object>(Arrays.asList(pick)));
        // Uses the common import plugin, not the cash statement one used in the test above.
        new com.meltavan.a6.finance.ca.common.VoucherImportPlugin().doSubmitAction(form, bus);

        assertTrue(form.getMessages().toString(), form.getMessages().contains("1张凭证被成功引入！"));
        Map cash = CaRows.rows("select * from CA_CashStatement").get(0);
        assertEquals("a6602", cash.get("cToAcctGUID"));
        assertEquals(num(35), num(cash.get("iAmount")));
        assertEquals(1, ((Number) CaRows.rows("select iCAImport from GL_VoucherLine where cGUID = '2004'").get(0).get("iCAImport")).intValue());
    }
}
