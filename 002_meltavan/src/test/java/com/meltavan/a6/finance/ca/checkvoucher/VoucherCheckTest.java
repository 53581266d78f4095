package com.meltavan.a6.finance.ca.checkvoucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.finance.ca.CaRows;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.util.NoCaseMap;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

/** 1j of 002: vouchers posted into the journals. */
public class VoucherCheckTest {

    /**
     * JUnit 4 makes a new test instance for each test method, so the messages and widget values
     * gathered on this form never carry over from one test to the next.
     */
    private final AbstractForm form = new AbstractForm("ca_checkvoucher");

    /** Voucher 1001 of 2026-12-03: bank a1002 debit 500 (line 2001), receivables a1122 credit 500 (line 2002). */
    @Before
    public void setUp() {
        // Must run before the inserts below, because they write through CaRows.DB.
        CaRows.open();
        // A tally type of 'short' is what CheckGridStatus accepts; the select-all test switches it
        // to 'long' and expects a refusal.
        CaRows.DB.update("insert into AOS_PREF_VALUE (cCode, cValue) values ('U3_CA_BankTallyDate', 'vou'), ('U3_CA_TallyType', 'short'),"
                + " ('U3_CA_CheckINBankAutoTally', 'y')");
        CaRows.DB.update("insert into GL_Account (cGUID, cCode, cName, iStatus, iCash, iBank) values ('a1122', '1122', 'Receivables', 1, 0, 0)");
        CaRows.DB.update("insert into GL_VoucherType (cGUID, cCode, cName, iNumber) values ('vt1', '01', 'Record', 1)");
        CaRows.DB.update("insert into GL_Voucher (cGUID, iYear, iMonth, cCode, dVouDate, cVouTypeGUID, iStatus, iAuditStatus, cSysType)"
                + " values ('1001', 2026, 12, '0007', '2026-12-03', 'vt1', 1, 1, 'GL')");
        // Both lines start unposted (iCAImport 0) at rate 1, so each amount is 500 in both foreign
        // and local terms, and each line names the other's account as its counter account.
        CaRows.DB.update("insert into GL_VoucherLine (cGUID, cVouGUID, cAcctGUID, cOppAcctGUID, cCurGUID, iExchRate, iDebitAMT,"
                + " iCreditAMT, iDebitAMT_F, iCreditAMT_F, iCAImport) values ('2001', '1001', 'a1002', 'a1122', 'rmb', 1, 500, 0, 500, 0, 0),"
                + " ('2002', '1001', 'a1122', 'a1002', 'rmb', 1, 0, 500, 0, 500, 0)");
    }

    /**
     * BigDecimal.equals compares scale as well as value, so 500.00 and 500 differ; stripping
     * trailing zeros turns both into 5E+2 and lets a database decimal match a literal.
     */
    private static BigDecimal num(Object o) {
        return new BigDecimal(o.toString()).stripTrailingZeros();
    }

    /**
     * Reads the posted flag of one voucher line; get(0) throws if no line has that GUID.
     */
    private int imported(String line) {
        return ((Number) CaRows.rows("select iCAImport from GL_VoucherLine where cGUID = ?", line).get(0).get("iCAImport")).intValue();
    }

    /**
     * Sends one selected, unposted grid row for voucher 1001 and bank account a1002, dated on the
     * voucher date, then runs the automatic poster against the shared form.
     */
    private void autoPost() {
        Map<String, Object> pick = new NoCaseMap<String, Object>();
        for (String[] kv : new String[][] { { "select", "1" }, { "iCAImport", "0" }, { "cVouGUID", "1001" }, { "cAcctGUID", "a1002" } }) {
            pick.put(kv[0], kv[1]);
        }
        DataMsgBus bus = new DataMsgBus();
        bus.send("dDate", "2026-12-03");
        // The row is wrapped in an ArrayList, so the grid list can be changed in place.
        bus.send("grid", new ArrayList<Object>(Arrays.asList(pick)));
        new VoucherAutoChecker().doSubmitAction(form, bus);
    }

    @Test
    public void autoPostingPutsTheBankLineInTheBankJournal() {
        autoPost();
        // The message reports that automatic posting finished, with one record selected and one
        // posted.
        assertEquals(Arrays.asList("自动过账完成，共选择1条记录，过账成功1条。"), form.getMessages());
        Map row = CaRows.rows("select * from CA_CorpStatement").get(0);
        assertEquals("2001", row.get("cVoucherGUID"));
        assertEquals("ba1", row.get("cBankAcctGUID"));
        assertEquals("a1122", row.get("cToAcctGUID"));
        assertEquals(1, ((Number) row.get("iDCDir")).intValue());
        assertEquals(num(500), num(row.get("iAmount")));
        assertEquals(1, ((Number) row.get("iStatus")).intValue());
        assertEquals(1, imported("2001"));
        assertEquals(0, imported("2002"));
    }

