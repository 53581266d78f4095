/*
 * Exercises the bank journal through its plug-ins: single- and multi-line saves that write a cash
 * mirror row, the period and date lists with their running balance (also through a temp-table
 * query), and posting, unposting and delete on a grid selection. It also covers building journal
 * rows from payments, a voucher from a journal row, the detail load and the import of voucher
 * lines. Each plug-in gets its SQL ids through setValue before doSubmitAction. Results are read
 * back from the form's widget values, its messages or the CA_CorpStatement and CA_CashStatement
 * tables.
 */
package com.meltavan.a6.finance.ca.corpstatement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.finance.ca.CaRows;
import com.meltavan.a6.finance.ca.common.SqlTempTableGridQueryPlugin;
import com.meltavan.platform.view.basicWidget.grid.Grid;
import com.meltavan.platform.view.basicWidget.grid.Header;
import com.meltavan.platform.util.NoCaseMap;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

/** 1d of 002: the bank journal (CA_CorpStatement). */
public class CorpStatementTest {

    /**
     * Prefixes of the SQL ids for the single-line form and for the main list; the plug-ins get ids
     * such as SL + "insert".
     */
    private static final String SL = "finance_ca_corpstatement_singleline.";
    private static final String MAIN = "finance_ca_corpstatement_main.";

    /**
     * One form serves all calls in a test: plug-ins write widget values and messages into it, and
     * a later call in the same test overwrites the grid.
     */
    private final AbstractForm form = new AbstractForm("ca_corpstatement");

    @Before
    public void setUp() {
        CaRows.open();
    }

    /**
     * Compares amounts by value. stripTrailingZeros makes 300, 300.0 and 300.00 equal under
     * BigDecimal.equals, which would otherwise also compare the scale.
     */
    private static BigDecimal num(Object o) {
        return new BigDecimal(o.toString()).stripTrailingZeros();
    }

    @Test
    public void singleLineSaveWritesTheRowAndItsCashMirror() {
        SingleLineSave save = new SingleLineSave();
        // One id for the bank row and one, insertCashsqlid, for the mirror row in CA_CashStatement
        // that is checked below.
        save.setValue("insertsqlid", SL + "insert");
        save.setValue("insertCashsqlid", SL + "insertCash");
        DataMsgBus bus = new DataMsgBus();
        // An outflow of 300 from bank account ba1 (ledger a1002) to counter account a1001 at rate
        // 1; oldiExchRate equals the new rate.
        for (String[] kv : new String[][] { { "currency", "rmb" }, { "dDate", "2026-12-05" }, { "cBankAcctGUID", "ba1" },
                { "cAccountGUID", "a1002" }, { "cToAcctGUID", "a1001" }, { "CashTrue", "true" }, { "iDCDir", "-1" },
                { "iAmount", "300" }, { "iAmount_F", "300" }, { "iExchRate", "1" }, { "oldiExchRate", "1" } }) {
            bus.send(kv[0], kv[1]);
        }
        save.doSubmitAction(form, bus);

        Map bank = CaRows.rows("select * from CA_CorpStatement").get(0);
        // The key the save generates is written back to the form as cguid and must equal the
        // stored cGUID.
        assertEquals(form.getWidgetValues().get("cguid"), bank.get("cGUID"));
        // The period comes from dDate: a December date gives 12.
        assertEquals(12, ((Number) bank.get("iPeriod")).intValue());
        Map cash = CaRows.rows("select * from CA_CashStatement").get(0);
        assertEquals(bank.get("cGUID"), cash.get("cToAccountRelation"));
        assertEquals("a1001", cash.get("cAccountGUID"));
        // The mirror takes the counter account a1001 and flips the direction, so the bank's -1
        // becomes 1 for the same 300.
        assertEquals(1, ((Number) cash.get("iDCDir")).intValue());
        assertEquals(num(300), num(cash.get("iAmount")));
    }

