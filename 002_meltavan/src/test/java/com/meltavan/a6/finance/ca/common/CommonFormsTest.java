/*
 * Tests the small plugins shared by the cash and bank forms. Each test drives one plugin through
 * the shared form and bus, then checks widget values, return values, messages or rows written
 * through CaRows. setUp adds a US dollar currency with a rate of 7.1 dated 2026-12-01, bank
 * account a1003 in that currency and its bank line ba2, so foreign-currency cases can be checked.
 * In the cases shown, the local amount is the foreign amount times the rate, for example 100 × 7.1
 * = 710.
 */
package com.meltavan.a6.finance.ca.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.finance.ca.CaRows;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.util.NoCaseMap;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.basicWidget.Float;

/** 1a of 002: the small helpers the cash and bank forms share. */
public class CommonFormsTest {

    private final AbstractForm form = new AbstractForm("ca_form");
    /**
     * One bus serves each test, so a later send of the same key replaces the earlier value while
     * all other keys stay set.
     */
    private final DataMsgBus bus = new DataMsgBus();

    @Before
    public void setUp() {
        CaRows.open();
        // The operator '*' goes with the multiplying results the tests expect.
        CaRows.DB.update("insert into GL_Currency (cGUID, cCode, cName, iNative, iFix, iPrecision, cOperator) values ('usd', '02', 'USD', 0, 0, 4, '*')");
        // This is the only dollar rate, dated December 2026, so a November date finds no rate.
        CaRows.DB.update("insert into GL_ExchangRate (cCurGUID, iYear, iMonth, dCurDate, iCurRate) values ('usd', 2026, 12, '2026-12-01', 7.1)");
        CaRows.DB.update("insert into GL_Account (cGUID, cCode, cName, iStatus, iCash, iBank, cCurGUID) values ('a1003', '100202', 'USD', 1, 0, 1, 'usd')");
        // Flag 2 on ba2 is what keeps it out of the notDisplayAll list; the cheque test changes it
        // to 1.
        CaRows.DB.update("insert into CM_BankLine (cGUID, cHeadGUID, cCode, cAccount, cAcctGUID, cCurGUID, iStatus, iCloseFlag) values ('ba2', 'b1', '02', '6222-02', 'a1003', 'usd', 1, 2)");
        CaRows.DB.update("insert into CA_InitBankBookPara (cGUID, cAccountGUID, cBankAcctGUID, iBalanceDir, dStartDate, iFlag)"
                + " values ('p3', 'a1003', 'ba2', -1, '2026-01-01', 1)");
    }

    private static BigDecimal num(Object o) {
        return new BigDecimal(o.toString()).stripTrailingZeros();
    }

    @Test
    public void localAmountFromTheRateOfTheDateAndNoRateIsRefused() {
        bus.send("iAMT_F", "100");
        bus.send("cCurGUID", "usd");
        bus.send("dDate", "2026-12-05");
        new GetAMTPlugin().doSubmitAction(form, bus);
        // 100 dollars on 12-05 uses the December rate: 100 × 7.1 = 710.
        assertEquals(num(710), num(form.getReturn()));

        bus.send("dDate", "2026-11-05");
        try {
            new GetExchRatePlugin().doSubmitAction(form, bus);
            fail();
        } catch (BusinessException e) {
            // The message says the account uses foreign-currency accounting but has no rate yet,
            // and the rate must be set first.
            assertEquals("科目有外币核算,目前没有汇率,请先设置汇率。", e.getMessage());
        }
    }