    @Test
    public void aLineDatedBeforeTheBankAccountsStartIsRefused() {
        // Moving the bank account's start date to 2026-12-10 puts the voucher date of 12-03 before
        // it, so posting must throw code 14 and write no journal row.
        CaRows.DB.update("update CA_InitBankBookPara set dStartDate = '2026-12-10' where cGUID = 'p1'");
        try {
            autoPost();
            fail();
        } catch (CodeException e) {
            assertEquals("finance_ca_service_exception_14", e.getCode());
        }
        assertEquals(0, CaRows.rows("select * from CA_CorpStatement").size());
    }

    @Test
    public void aVoucherWithABankAccountOfNoBankLineIsLeftForManualPosting() {
        // the receivables line, first, faces two debit lines; the second bank account a1012 has no bank line
        CaRows.DB.update("insert into GL_Account (cGUID, cCode, cName, iStatus, iCash, iBank) values ('a1012', '1012', 'Bank 2', 1, 0, 1)");
        // The renamed line now sorts ahead of 2001.
        CaRows.DB.update("update GL_VoucherLine set cGUID = '2000', iOppSign = 1 where cGUID = '2002'");
        // Splitting the 500 debit into 300 on a1002 and 200 on the new bank account a1012 keeps
        // the voucher balanced at 500.
        CaRows.DB.update("update GL_VoucherLine set iDebitAMT = 300, iDebitAMT_F = 300 where cGUID = '2001'");
        CaRows.DB.update("insert into GL_VoucherLine (cGUID, cVouGUID, cAcctGUID, cCurGUID, iExchRate, iDebitAMT, iCreditAMT, iDebitAMT_F,"
                + " iCreditAMT_F, iCAImport) values ('2003', '1001', 'a1012', 'rmb', 1, 200, 0, 200, 0, 0)");
        autoPost();
        // The message says one voucher cannot be posted automatically and should be posted by
        // hand; nothing is written.
        assertEquals(Arrays.asList("1条凭证无法自动过账，请使用手动过账"), form.getMessages());
        assertEquals(0, CaRows.rows("select * from CA_CorpStatement").size());
    }

    @Test
    public void deletingThePostingFreesTheVoucherLine() {
        // The posting is created first, so the type 1 delete by voucher GUID has a row to remove
        // and a flag to reset.
        autoPost();
        DataMsgBus bus = new DataMsgBus();
        bus.send("cVouGUID", "1001");
        bus.send("type", "1");
        new VoucherCheckDelete().doSubmitAction(form, bus);
        assertEquals(0, CaRows.rows("select * from CA_CorpStatement").size());
        assertEquals(0, imported("2001"));
    }

    /**
     * Maps voucher 1001 to its bank account a1002 and loads the manual-posting grid. The caller's
     * bus is filled here so the same bus can then be reused for the save action.
     */
    private List<Map> manualList(DataMsgBus bus) {
        Map<String, Object> accounts = new HashMap<String, Object>();
        accounts.put("1001", new ArrayList<Object>(Arrays.asList("a1002")));
        bus.send("accountMap", accounts);
        bus.setNewAction("mancheckLoad");
        new ManCheckLoadPlugin().doSubmitAction(form, bus);
        return (List<Map>) form.getWidgetValues().get("grid");
    }

    @Test
    public void manualPostingSavesTheListedLinesUnlessTheVoucherChanged() {
        DataMsgBus bus = new DataMsgBus();
        List<Map> grid = manualList(bus);
        assertEquals(1, grid.size());
        assertEquals("ba1", grid.get(0).get("cBankAcctGUID"));

        // Changing the line after it was listed makes the saved grid, still at 500, differ from
        // the voucher, so the save must throw code 17.
        CaRows.DB.update("update GL_VoucherLine set iDebitAMT_F = 400, iDebitAMT = 400 where cGUID = '2001'");
        bus.setNewAction("save");
        bus.send("grid", grid);
        try {
            new ManCheckPlugin().doSubmitAction(form, bus);
            fail();
        } catch (CodeException e) {
            assertEquals("finance_ca_service_exception_17", e.getCode());
        }

        // With the line back at 500, the same bus, still holding the save action and the grid,
        // saves one 500 row.
        CaRows.DB.update("update GL_VoucherLine set iDebitAMT_F = 500, iDebitAMT = 500 where cGUID = '2001'");
        new ManCheckPlugin().doSubmitAction(form, bus);
        assertEquals(num(500), num(CaRows.rows("select iAmount from CA_CorpStatement").get(0).get("iAmount")));
        assertEquals(1, imported("2001"));
    }