    @Test
    public void listCarriesTheRunningBalanceFromTheOpening() {
        // Three rows on ba1: c0 in November with -1 and 100, then c1 with 1 and 500 and c2 with -1
        // and 300 in December.
        CaRows.row("CA_CorpStatement", "c0", "2026-11-20", -1, 100, 1);
        CaRows.row("CA_CorpStatement", "c1", "2026-12-02", 1, 500, 0);
        CaRows.row("CA_CorpStatement", "c2", "2026-12-05", -1, 300, 0);
        MainLoadPlugin load = new MainLoadPlugin();
        load.setValue("gridsqlid", MAIN + "grid");
        load.setValue("initAmtSqlid", MAIN + "initAmt");
        load.setValue("statementAmtSqlid", MAIN + "statementAmt");
        DataMsgBus bus = new DataMsgBus();
        // byPeriod with only a start year and a start period lists period 12 of 2026.
        bus.send("mode", "byPeriod");
        bus.send("startYear", "2026");
        bus.send("startPeriod", "12");
        bus.send("cBankAcctGUID", "ba1");
        load.doSubmitAction(form, bus);

        // The grid holds the opening line first and then one line per December row. The balances
        // run 900, then 900 + 500 = 1400 after c1, then 1400 - 300 = 1100 after c2; c0 has no line
        // of its own.
        List<Map> grid = (List<Map>) form.getWidgetValues().get("grid");
        List<BigDecimal> balances = new ArrayList<BigDecimal>();
        for (Map row : grid) {
            balances.add(num(row.get("amount")));
        }
        assertEquals(Arrays.asList(num(900), num(1400), num(1100)), balances);

        // from the date of c1: c1 is a row of the list, not part of the opening
        bus = new DataMsgBus();
        bus.send("mode", "byDate");
        bus.send("startDate", "2026-12-02");
        bus.send("endDate", "2026-12-31");
        bus.send("cBankAcctGUID", "ba1");
        load.doSubmitAction(form, bus);
        grid = (List<Map>) form.getWidgetValues().get("grid");
        // The opening is still 900 and the third line still 1100, so c1's 500 is counted once, as
        // a line.
        assertEquals(num(900), num(grid.get(0).get("amount")));
        assertEquals(num(1100), num(grid.get(2).get("amount")));

        // over the turn of the year, 2026.11 to 2027.1: the rows of November and December
        bus = new DataMsgBus();
        bus.send("mode", "byPeriod");
        bus.send("startYear", "2026");
        bus.send("startPeriod", "11");
        bus.send("endYear", "2027");
        bus.send("endPeriod", "1");
        bus.send("cBankAcctGUID", "ba1");
        load.doSubmitAction(form, bus);
        grid = (List<Map>) form.getWidgetValues().get("grid");
        // Four lines, the opening and then c0, c1 and c2; c0's 100 now moves the balance inside
        // the list, and the last line still ends at 1100.
        assertEquals(4, grid.size());
        assertEquals(num(1100), num(grid.get(3).get("amount")));
    }

    /**
     * Builds a fresh posting plug-in with its check plug-in mounted. The check gets the SQL ids
     * for the posting check, the status check and the bank-to-cash and bank-to-bank counter
     * accounts.
     */
    private CorpStatementPosting posting() {
        CorpStatementPosting posting = new CorpStatementPosting();
        CorpStatementPostingCheck check = new CorpStatementPostingCheck();
        check.setValue("postingchecksqlid", MAIN + "postingCheck");
        check.setValue("checkStatussqlid", MAIN + "checkStatus");
        check.setValue("bankToCashAccountsqlid", MAIN + "bankToCashAccount");
        check.setValue("bankToBankAccountsqlid", MAIN + "bankToBankAccount");
        posting.mountPlugin(check);
        return posting;
    }

    /**
     * Wraps one selected grid line for the key guid under the given action (posting, unposting or
     * delete). The line carries iDataSource 1, a column number, and a timestamp made of "t" plus
     * the key.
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

    /**
     * Reads iStatus back from the table for one key; get(0) throws if the key is missing.
     */
    private int status(String guid) {
        return ((Number) CaRows.rows("select iStatus from CA_CorpStatement where cGUID = ?", guid).get(0).get("iStatus")).intValue();
    }

