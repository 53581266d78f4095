/*
 * Exercises the other-receipt bill from end to end against rows seeded in setUp: one unchecked
 * receipt of 300 on bank account ba1, whose single line sits on a1221. Each test drives one or
 * more plugins with a DataMsgBus, mostly built by bill, then reads the tables or the form's widget
 * values back. The steps follow the bill's life: save, check, journal and the refusal to modify
 * afterwards; uncheck and delete; the stand-alone audit and receipt flow; picking OA loans; and
 * defaulting accounts from a bank account.
 */
package com.meltavan.a6.finance.ca.arpvoucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.finance.ca.CaRows;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

/** 1b of 002: other receipts and payments (CA_OtherPayment). */
public class OtherPaymentTest {

    /**
     * JUnit builds a fresh instance for every test method, so widget values that one test writes
     * into this form never reach another.
     */
    private final AbstractForm form = new AbstractForm("ca_otherpayment");

    /** Receipt op1 of 300 on the bank account ba1, its line on other receivables a1221, unchecked. */
    @Before
    public void setUp() {
        // Called before any insert, since every following update goes through CaRows.DB.
        CaRows.open();
        // Automatic tally and automatic check are 'n', so saving never checks the bill by itself
        // and the tests must submit check on their own; the two self-voucher switches are 'n' for
        // modify and 'y' for delete.
        CaRows.DB.update("insert into AOS_PREF_VALUE (cCode, cValue) values ('U3_CA_ArAutoTally', 'n'), ('U3_CA_ArAutoCheck', 'n'),"
                + " ('U3_CA_ArAltSelfVoucherModify', 'n'), ('U3_CA_ArAltSelfVoucherDelete', 'y')");
        // Header of the receipt: flag E, red flag 0, exchange rate 1 so the local and foreign
        // amounts are both 300, audit status 0, and creator '1', which the save test expects to
        // see copied onto the line.
        CaRows.DB.update("insert into CA_OtherPayment (cGUID, cVouCode, dVouDate, dOrgDate, cFlag, cAcctGUID, cRBankAcctNub, cCurGUID,"
                + " iExchRate, iPayAMT, iPayAMT_F, iRedFlag, cRemark, cCreatorGUID, iAuditStatus) values ('op1', 'QS0001',"
                + " '2026-12-05', '2026-12-04', 'E', 'a1002', 'ba1', 'rmb', 1, 300, 300, 0, 'deposit back', '1', 0)");
        // Single line carrying the whole 300 on a1221; the detail-account and journal assertions
        // expect this account, not the header's a1002.
        CaRows.DB.update("insert into CA_OtherPaymentLine (cGUID, cHeadGUID, cAcctGUID, cCurGUID, iExchRate, iPayAMT, iPayAMT_F, cSummary)"
                + " values ('opl1', 'op1', 'a1221', 'rmb', 1, 300, 300, 'deposit back')");
    }

    /**
     * Builds the submit message for op1 with the given action, repeating the seeded header fields;
     * only the foreign amount varies, which lets the zero-amount test be refused while everything
     * else matches the stored row.
     */
    private DataMsgBus bill(String action, String amount) {
        DataMsgBus bus = new DataMsgBus();
        bus.setNewAction(action);
        for (String[] kv : new String[][] { { "cGUID", "op1" }, { "cType", "ar" }, { "cFlag", "E" }, { "dOrgDate", "2026-12-04" },
                { "dVouDate", "2026-12-05" }, { "iRedFlag", "0" }, { "iPayAMT_F", amount } }) {
            bus.send(kv[0], kv[1]);
        }
        return bus;
    }

    /**
     * BigDecimal.equals counts scale, so 300 and a stored 300.00 would differ; after
     * stripTrailingZeros both become 3E+2 and compare equal.
     */
    private static BigDecimal num(Object o) {
        return new BigDecimal(o.toString()).stripTrailingZeros();
    }