    @Test
    public void selectingAllTicksTheLinesDatedInTheCashierPeriod() {
        List<Object> grid = new ArrayList<Object>();
        // Rows are id, voucher date and bank-contrast flag. Only rows 1 and 4 are expected to be
        // ticked: row 2 falls before December and row 3 is already contrasted.
        for (String[] r : new String[][] { { "1", "2026-12-03", "0" }, { "2", "2026-11-30", "0" }, { "3", "2026-12-09", "1" }, { "4", "2026-12-20", "0" } }) {
            Map<String, Object> row = new NoCaseMap<String, Object>();
            row.put("GRID_ROWID", r[0]);
            row.put("dVouDate", r[1]);
            row.put("iBankContrast", r[2]);
            grid.add(row);
        }
        DataMsgBus bus = new DataMsgBus();
        bus.send("grid", grid);
        new CheckGridStatus().doSubmitAction(form, bus);
        assertEquals("{'rows':'1;4'}", form.getReturn());

        CaRows.DB.update("update AOS_PREF_VALUE set cValue = 'long' where cCode = 'U3_CA_TallyType'");
        new CheckGridStatus().doSubmitAction(form, bus);
        // With tally type 'long', the reply says voucher posting is not set up and the operation
        // is not allowed.
        assertEquals("{'msg':'当前未设置凭证过账，不能操作。'}", form.getReturn());
    }
    @Test
    public void modifyingAManualPostingRewritesTheJournalRow() {
        DataMsgBus bus = new DataMsgBus();
        List<Map> grid = manualList(bus);
        bus.setNewAction("save");
        bus.send("grid", grid);
        new ManCheckPlugin().doSubmitAction(form, bus);

        // A fresh bus and a reloaded grid are used, so the checkModify action carries the saved
        // row rather than the values sent with the earlier save.
        bus = new DataMsgBus();
        grid = manualList(bus);
        grid.get(0).put("cSummary", "deposit");
        bus.send("grid", grid);
        bus.setNewAction("checkModify");
        bus.send("type", "1");
        new ManCheckPlugin().doSubmitAction(form, bus);
        List<Map> rows = CaRows.rows("select * from CA_CorpStatement");
        // One row only, which shows the modification replaced the journal row instead of adding a
        // second one.
        assertEquals(1, rows.size());
        assertEquals("deposit", rows.get(0).get("cSummary"));
        assertEquals(1, imported("2001"));
    }
    @Test
    public void aLineSplitIntoThreeRowsIsPostedAsThreeRows() {
        DataMsgBus bus = new DataMsgBus();
        bus.send("grid", manualList(bus));
        bus.setNewAction("save");
        new ManCheckPlugin().doSubmitAction(form, bus);

        bus = new DataMsgBus();
        Map line = manualList(bus).get(0);
        List<Object> grid = new ArrayList<Object>();
        // The three amounts, 100 + 250 + 150, add up to the line's 500. Each copy keeps all the
        // other loaded fields of the line.
        for (String amount : new String[] { "100", "250", "150" }) {
            Map<String, Object> row = new NoCaseMap<String, Object>();
            row.putAll(line);
            row.put("iDebitAMT_F", amount);
            row.put("cSummary", "part " + amount);
            grid.add(row);
        }
        bus.send("grid", grid);
        bus.setNewAction("checkModify");
        bus.send("type", "1");
        new ManCheckPlugin().doSubmitAction(form, bus);
        // The cast to int makes the amounts print as 100 rather than as a decimal with a scale,
        // and the ORDER BY fixes the order for the string comparison.
        assertEquals("[{cSummary=part 100, iAmount=100}, {cSummary=part 150, iAmount=150}, {cSummary=part 250, iAmount=250}]",
                CaRows.rows("select cSummary, cast(iAmount as int) as iAmount from CA_CorpStatement order by iAmount").toString());
    }
    @Test
    public void theVouchersPostedRowsAreListedAndAMirroredOneIsNotModified() {
        autoPost();
        ManCheckLoadPlugin load = new ManCheckLoadPlugin();
        // These SQL ids let the loader read the rows already posted to the bank and cash journals.
        load.setValue("corpstatementSqlid", "finance_ca_checkvoucher_mancheck.corpstatement");
        load.setValue("cashstatementSqlid", "finance_ca_checkvoucher_mancheck.cashstatement");
        DataMsgBus bus = new DataMsgBus();
        Map<String, Object> accounts = new HashMap<String, Object>();
        accounts.put("1001", new ArrayList<Object>(Arrays.asList("a1002")));
        bus.send("accountMap", accounts);
        // The source value is the Chinese word for "bank".
        bus.send("source", "银行");
        bus.send("type", "1");
        load.doSubmitAction(form, bus);
        List<Map> rows = (List<Map>) form.getWidgetValues().get("grid");
        assertEquals("2001", rows.get(0).get("cLineGUID"));
        assertEquals(num(500), num(rows.get(0).get("iAmount")));

        bus.setNewAction("checkModify");
        // The first modify check passes. After any journal row gets a cToAccountRelation, the same
        // check must refuse with a message that rows generated from the counter account cannot be
        // modified.
        load.doSubmitAction(form, bus);
        CaRows.DB.update("update CA_CorpStatement set cToAccountRelation = 'x'");
        try {
            load.doSubmitAction(form, bus);
            fail();
        } catch (com.meltavan.platform.exception.BusinessException e) {
            assertEquals("所选日记账中有对方科目生成日记账，不能修改", e.getMessage());
        }
    }
}
