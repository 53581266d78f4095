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

    private final AbstractForm form = new AbstractForm("ca_otherpayment");

    /** Receipt op1 of 300 on the bank account ba1, its line on other receivables a1221, unchecked. */
    @Before
    public void setUp() {
        CaRows.open();
        CaRows.DB.update("insert into AOS_PREF_VALUE (cCode, cValue) values ('U3_CA_ArAutoTally', 'n'), ('U3_CA_ArAutoCheck', 'n'),"
                + " ('U3_CA_ArAltSelfVoucherModify', 'n')");
        CaRows.DB.update("insert into CA_OtherPayment (cGUID, cVouCode, dVouDate, dOrgDate, cFlag, cAcctGUID, cRBankAcctNub, cCurGUID,"
                + " iExchRate, iPayAMT, iPayAMT_F, iRedFlag, cRemark, cCreatorGUID, iAuditStatus) values ('op1', 'QS0001',"
                + " '2026-12-05', '2026-12-04', 'E', 'a1002', 'ba1', 'rmb', 1, 300, 300, 0, 'deposit back', '1', 0)");
        CaRows.DB.update("insert into CA_OtherPaymentLine (cGUID, cHeadGUID, cAcctGUID, cCurGUID, iExchRate, iPayAMT, iPayAMT_F, cSummary)"
                + " values ('opl1', 'op1', 'a1221', 'rmb', 1, 300, 300, 'deposit back')");
    }

    private DataMsgBus bill(String action, String amount) {
        DataMsgBus bus = new DataMsgBus();
        bus.setNewAction(action);
        for (String[] kv : new String[][] { { "cGUID", "op1" }, { "cType", "ar" }, { "cFlag", "E" }, { "dOrgDate", "2026-12-04" },
                { "dVouDate", "2026-12-05" }, { "iRedFlag", "0" }, { "iPayAMT_F", amount } }) {
            bus.send(kv[0], kv[1]);
        }
        return bus;
    }

    private static BigDecimal num(Object o) {
        return new BigDecimal(o.toString()).stripTrailingZeros();
    }

    @Test
    public void receiptSavedCheckedAndPutInTheBankJournal() {
        new FinancePaymentBillPlugin().doSubmitAction(form, bill("save", "300"));
        assertEquals("1", CaRows.rows("select cCreatorGUID from CA_OtherPaymentLine").get(0).get("cCreatorGUID"));

        new FinancePaymentBillPlugin().doSubmitAction(form, bill("check", "300"));
        assertEquals(1, ((Number) CaRows.rows("select iAuditStatus from CA_OtherPayment").get(0).get("iAuditStatus")).intValue());
        Map detail = CaRows.rows("select * from AP_DetailAccount").get(0);
        assertEquals("op1", detail.get("cVouGUID"));
        assertEquals("104", detail.get("cVoukind"));
        assertEquals("a1221", detail.get("cAcctGUID"));
        assertEquals(num(300), num(detail.get("iCreditAMT")));

        DataMsgBus bus = new DataMsgBus();
        bus.send("cGUID", "op1");
        new AutoSaveStatement().doSubmitAction(form, bus);
        Map journal = CaRows.rows("select * from CA_CorpStatement").get(0);
        assertEquals("ba1", journal.get("cBankAcctGUID"));
        assertEquals("a1221", journal.get("cToAcctGUID"));
        assertEquals(1, ((Number) journal.get("iDCDir")).intValue());
        assertEquals(num(300), num(journal.get("iAmount")));
        assertEquals("op1", journal.get("cVouGUID"));

        try {
            new FinancePaymentBillPlugin().doSubmitAction(form, bill("uncheck", "300"));
            new FinancePaymentBillPlugin().doSubmitAction(form, bill("preparemodify", "300"));
            fail();
        } catch (BusinessException e) {
            assertEquals("QS0001其他收款单已经生成日记账，不能修改！", e.getMessage());
        }
    }

    @Test
    public void uncheckTakesTheDetailRowsAway() {
        new FinancePaymentBillPlugin().doSubmitAction(form, bill("check", "300"));
        new FinancePaymentBillPlugin().doSubmitAction(form, bill("uncheck", "300"));
        assertEquals(0, ((Number) CaRows.rows("select iAuditStatus from CA_OtherPayment").get(0).get("iAuditStatus")).intValue());
        assertEquals(0, CaRows.rows("select * from AP_DetailAccount").size());
    }

    @Test
    public void aBlueBillWithoutAmountIsNotSaved() {
        try {
            new FinancePaymentBillPlugin().doSubmitAction(form, bill("save", "0"));
            fail();
        } catch (CodeException e) {
            assertEquals("finance_ca_voucher.bluemoney", e.getCode());
        }
    }
}