    @Test
    public void bankAccountFillsAccountCurrencyRateDirectionAndGridAmounts() {
        AccountAndCurrencyUpdate update = new AccountAndCurrencyUpdate();
        // Each setting names the widget that the plugin writes the bank account's account,
        // currency, rate, balance direction or date into.
        for (String[] kv : new String[][] { { "accountField", "cAccountGUID" }, { "currencyField", "currency" },
                { "bankAcctField", "cBankAcctGUID" }, { "exchRateField", "iExchRate" }, { "iBalanceDirField", "iBalanceDir" },
                { "dateField", "dDate" } }) {
            update.setValue(kv[0], kv[1]);
        }
        // The rate widget is registered as a Float before the plugin fills it.
        form.updateBasicWidget("iExchRate", new Float(), bus);
        bus.send("cBankAcctGUID", "ba2");
        bus.send("dDate", "2026-12-05");
        Map<String, Object> row = new NoCaseMap<String, Object>();
        row.put("dDate", "2026-12-05");
        row.put("iAmountJF_F", "100");
        bus.send("grid", new ArrayList<Object>(Arrays.asList(row)));
        update.doSubmitAction(form, bus);

        Map<String, Object> w = form.getWidgetValues();
        assertEquals("a1003", w.get("cAccountGUID"));
        assertEquals("usd", w.get("currency"));
        assertEquals(num("7.1"), num(w.get("iExchRate")));
        assertEquals(-1, ((Number) w.get("iBalanceDir")).intValue());
        // The grid row's foreign debit of 100 gets a local value of 710 at the date's rate.
        assertEquals(num(710), num(row.get("iAmountJF")));
    }

    @Test
    public void aRateEnteredOnTheRowGivesItsLocalAmount() {
        AccountAndCurrencyUpdate update = new AccountAndCurrencyUpdate();
        update.setValue("bankAcctField", "cBankAcctGUID");
        bus.send("cBankAcctGUID", "ba2");
        Map<String, Object> row = new NoCaseMap<String, Object>();
        row.put("dDate", "2026-12-05");
        row.put("iExchRate", "7");
        row.put("iAmountJF_F", "100");
        bus.send("grid", new ArrayList<Object>(Arrays.asList(row)));
        update.doSubmitAction(form, bus);
        // A rate typed on the row (7) is used instead of the 7.1 on file, giving 700.
        assertEquals(num(700), num(row.get("iAmountJF")));
    }

    @Test
    public void bankAccountsOfTheJournalWithoutClosedOnes() {
        BankAcctDisplay display = new BankAcctDisplay();
        display.setValue("bankAcctField", "cBankAcctGUID");
        display.doSubmitAction(form, bus);
        // By default both bank accounts are listed; notDisplayAll leaves only ba1.
        assertEquals(2, ((List) form.getWidgetData().get("cBankAcctGUID")).size());
        bus.setNewAction("notDisplayAll");
        display.doSubmitAction(form, bus);
        List<Map> open = (List<Map>) form.getWidgetData().get("cBankAcctGUID");
        assertEquals(1, open.size());
        assertEquals("ba1", open.get(0).get("cGUID"));
    }

    @Test
    public void currentPeriodDatesFillTheFilter() {
        COSysInit init = new COSysInit();
        for (String key : new String[] { "sDate", "eDate", "curYear", "curMonth", "startDateMonth", "endDateYear" }) {
            // Each setting maps a period value to a widget of the same name.
            init.setValue(key, key);
        }
        bus.setNewAction("getPeriodDate");
        init.doSubmitAction(form, bus);
        Map<String, Object> w = form.getWidgetValues();
        assertEquals("2026-12-01", w.get("sDate").toString().substring(0, 10));
        assertEquals("2026-12-31", w.get("eDate").toString().substring(0, 10));
        // The month comes back as the string "12" in one widget and as a number in curMonth.
        assertEquals("12", w.get("startDateMonth"));
        assertEquals(12, ((Number) w.get("curMonth")).intValue());
    }

    @Test
    public void aDateOutsideTheCurrentPeriodIsRefused() {
        DateInPeriodCheck check = new DateInPeriodCheck();
        check.setValue("field", "dDate");
        bus.send("dDate", "2026-12-31");
        // The period's last day passes, while 11-30 lies outside it and throws the date code.
        check.doSubmitAction(form, bus);
        bus.send("dDate", "2026-11-30");
        try {
            check.doSubmitAction(form, bus);
            fail();
        } catch (CodeException e) {
            assertEquals("finance_ca_common.date", e.getCode());
        }
    }