    @Test
    public void postThenUnpostUnlessReconciled() {
        CaRows.row("CA_CorpStatement", "c1", "2026-12-02", 1, 500, 0);
        CaRows.row("CA_CorpStatement", "c3", "2026-12-09", -1, 50, 1);
        // c3 is marked as reconciled through iBankContrast = 1.
        CaRows.DB.update("update CA_CorpStatement set iBankContrast = 1 where cGUID = 'c3'");

        // Posting sets c1's iStatus to 1 and adds the success text to the form messages.
        posting().doSubmitAction(form, gridBus("posting", "c1"));
        assertEquals(1, status("c1"));
        assertTrue(form.getMessages().contains("过账成功！"));

        posting().doSubmitAction(form, gridBus("unposting", "c1"));
        assertEquals(0, status("c1"));

        // Unposting a reconciled row is refused: c3 stays at 1 and the form gets the refusal text
        // about reconciled journal rows.
        posting().doSubmitAction(form, gridBus("unposting", "c3"));
        assertEquals(1, status("c3"));
        assertTrue(form.getMessages().contains("选择的日记账存在已对账，不能反过账。"));
    }

    @Test
    public void deleteTakesTheMirrorRowsAlongButRefusesAMirrorRow() {
        CaRows.row("CA_CorpStatement", "c1", "2026-12-02", 1, 500, 0);
        // m1 is made c1's cash mirror below through cToAccountRelation = 'c1'. c2 gets a non-empty
        // cToAccountRelation of its own, which marks it as a row generated from a counter entry.
        CaRows.row("CA_CashStatement", "m1", "2026-12-02", -1, 500, 0);
        CaRows.row("CA_CorpStatement", "c2", "2026-12-03", 1, 80, 0);
        CaRows.DB.update("update CA_CashStatement set cToAccountRelation = 'c1'");
        CaRows.DB.update("update CA_CorpStatement set cToAccountRelation = 'x' where cGUID = 'c2'");

        posting().doSubmitAction(form, gridBus("delete", "c1"));
        posting().doSubmitAction(form, gridBus("delete", "c2"));

        // Deleting c1 took its mirror m1 along with it. Deleting c2 was refused with the text
        // about journal rows generated from the counter account.
        assertEquals(1, CaRows.rows("select * from CA_CorpStatement where cGUID = 'c2'").size());
        assertEquals(0, CaRows.rows("select * from CA_CorpStatement where cGUID = 'c1'").size());
        assertEquals(0, CaRows.rows("select * from CA_CashStatement").size());
        assertTrue(form.getMessages().contains("选择的记录是对方科目自动生成的日记账，不能修改。"));
    }

    @Test
    public void multiLineRowGetsItsPeriodAndACashMirror() {
        DataMsgBus bus = new DataMsgBus();
        bus.send("cBankAcctGUID", "ba1");
        bus.send("cAccountGUID", "a1002");
        bus.send("currency", "rmb");
        bus.send("iStatus", "0");
        Map<String, Object> row = new NoCaseMap<String, Object>();
        row.put("dDate", "2026-12-06");
        // An inflow of 120, with no foreign amount and no rate given.
        row.put("iDCDir", "1");
        row.put("iAmount", "120");
        row.put("cToAcctGUID", "a1001");

        assertTrue(new MultiLineSave().doBeforeEach(bus, row));
        // The period is set on the row as an Integer derived from the December date.
        assertEquals(12, row.get("iPeriod"));
        Map cash = CaRows.rows("select * from CA_CashStatement").get(0);
        assertEquals(row.get("cGUID"), cash.get("cToAccountRelation"));
        // Direction 1 in the bank becomes -1 in the cash mirror, and the mirror's voucher date
        // repeats its journal date.
        assertEquals(-1, ((Number) cash.get("iDCDir")).intValue());
        assertEquals(cash.get("dDate"), cash.get("dVouDate"));
    }