    @Test
    public void receiptSavedCheckedAndPutInTheBankJournal() {
        // Saving fills the line's creator from the header, which is '1' in setUp.
        new FinancePaymentBillPlugin().doSubmitAction(form, bill("save", "300"));
        assertEquals("1", CaRows.rows("select cCreatorGUID from CA_OtherPaymentLine").get(0).get("cCreatorGUID"));

        // Check posts the receipt: status goes to 1 and one AP_DetailAccount row credits the
        // line's account a1221 with 300 under voucher kind '104'.
        new FinancePaymentBillPlugin().doSubmitAction(form, bill("check", "300"));
        assertEquals(1, ((Number) CaRows.rows("select iAuditStatus from CA_OtherPayment").get(0).get("iAuditStatus")).intValue());
        Map detail = CaRows.rows("select * from AP_DetailAccount").get(0);
        assertEquals("op1", detail.get("cVouGUID"));
        assertEquals("104", detail.get("cVoukind"));
        assertEquals("a1221", detail.get("cAcctGUID"));
        assertEquals(num(300), num(detail.get("iCreditAMT")));

        // The journal step needs only the bill key; it copies the checked receipt into
        // CA_CorpStatement as an inflow (iDCDir 1) of 300 on ba1 against a1221.
        DataMsgBus bus = new DataMsgBus();
        bus.send("cGUID", "op1");
        new AutoSaveStatement().doSubmitAction(form, bus);
        Map journal = CaRows.rows("select * from CA_CorpStatement").get(0);
        assertEquals("ba1", journal.get("cBankAcctGUID"));
        assertEquals("a1221", journal.get("cToAcctGUID"));
        assertEquals(1, ((Number) journal.get("iDCDir")).intValue());
        assertEquals(num(300), num(journal.get("iAmount")));
        assertEquals("op1", journal.get("cVouGUID"));

        // Once the journal row exists, uncheck or prepare-modify must throw; fail is reached only
        // if neither call does, and the expected message carries the voucher code QS0001.
        try {
            new FinancePaymentBillPlugin().doSubmitAction(form, bill("uncheck", "300"));
            new FinancePaymentBillPlugin().doSubmitAction(form, bill("preparemodify", "300"));
            fail();
        } catch (BusinessException e) {
            assertEquals("QS0001其他收款单已经生成日记账，不能修改！", e.getMessage());
        }
    }

    @Test
    public void uncheckTakesTheDetailRowsAwayAndDeleteTheLines() {
        // Checking and then unchecking shows the reverse step resets status to 0 and removes the
        // detail row it wrote, leaving zero.
        new FinancePaymentBillPlugin().doSubmitAction(form, bill("check", "300"));
        new FinancePaymentBillPlugin().doSubmitAction(form, bill("uncheck", "300"));
        assertEquals(0, ((Number) CaRows.rows("select iAuditStatus from CA_OtherPayment").get(0).get("iAuditStatus")).intValue());
        assertEquals(0, CaRows.rows("select * from AP_DetailAccount").size());

        // Delete runs on the now unchecked bill and takes its lines along.
        new FinancePaymentBillPlugin().doSubmitAction(form, bill("delete", "300"));
        assertEquals(0, CaRows.rows("select * from CA_OtherPaymentLine").size());
    }

    @Test
    public void aBlueBillWithoutAmountIsNotSaved() {
        try {
            // A blue bill (red flag 0) with amount 0 is refused by error code rather than text, so
            // the assertion reads getCode.
            new FinancePaymentBillPlugin().doSubmitAction(form, bill("save", "0"));
            fail();
        } catch (CodeException e) {
            assertEquals("finance_ca_voucher.bluemoney", e.getCode());
        }
    }
    /**
     * Returns what the user would see: the latest form message on success, or the exception text
     * on refusal, so one assertEquals covers both outcomes.
     */
    private String standAlone(String action) {
        try {
            new checkPeriod().doSubmitAction(form, bill(action, "300"));
            return form.getMessages().get(form.getMessages().size() - 1);
        } catch (BusinessException e) {
            return e.getMessage();
        }
    }

    @Test
    public void theStandAloneChecksAuditReceiveAndDelete() {
        // Order matters: anti-audit is refused while the receipt is marked received and succeeds
        // only after the receipt is cancelled; audit adds one detail row and anti-audit removes it
        // again.
        assertEquals("审核成功", standAlone("audit"));
        assertEquals(1, CaRows.rows("select * from AP_DetailAccount").size());
        assertEquals("收款成功", standAlone("comeMoney"));
        assertEquals("QS0001其他收款单已经收款，不能进行反审核操作！", standAlone("antiaudit"));
        assertEquals("取消收款成功", standAlone("cancelcomeMoney"));
        assertEquals("反审核成功", standAlone("antiaudit"));
        assertEquals(0, CaRows.rows("select * from AP_DetailAccount").size());

        // The delete check removes both the head and the line rows of op1.
        new DeleteCheckStatement().doSubmitAction(form, bill("delete", "300"));
        assertEquals(0, CaRows.rows("select * from CA_OtherPayment").size());
        assertEquals(0, CaRows.rows("select * from CA_OtherPaymentLine").size());
    }