    @Test
    public void chequeMakesAForeignBankJournalRow() {
        CommonGoCorpStatement go = new CommonGoCorpStatement();
        go.setValue("insertsqlid", "finance_ca_common.goCorpStatement");
        // Setting ba2's close flag to 1 lets the cheque on this account write its journal row.
        CaRows.DB.update("update CM_BankLine set iCloseFlag = 1 where cGUID = 'ba2'");
        bus.send("cBankAcctGUID", "ba2");
        bus.send("dDate", "2026-12-10");
        bus.send("iAmount_F", "100");
        bus.send("cChequeNo", "CH-7");
        go.doSubmitAction(form, bus);

        Map row = CaRows.rows("select * from CA_CorpStatement").get(0);
        assertEquals("a1003", row.get("cAccountGUID"));
        assertEquals("CH-7", row.get("cSettleNo"));
        // The row takes account a1003 from the bank line and 100 × 7.1 = 710 as its local amount,
        // with the cheque number as the settlement number and data source 5.
        assertEquals(num(710), num(row.get("iAmount")));
        assertEquals(5, ((Number) row.get("iDataSource")).intValue());
    }

    /**
     * Returns null when the check lets the cheque through, and otherwise the refusal message.
     */
    private String chequeRefusal(String guid) {
        bus.send("cGUID", guid);
        try {
            new CheckChequeManager().doSubmitAction(form, bus);
            return null;
        } catch (BusinessException e) {
            return e.getMessage();
        }
    }

    @Test
    public void chequeReimbursementIsKeptUnlessReimbursedAndNotPosted() {
        CaRows.DB.update("insert into CA_ChequeMgt (cGUID, cChequeNo, iAmount, iChequeStatus, iCancel, iStatus) values"
                + " ('q0', 'CH-1', 100, 0, 0, 0), ('q1', 'CH-2', 0, 1, 0, 1), ('q2', 'CH-3', 50, 1, 0, 0), ('q3', 'CH-4', 5, 1, 1, 0)");
        // The messages say an unreimbursed cheque's reimbursement cannot be deleted, and a posted
        // reimbursement cannot be changed.
        assertEquals("支票状态是未报销不能进行支票的报销删除!", chequeRefusal("q0"));
        assertEquals("报销的支票已经过账，不能修改支票的报销记录！", chequeRefusal("q1"));
        assertEquals(null, chequeRefusal("q2"));
        // The message says a cancelled cheque's reimbursement cannot be deleted.
        assertEquals("作废的支票不能进行报销的删除！", chequeRefusal("q3"));
    }

    @Test
    public void importedJournalRowsAreCheckedAgainstTheBankAccountStart() throws Exception {
        CAImportValidataPlugin check = new CAImportValidataPlugin();
        Map<String, Object> row = new NoCaseMap<String, Object>();
        row.put("cAccountGUID", "a1002");
        row.put("cBankAcctGUID", "ba1");
        row.put("dDate", java.sql.Date.valueOf("2026-03-01"));
        check.appendData(row);
        // A valid row is filled in with creator "1".
        assertEquals("1", row.get("cCreatorGUID"));

        row.put("dDate", java.sql.Date.valueOf("2025-12-31"));
        try {
            check.appendData(row);
            fail();
        } catch (RuntimeException e) {
            // A date before ba1's start is refused with a RuntimeException saying the posting date
            // cannot come before the bank account's start date.
            assertEquals("登帐日期不能在银行帐号启用日期之前.", e.getMessage());
        }
    }

    @Test
    public void otherPaymentBillLoadsAsPaymentRowsOfTheBankJournal() {
        CaRows.DB.update("insert into CA_OtherPayment (cGUID, cVouCode, dVouDate, cFlag) values ('op1', 'QT-1', '2026-12-04', 'P')");
        CaRows.DB.update("insert into CA_OtherPaymentLine (cGUID, cHeadGUID, cAcctGUID, cCurGUID, iExchRate, iPayAMT, iPayAMT_F, cSummary) values ('l1', 'op1', 'a1001', 'rmb', 1, 40, 40, 'top-up'),"
                + " ('l2', 'op1', 'a1003', 'usd', 7.1, 71, 10, 'usd')");
        BuildStatmentPlugin build = new BuildStatmentPlugin();
        bus.send("cGUID", "op1");
        bus.send("cAcctGUID", "a1002");
        // onFormCreate runs before doSubmitAction, as the form itself would call them.
        build.onFormCreate(form, bus);
        build.doSubmitAction(form, bus);

        assertEquals("ba1", form.getWidgetValues().get("cBankAcctGUID"));
        List<Map> rows = (List<Map>) form.getWidgetValues().get("grid");
        // Payment rows come back with a direction of "-1", written as a string, and the line
        // amount goes in the credit column iAmountDF.
        assertEquals("-1", rows.get(0).get("iDCDir"));
        assertEquals(num(40), num(rows.get(0).get("iAmountDF")));
        // The counter bank account is given as the bank line GUID, then a comma, then its code and
        // account number joined by a hyphen.
        assertEquals("ba2,02-6222-02", rows.get(1).get("cToBankAcctGUID"));
    }