    @Test
    public void journalRowsFromReceiptsAndPaymentsOfTheRange() {
        // Under data version A6 the counter account is expected from the AP_AcctSetLine row of
        // type AcctSet00, here the payable account a2202.
        CaRows.DB.update("insert into CO_VersionInfo (cDataVersion) values ('A6')");
        CaRows.DB.update("insert into AP_AcctSetLine (cCurrentType, cAPAcctGUID, cARAcctGUID) values ('AcctSet00', 'a2202', 'a1122')");
        // Two payments from bank account ba1: pay1 of 250 in December, and pay0 of 90 in November,
        // which is outside the range, so the list holds only pay1.
        CaRows.DB.update("insert into AP_Payment (cGUID, cVouCode, dVouDate, cFlag, cSupGUID, cAcctGUID, cBankAcctNub, cCurGUID,"
                + " iExchRate, iPayAMT, iPayAMT_F) values ('pay1', 'FK-1', '2026-12-03', 'AP', 's1', 'a1002', 'ba1', 'rmb', 1, 250, 250),"
                + " ('pay0', 'FK-0', '2026-11-28', 'AP', 's1', 'a1002', 'ba1', 'rmb', 1, 90, 90)");
        VouMainLoadPlugin list = new VouMainLoadPlugin();
        list.setValue("gridsqlid", "finance_ca_corpstatement_voubuild.load");
        DataMsgBus bus = new DataMsgBus();
        bus.send("mode", "byDate");
        bus.send("startDate", "2026-12-01");
        bus.send("endDate", "2026-12-31");
        list.doSubmitAction(form, bus);
        List<Map> payments = (List<Map>) form.getWidgetValues().get("grid");
        assertEquals(1, payments.size());

        // The chosen key goes back on the same bus as cGUIDS, and VoubuildPlugin turns it into
        // journal lines in the grid.
        bus.send("cGUIDS", payments.get(0).get("cGUID"));
        new VoubuildPlugin().doSubmitAction(form, bus);
        Map row = ((List<Map>) form.getWidgetValues().get("grid")).get(0);
        assertEquals("a2202", row.get("cToAcctGUID"));
        // A payment leaves the bank, so the direction is the string -1, the 250 sits in iAmountDF,
        // and the payment's bank account goes onto the form head.
        assertEquals("-1", row.get("iDCDir"));
        assertEquals(num(250), num(row.get("iAmountDF")));
        assertEquals("ba1", form.getWidgetValues().get("cBankAcctGUID"));

        // A3, no rate row for the account's currency: the row still comes, its rate empty
        CaRows.DB.update("update CO_VersionInfo set cDataVersion = 'A3'");
        // The account gets currency rmb and the payment gets settle mode sm2, whose AcctSet01 line
        // names a1002 as the settlement account.
        CaRows.DB.update("update GL_Account set cCurGUID = 'rmb' where cGUID = 'a1002'");
        CaRows.DB.update("insert into CA_SettleMode (cGUID, cCode, cName) values ('sm2', '02', 'Transfer')");
        CaRows.DB.update("insert into AP_AcctSetLine (cCurrentGUID, cCurrentType, cSettleAcctGUID) values ('sm2', 'AcctSet01', 'a1002')");
        CaRows.DB.update("update AP_Payment set cSettleTypeGUID = 'sm2'");
        new VoubuildPlugin().doSubmitAction(form, bus);
        row = ((List<Map>) form.getWidgetValues().get("grid")).get(0);
        assertNull(row.get("iExchRate"));
        assertEquals(num(250), num(row.get("iAmountDF")));
    }

    @Test
    public void voucherFromAJournalRowDebitsTheBankAndCreditsTheCounterAccount() {
        // Voucher type vt1 and the transaction type coded CA01 are the rows that doPrepareVoucher
        // is expected to copy onto the voucher head.
        CaRows.DB.update("insert into GL_VoucherType (cGUID, cCode, cName, iNumber) values ('vt1', '01', 'Record', 1)");
        CaRows.DB.update("insert into GL_TranType (cGUID, cCode, cTranName) values ('tt1', 'CA01', '银行日记账生成凭证')");
        CaRows.row("CA_CorpStatement", "c1", "2026-12-02", 1, 500, 1);
        CaRows.DB.update("update CA_CorpStatement set cToAcctGUID = 'a1001'");
        DataMsgBus bus = new DataMsgBus();
        bus.send("cguid", "c1");
        bus.send("iDataSource", "1");

        // The same bus serves as both arguments; it names c1 and data source 1.
        Map<String, Object> voucher = new PrepareFromCorpStatement().doPrepareVoucher(bus, bus);

        assertEquals("vt1", voucher.get("cVouTypeGUID"));
        assertEquals("CA01", voucher.get("iTranType"));
        List<Map> entries = (List<Map>) voucher.get("entries");
        // c1 is an inflow of 500, so the first entry debits the bank's ledger account a1002 and
        // the second credits the counter account a1001 by the same 500.
        assertEquals("a1002", entries.get(0).get("cAcctGUID"));
        assertEquals(num(500), num(entries.get(0).get("iDebitAMT")));
        assertEquals("a1001", entries.get(1).get("cAcctGUID"));
        assertEquals(num(500), num(entries.get(1).get("iCreditAMT")));
    }