    @Test
    public void oaLoansNotYetPickedAreListedAndAPickedOneFillsTheBill() {
        CaRows.DB.update("insert into AOS_PREF_VALUE (cCode, cValue) values ('GL_Param_CurrDecLen', '2')");
        // US dollar with precision 4 and not native, so loan L1 is shown converted at its rate of
        // 7.
        CaRows.DB.update("insert into GL_Currency (cGUID, cCode, cName, iNative, iFix, iPrecision, cOperator) values ('usd', '02', 'USD', 0, 0, 4, '*')");
        CaRows.DB.update("insert into OA_InterfaceSet (cGUID, cEnabledEnumGUID, cImportModeEnumGUID, cCreateDate) values ('o1', 'i009', 'i029', '2026-01-01')");
        // Two approved loans: L1 of 100 USD at rate 7, L2 of 300 RMB at rate 1.
        CaRows.DB.update("insert into OA_LoanBill (cGUID, cCode, dDate, iStatus, cEmpGUID, cDeptGUID, cAcctGUID, cCurrencyGUID, iExchRate, iAMT_F)"
                + " values ('L1', 'JK001', '2026-12-01', 1, 'e1', 'd1', 'a1221', 'usd', 7, 100), ('L2', 'JK002', '2026-12-02', 1, 'e2', 'd1', 'a1221', 'rmb', 1, 300)");
        CaRows.DB.update("insert into OA_LoanBillLine (cGUID, cHeadGUID, cAcctGUID, cCurGUID, iExchRate, iPayAMT_F, iCheckAMT_F, cSummary)"
                + " values ('L1a', 'L1', 'a1221', 'usd', 7, 100, 0, 'travel advance')");
        // Marks L2 as already picked by the receipt's line (type '001', red key L2), so only L1
        // should be offered.
        CaRows.DB.update("update CA_OtherPaymentLine set cType = '001', cRedGUID = 'L2'");
        DataMsgBus bus = new DataMsgBus();
        bus.send("cType", "001");
        new InitVoucherOADetailChoosePlugin().doSubmitAction(form, bus);
        // One loan remains, and its amount is listed in local currency: 100 × 7 = 700.
        List<Map> loans = (List<Map>) form.getWidgetValues().get("grid_puorder");
        assertEquals(1, loans.size());
        assertEquals("L1", loans.get(0).get("cGUID"));
        assertEquals(num(700), num(loans.get(0).get("iAmt")));

        // The pick is sent as 'head:' followed by loan keys; the picked loan fills the employee
        // and one line whose local amount is again 700.
        bus.send("data", "head:L1");
        new ChooseApVoucherOADetailPlugin().doSubmitAction(form, bus);
        assertEquals("e1", form.getWidgetValues().get("cEmpGUID"));
        List<Map> lines = (List<Map>) form.getWidgetValues().get("list");
        assertEquals("travel advance", lines.get(0).get("cSummary"));
        assertEquals(num(700), num(lines.get(0).get("iPayAMT")));
    }

    @Test
    public void severalPickedLoansFillTheBillWithTheirTotal() {
        CaRows.DB.update("insert into AOS_PREF_VALUE (cCode, cValue) values ('GL_Param_CurrDecLen', '2')");
        // Two RMB loans of the same employee e1 but different departments d1 and d2.
        CaRows.DB.update("insert into OA_LoanBill (cGUID, cCode, dDate, iStatus, cEmpGUID, cDeptGUID, cAcctGUID, cCurrencyGUID, iExchRate, iAMT_F)"
                + " values ('L1', 'JK001', '2026-12-01', 1, 'e1', 'd1', 'a1221', 'rmb', 1, 100), ('L2', 'JK002', '2026-12-02', 1, 'e1', 'd2', 'a1221', 'rmb', 1, 300)");
        CaRows.DB.update("insert into OA_LoanBillLine (cGUID, cHeadGUID, cAcctGUID, cCurGUID, iExchRate, iPayAMT_F, iCheckAMT_F, cSummary)"
                + " values ('L1a', 'L1', 'a1221', 'rmb', 1, 100, 0, 'taxi'), ('L2a', 'L2', 'a1221', 'rmb', 1, 300, 0, 'hotel')");
        DataMsgBus bus = new DataMsgBus();
        bus.send("cType", "001");
        // Both loans are picked at once with a comma-separated key list.
        bus.send("data", "head:L1,L2");
        new ChooseApVoucherOADetailPlugin().doSubmitAction(form, bus);

        // One line per loan and a header total of 100 + 300 = 400; the shared employee is kept,
        // while the department stays null because the two loans disagree.
        assertEquals(2, ((List<Map>) form.getWidgetValues().get("list")).size());
        assertEquals(num(400), num(form.getWidgetValues().get("iPayAMT_F")));
        assertEquals("e1", form.getWidgetValues().get("cEmpGUID"));
        assertEquals(null, form.getWidgetValues().get("cDeptGUID"));
    }

    @Test
    public void theBankAccountFillsAndLocksTheLedgerAccountAndItsCurrency() {
        DataMsgBus bus = new DataMsgBus();
        bus.setNewAction("insertAcct");
        bus.send("cRBankAcctNub", "ba1");
        // Choosing ba1 fills ledger account a1002 and currency rmb, the same values the receipt
        // header holds in setUp.
        new InsertAcctPlugin().doSubmitAction(form, bus);
        assertEquals("a1002", form.getWidgetValues().get("cAcctGUID"));
        assertEquals("rmb", form.getWidgetValues().get("cCurGUID"));
    }
}