    @Test
    public void aRowChangedSinceItWasLoadedIsRefused() {
        CaRows.row("CA_CorpStatement", "c1", "2026-12-02", 1, 500, 0);
        TimeStampValidate check = new TimeStampValidate();
        check.setValue("table", "CA_CorpStatement");
        bus.send("cguid", "c1");
        bus.send("cTimeStamp", "tc1");
        // The time stamp tc1 matches and passes, while "older" is refused with the time stamp
        // code.
        check.doSubmitAction(form, bus);
        bus.send("cTimeStamp", "older");
        try {
            check.doSubmitAction(form, bus);
            fail();
        } catch (CodeException e) {
            assertEquals("finance_ca_common.timeStamp", e.getCode());
        }
    }

    @Test
    public void gridTakesTheStatementOfTheDataVersionAndPrintTakesTheBus() {
        // With a data version beginning A6, the sql_A6 query is used, so only c1, the row with
        // iStatus 1, is listed instead of both rows.
        CaRows.DB.update("insert into CO_VersionInfo (cDataVersion) values ('A6 8.1')");
        CaRows.row("CA_CorpStatement", "c1", "2026-12-02", 1, 500, 1);
        CaRows.row("CA_CorpStatement", "c2", "2026-12-03", 1, 70, 0);
        CommonGridQueryByVersionPlugin grid = new CommonGridQueryByVersionPlugin();
        grid.setValue("sql_A3", "select cGUID from CA_CorpStatement");
        grid.setValue("sql_A6", "select cGUID, iAmount from CA_CorpStatement where iStatus = 1");
        grid.doSubmitAction(form, bus);
        List<Map> rows = (List<Map>) form.getWidgetValues().get("grid");
        assertEquals(1, rows.size());
        assertEquals(num(500), num(rows.get(0).get("iAmount")));

        bus.send("cSummary", "day book");
        // The print data's HEAD map takes bus values under lower-case keys.
        Map head = (Map) new TemplatePrintPlugin().orgData(form, bus).get("HEAD");
        assertEquals("day book", head.get("csummary"));
    }

    @Test
    public void counterAccountCodeFillsTheGridCellsAndAClosedPeriodIsFlagged() {
        GridValueFetcher fetcher = new GridValueFetcher();
        fetcher.setValue("dataSql", "select cGUID as code, cName as name from GL_Account where cCode = ? or cGUID = ?");
        bus.send("rowid", "3");
        bus.send("code", "1001");
        // The code 1001 matches account a1001, and the built script for grid row 3 carries its
        // GUID and the name Cash.
        String script = fetcher.getReferContent(new com.meltavan.platform.view.basicWidget.grid.GridCommand("grid"), bus).toString();
        assertTrue(script, script.contains("a1001") && script.contains("Cash"));

        // A closing record for CA in November 2026 makes a November date return "1" and a December
        // date return "0".
        CaRows.DB.update("insert into CO_SysClosing (cGUID, cSubSysCode, iYear, iMonth) values ('k1', 'CA', 2026, 11)");
        bus.send("date", "2026-11-20");
        new SysClosingJudge().doSubmitAction(form, bus);
        assertEquals("1", form.getReturn());
        bus.send("date", "2026-12-20");
        new SysClosingJudge().doSubmitAction(form, bus);
        assertEquals("0", form.getReturn());
    }
}