    @Test
    public void formattedListKeptInATempTableCarriesTheBalance() {
        CaRows.row("CA_CorpStatement", "c0", "2026-11-20", -1, 100, 1);
        CaRows.row("CA_CorpStatement", "c1", "2026-12-02", 1, 500, 0);
        CaRows.row("CA_CorpStatement", "c2", "2026-12-05", -1, 300, 0);
        // A grid widget with an empty header is registered on the form under grid, the name the
        // results are read from below.
        Grid grid = new Grid();
        grid.setHeader(new Header());
        form.updateBasicWidget("grid", grid, null);
        SqlTempTableGridQueryPlugin temp = new SqlTempTableGridQueryPlugin();
        // The temp-table query orders by type and has CorpFormat mounted; the action formatload
        // drives it.
        temp.setValue("orderBy", "type");
        temp.mountPlugin(new CorpFormat());
        DataMsgBus bus = new DataMsgBus();
        bus.setNewAction("formatload");
        bus.send("mode", "byDate");
        bus.send("startDate", "2026-12-01");
        bus.send("endDate", "2026-12-31");
        bus.send("cBankAcctGUID", "ba1");
        temp.doSubmitAction(form, bus);

        List<Map> rows = (List<Map>) form.getWidgetValues().get("grid");
        List<BigDecimal> balances = new ArrayList<BigDecimal>();
        for (Map row : rows) {
            balances.add(num(row.get("amount")));
        }
        // The balances are the same as in the plain list, 900, 1400 and 1100. The temp table named
        // after the form id keeps exactly these three lines.
        assertEquals(Arrays.asList(num(900), num(1400), num(1100)), balances);
        assertEquals(3, CaRows.rows("select * from [tempdb].." + com.meltavan.u3Common.busutil.DBUtil.getTempTableName(form.getId())).size());
    }

    @Test
    public void detailFillsTheSingleLineFormWithTheMirrorKey() {
        // c1 is an outflow of 300, and m1 becomes its cash mirror through the update below.
        CaRows.row("CA_CorpStatement", "c1", "2026-12-05", -1, 300, 0);
        CaRows.row("CA_CashStatement", "m1", "2026-12-05", 1, 300, 0);
        CaRows.DB.update("update CA_CashStatement set cToAccountRelation = 'c1'");
        DetailLoad load = new DetailLoad();
        load.setValue("detailsqlid", "finance_ca_corpstatement_main.detail");
        DataMsgBus bus = new DataMsgBus();
        bus.send("cguid", "c1");
        load.doSubmitAction(form, bus);

        // The detail copies the row's key and amount onto the form, and puts the mirror's key m1,
        // found through cToAccountRelation, into cCashGUID.
        assertEquals("c1", form.getWidgetValues().get("cGUID"));
        assertEquals(num(300), num(form.getWidgetValues().get("iAmount")));
        assertEquals("m1", form.getWidgetValues().get("cCashGUID"));
    }

    /**
     * Voucher 1001 of period 12 has iStatus 1 and iAuditStatus 1. It debits bank account a1002 by
     * 500 against a1122 and credits a1122 by the same amount, and both lines have iCAImport 0.
     */
    private void receiptVoucher() {
        CaRows.DB.update("insert into GL_VoucherType (cGUID, cCode, cName, iNumber) values ('vt1', '01', 'Record', 1)");
        CaRows.DB.update("insert into GL_Voucher (cGUID, iYear, iMonth, cCode, dVouDate, cVouTypeGUID, iStatus, iAuditStatus, cSysType)"
                + " values ('1001', 2026, 12, '0007', '2026-12-03', 'vt1', 1, 1, 'GL')");
        CaRows.DB.update("insert into GL_VoucherLine (cGUID, cVouGUID, cAcctGUID, cOppAcctGUID, cCurGUID, iExchRate, iDebitAMT,"
                + " iCreditAMT, iDebitAMT_F, iCreditAMT_F, iCAImport) values ('2001', '1001', 'a1002', 'a1122', 'rmb', 1, 500, 0, 500, 0, 0),"
                + " ('2002', '1001', 'a1122', 'a1002', 'rmb', 1, 0, 500, 0, 500, 0)");
    }

    @Test
    public void voucherLinesOfTheBankAccountAreListedForImportInTheTempTable() {
        // With U3_CA_BankTallyDate set to vou, the listed row's date is expected to be the voucher
        // date.
        CaRows.DB.update("insert into AOS_PREF_VALUE (cCode, cValue) values ('U3_CA_BankTallyDate', 'vou')");
        receiptVoucher();
        DataMsgBus bus = new DataMsgBus();
        bus.send("cAccountGUID", "a1002");
        // Only cAccountGUID is sent; the plug-in lists the matching voucher lines into the grid.
        new VoucherImportPlugin().doSubmitAction(form, bus);

        Map row = ((List<Map>) form.getWidgetValues().get("grid")).get(0);
        assertEquals("1001", row.get("cVoucherGUID"));
        assertEquals("a1122", row.get("cToAcctGUID"));
        // Only the line on a1002 is listed: its debit gives direction 1 and 500 under iAmountJF,
        // and its counter account is a1122.
        assertEquals(1, ((Number) row.get("iDCDir")).intValue());
        assertEquals(num(500), num(row.get("iAmountJF")));
        assertEquals("2026-12-03", row.get("dDate").toString().substring(0, 10));
        // importcount on the form and the row count of the form's temp table both give one line.
        assertEquals(1, form.getWidgetValues().get("importcount"));
        assertEquals(1, com.meltavan.u3Common.busutil.DBUtil.getRecordCount(
                com.meltavan.u3Common.busutil.DBUtil.getTempTableName(form.getId())));
    }

    @Test
    public void importDialogWritesTheBankRowOfTheChosenBankAccount() {
        receiptVoucher();
        Map<String, Object> pick = new NoCaseMap<String, Object>();
        // One ticked line: select set to "1", the account a1002, and ba1 as the bank account the
        // journal row is written under.
        pick.put("select", "1");
        pick.put("code", "a1002");
        pick.put("cBankAcctGUID", "ba1");
        DataMsgBus bus = new DataMsgBus();
        bus.send("state", "bank");
        bus.send("ddate", "2026-12-03");
        bus.send("grid", new ArrayList<Object>(Arrays.asList(pick)));
        // The common VoucherImportPlugin, with state bank and the entry date ddate, writes the
        // ticked voucher lines into CA_CorpStatement.
        new com.meltavan.a6.finance.ca.common.VoucherImportPlugin().doSubmitAction(form, bus);

        // The success text counts imported vouchers, here 1; if the check fails, the assertion
        // message shows all the form messages.
        assertTrue(form.getMessages().toString(), form.getMessages().contains("1张凭证被成功引入！"));
        Map bank = CaRows.rows("select * from CA_CorpStatement").get(0);
        assertEquals("ba1", bank.get("cBankAcctGUID"));
        // The counter account a1122 and the amount 500 come from the voucher line.
        assertEquals("a1122", bank.get("cToAcctGUID"));
        assertEquals(num(500), num(bank.get("iAmount")));
    }

    @Test
    public void postAllAndUnpostAllTakeTheCurrentPeriodButKeepReconciledRowsPosted() {
        // c0 in November and c1 and c3 in December; c3 is reconciled.
        CaRows.row("CA_CorpStatement", "c0", "2026-11-20", 1, 10, 0);
        CaRows.row("CA_CorpStatement", "c1", "2026-12-02", 1, 500, 0);
        CaRows.row("CA_CorpStatement", "c3", "2026-12-09", -1, 50, 0);
        CaRows.DB.update("update CA_CorpStatement set iBankContrast = 1 where cGUID = 'c3'");
        DataMsgBus bus = new DataMsgBus();
        bus.setNewAction("postingAll");
        // postingAll with iStatus 1 posts the December rows c1 and c3 and leaves c0 in November at
        // 0.
        bus.send("iStatus", "1");
        posting().doSubmitAction(form, bus);
        assertEquals(Arrays.asList(0, 1, 1), Arrays.asList(status("c0"), status("c1"), status("c3")));

        // The same bus is reused with the next action and iStatus 0. Unposting all reverts c1 but
        // keeps the reconciled c3 at 1.
        bus.setNewAction("unpostingAll");
        bus.send("iStatus", "0");
        posting().doSubmitAction(form, bus);
        assertEquals(Arrays.asList(0, 0, 1), Arrays.asList(status("c0"), status("c1"), status("c3")));
    }
}
