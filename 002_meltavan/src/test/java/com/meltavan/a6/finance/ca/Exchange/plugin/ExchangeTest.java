/*
 * Tests exchange gain and loss adjustment of other receipts and payments. A foreign balance is
 * revalued at a new rate and saved as an AP_Exchange row with a detail-ledger row. Vouchers made
 * from the adjustment are checked for their sides and balance, deletion is refused while a voucher
 * exists, and the rate form and checks run before adjusting. Each test starts from the CaRows
 * fixture plus an AP subsystem, a USD currency and the checked payment op2 built in setUp. Several
 * tests call adjust to create the adjustment they then work on.
 */
package com.meltavan.a6.finance.ca.Exchange.plugin;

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
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

/** 1c of 002: exchange gain/loss adjustment of other receipts and payments (AP_Exchange). */
public class ExchangeTest {

    /**
     * One form instance collects the widget values and return value that each plugin writes.
     */
    private final AbstractForm form = new AbstractForm("ap_exchange");

    /** Checked payment op2 of USD 100 at 7 (RMB 700) on other receivables a1221, in the detail ledger. */
    @Before
    public void setUp() {
        CaRows.open();
        // The AP subsystem is current in 2026-12, the period used by bus().
        CaRows.DB.update("insert into CO_SYSINIT (cSubSysCode, iYear, iMonth, iInitYear, iInitMonth) values ('AP', 2026, 12, 2026, 1)");
        // USD is not native (iNative 0), so its balances are the ones revalued.
        CaRows.DB.update("insert into GL_Currency (cGUID, cCode, cName, iNative, iFix, iPrecision, cOperator) values ('usd', '02', 'USD', 0, 0, 4, '*')");
        CaRows.DB.update("insert into CA_OtherPayment (cGUID, cVouCode, dVouDate, cFlag, cAcctGUID, cCurGUID, iExchRate, iPayAMT, iPayAMT_F,"
                + " iAuditStatus) values ('op2', 'QF0002', '2026-12-03', 'P', 'a1002', 'usd', 7, 700, 100, 1)");
        CaRows.DB.update("insert into CA_OtherPaymentLine (cGUID, cHeadGUID, cAcctGUID, cCurGUID, iExchRate, iPayAMT, iPayAMT_F)"
                + " values ('opl2', 'op2', 'a1221', 'usd', 7, 700, 100)");
        // Detail-ledger row of op2 on a1221: a debit of RMB 700, which is USD 100 at rate 7. This
        // is the balance adjust revalues.
        CaRows.DB.update("insert into AP_DetailAccount (cGUID, cVouGUID, cVoukind, iYear, iPeriod, cAcctGUID, cCurGUID, iExchRate, iDebitAMT,"
                + " iDebitAMT_F) values ('d2', 'op2', '105', 2026, 12, 'a1221', 'usd', 7, 700, 100)");
    }

    /**
     * Trailing zeros are stripped because BigDecimal.equals compares scale, so a value read back
     * as 720.0000 equals 720.
     */
    private static BigDecimal num(Object o) {
        return new BigDecimal(o.toString()).stripTrailingZeros();
    }

    /**
     * A fresh bus for each step, holding the AP payment query for period 2026-12, dated
     * 2026-12-31.
     */
    private DataMsgBus bus() {
        DataMsgBus bus = new DataMsgBus();
        for (String[] kv : new String[][] { { "cSubSysCode", "AP" }, { "cFlag", "P" }, { "dDate", "2026-12-31" }, { "iYear", "2026" },
                { "iPeriod", "12" } }) {
            bus.send(kv[0], kv[1]);
        }
        return bus;
    }

    /** Computes the list at rate 7.2 and saves it: the adjustment and its detail row. */
    private String adjust() {
        Map<String, Object> rate = new HashMap<String, Object>();
        rate.put("cGUID", "usd");
        rate.put("adrate", "7.2");
        DataMsgBus bus = bus();
        // One rate row sets USD to 7.2 for the list computation.
        bus.send("grid_exch_ap", new ArrayList<Object>(Arrays.asList(rate)));
        new InitExChangeListPlugin().doSubmitAction(form, bus);
        List<Map> list = (List<Map>) form.getWidgetValues().get("grid_exchlist_ap");
        assertEquals(1, list.size());
        // USD 100 at 7.2 gives an end amount of 720, and 720 minus the booked 700 gives an
        // adjustment of 20.
        assertEquals(num(720), num(list.get(0).get("iEndAMT")));
        assertEquals(num(20), num(list.get(0).get("iExchAMT")));

        // The save step gets a new bus that holds only the common values and the computed list.
        bus = bus();
        bus.send("grid_exchlist_ap", list);
        new EndExChangeListPlugin().doSubmitAction(form, bus);
        // Returns the key of the saved adjustment for the tests to follow.
        return (String) CaRows.rows("select cGUID from AP_Exchange").get(0).get("cGUID");
    }

    @Test
    public void aForeignCurrencyBalanceIsRevaluedAndSaved() {
        String guid = adjust();
        Map exchange = CaRows.rows("select * from AP_Exchange").get(0);
        assertEquals("op2", exchange.get("cVouGUID"));
        assertEquals(num(20), num(exchange.get("iExchAMT")));
        Map detail = CaRows.rows("select * from AP_DetailAccount where cRelatingGUID = ?", guid).get(0);
        assertEquals("op2", detail.get("cVouGUID"));
        assertEquals(num(20), num(detail.get("iDebitAMT")));
        // The test expects the adjustment code to start with CK and the period 202612.
        assertEquals(((String) exchange.get("cCode")).substring(0, 8), "CK202612");
    }

    @Test
    public void voucherFromTheAdjustmentDebitsTheLineAccountAndCreditsTheBillAccount() {
        CaRows.DB.update("insert into GL_VoucherType (cGUID, cCode, cName, iNumber) values ('vt1', '01', 'Record', 1)");
        // The expected iTranType CA09 is the code of this transfer type.
        CaRows.DB.update("insert into GL_TranType (cGUID, cCode, cTranName) values ('tt9', 'CA09', '其他付款汇兑损益生成凭证')");
        // With a December USD rate of 8, the expected foreign amount of the 20 adjustment is 20 /
        // 8 = 2.5.
        CaRows.DB.update("insert into GL_ExchangRate (cGUID, cCurGUID, iYear, iMonth, dCurDate, iCurRate) values ('r1', 'usd', 2026, 12, '2026-12-01', 8)");
        DataMsgBus bus = new DataMsgBus();
        bus.send("cGUID", adjust());

        // The bus holding cGUID serves as both the params map and the bus.
        Map<String, Object> voucher = new PrepareAPExchange().doPrepareVoucher(bus, bus);

        assertEquals("CA09", voucher.get("iTranType"));
        // The voucher's month comes from the adjustment date 2026-12-31, which falls in period 12.
        assertEquals(12, ((Number) voucher.get("iMonth")).intValue());
        List<Map> entries = (List<Map>) voucher.get("entries");
        // For a payment, the test expects the line account a1221 to be debited and the bill
        // account a1002 to be credited.
        assertEquals("a1221", entries.get(0).get("cAcctGUID"));
        assertEquals(num(20), num(entries.get(0).get("iDebitAMT")));
        assertEquals(num("2.5"), num(entries.get(0).get("iDebitAMT_F")));
        assertEquals("a1002", entries.get(1).get("cAcctGUID"));
        assertEquals(num(20), num(entries.get(1).get("iCreditAMT")));
    }

    @Test
    public void deleteTakesTheDetailRowsAlongUnlessAVoucherIsMade() {
        String guid = adjust();
        DataMsgBus bus = new DataMsgBus();
        bus.send("cGUID", guid);
        bus.send("sysCode", "AP");
        // A CO_RelationMain row whose source is the adjustment marks a voucher as made from it, so
        // the first delete must throw ap_exchange.haveVoucher.
        CaRows.DB.update("insert into CO_RelationMain (cSMainID, cDMainID) values (?, 'v1')", guid);
        try {
            new DeleteExchangePlugin().doSubmitAction(form, bus);
            fail();
        } catch (CodeException e) {
            assertEquals("ap_exchange.haveVoucher", e.getCode());
        }
        CaRows.DB.update("delete from CO_RelationMain");
        new DeleteExchangePlugin().doSubmitAction(form, bus);
        assertEquals(0, CaRows.rows("select * from AP_Exchange").size());
        // setUp's d2 is the one row left, so the delete removed the adjustment's own detail row
        // along with it.
        assertEquals(1, CaRows.rows("select * from AP_DetailAccount").size());
    }
    @Test
    public void theFormTakesThePeriodsRatesAndTheCheckWantsARateForEachCurrency() {
        // r0 has no date (7.1) and r1 is dated 2026-12-10 (7.15); the form is expected to show
        // 7.15.
        CaRows.DB.update("insert into GL_ExchangRate (cGUID, cCurGUID, iYear, iMonth, dCurDate, iCurRate) values"
                + " ('r0', 'usd', 2026, 12, null, 7.1), ('r1', 'usd', 2026, 12, '2026-12-10', 7.15)");
        DataMsgBus bus = bus();
        bus.send("id", "1");
        bus.send("date", java.sql.Date.valueOf("2026-12-31"));
        new InitExChangePlugin().onFormCreate(form, bus);
        List<Map> rates = (List<Map>) form.getWidgetValues().get("grid_exch_ap");
        assertEquals("usd", rates.get(0).get("cGUID"));
        assertEquals(num("7.15"), num(rates.get(0).get("adrate")));

        CurValidPlugin check = new CurValidPlugin();
        check.setValue("expid", "ap_exchange.noRate");
        bus.send("grid_exch_ap", new ArrayList<Object>(rates));
        // The check passes with a rate row for USD and fails once the grid is empty.
        assertEquals(true, check.doBeforeAction(bus));
        bus.send("grid_exch_ap", new ArrayList<Object>());
        assertEquals(false, check.doBeforeAction(bus));
    }
    @Test
    public void voucherFromAReceiptAdjustmentDebitsTheBillAccountAndCreditsTheLine() {
        CaRows.DB.update("insert into GL_VoucherType (cGUID, cCode, cName, iNumber) values ('vt1', '01', 'Record', 1)");
        CaRows.DB.update("insert into GL_TranType (cGUID, cCode, cTranName) values ('tt8', 'CA08', '其他收款汇兑损益生成凭证')");
        CaRows.DB.update("insert into CA_OtherPayment (cGUID, cVouCode, dVouDate, cFlag, cAcctGUID, cCurGUID, iExchRate, iPayAMT, iPayAMT_F,"
                + " iAuditStatus) values ('op3', 'QS0003', '2026-12-04', 'E', 'a1002', 'usd', 7, 350, 50, 1)");
        CaRows.DB.update("insert into CA_OtherPaymentLine (cGUID, cHeadGUID, cAcctGUID, cCurGUID, iExchRate, iPayAMT, iPayAMT_F)"
                + " values ('opl3', 'op3', 'a1221', 'usd', 7, 350, 50)");
        CaRows.DB.update("insert into AP_Exchange (cGUID, cCode, cFlag, iYear, iPeriod, dDate, cVouGUID, cVouCode, cCurGUID, iExchRate,"
                + " iBlaAMT, iBlaAMT_F, iEndAMT, iExchAMT) values ('ex3', 'CS202612000001', 'E', 2026, 12, '2026-12-31', 'op3', 'QS0003',"
                + " 'usd', 7.2, 350, 50, 360, 10)");
        DataMsgBus bus = new DataMsgBus();
        bus.send("cGUID", "ex3");

        // A receipt (flag E) is expected to reverse the sides: a debit of 10 on the bill account
        // a1002 and a credit of 10 on line account a1221.
        Map<String, Object> voucher = new PrepareARExchange().doPrepareVoucher(bus, bus);

        assertEquals("CA08", voucher.get("iTranType"));
        List<Map> entries = (List<Map>) voucher.get("entries");
        assertEquals("a1002", entries.get(0).get("cAcctGUID"));
        assertEquals(num(10), num(entries.get(0).get("iDebitAMT")));
        assertEquals("a1221", entries.get(1).get("cAcctGUID"));
        assertEquals(num(10), num(entries.get(1).get("iCreditAMT")));
    }

    @Test
    public void vouchersBalanceWhenThreeEqualLinesShareTheAdjustment() {
        CaRows.DB.update("insert into GL_VoucherType (cGUID, cCode, cName, iNumber) values ('vt1', '01', 'Record', 1)");
        CaRows.DB.update("insert into GL_TranType (cGUID, cCode, cTranName) values ('tt9', 'CA09', '其他付款汇兑损益生成凭证'),"
                + " ('tt8', 'CA08', '其他收款汇兑损益生成凭证')");
        // Runs the same case once for a payment (P) and once for a receipt (E).
        for (String flag : new String[] { "P", "E" }) {
            CaRows.DB.update("insert into CA_OtherPayment (cGUID, cVouCode, dVouDate, cFlag, cAcctGUID, cCurGUID, iExchRate, iPayAMT, iPayAMT_F,"
                    + " iAuditStatus) values (?, ?, '2026-12-04', ?, 'a1002', 'usd', 7, 2100, 300, 1)", "op" + flag, "Q" + flag, flag);
            for (int i = 1; i <= 3; i++) {
                CaRows.DB.update("insert into CA_OtherPaymentLine (cGUID, cHeadGUID, cAcctGUID, cCurGUID, iExchRate, iPayAMT, iPayAMT_F)"
                        + " values (?, ?, 'a1221', 'usd', 7, 700, 100)", "l" + flag + i, "op" + flag);
            }
            // An adjustment of 10 over three equal lines does not split evenly into cents, so the
            // test checks only that debits minus credits come to zero.
            CaRows.DB.update("insert into AP_Exchange (cGUID, cCode, cFlag, iYear, iPeriod, dDate, cVouGUID, cVouCode, cCurGUID, iExchRate,"
                    + " iBlaAMT, iBlaAMT_F, iEndAMT, iExchAMT) values (?, ?, ?, 2026, 12, '2026-12-31', ?, ?, 'usd', 7.2, 2100, 300, 2110, 10)",
                    "ex" + flag, "C" + flag, flag, "op" + flag, "Q" + flag);
            DataMsgBus bus = new DataMsgBus();
            bus.send("cGUID", "ex" + flag);
            Map<String, Object> voucher = ("P".equals(flag) ? new PrepareAPExchange() : new PrepareARExchange()).doPrepareVoucher(bus, bus);
            BigDecimal balance = BigDecimal.ZERO;
            for (Map e : (List<Map>) voucher.get("entries")) {
                balance = balance.add(e.containsKey("iDebitAMT") ? num(e.get("iDebitAMT")) : num(e.get("iCreditAMT")).negate());
            }
            // The flag is used as the message, so a failure names the side that did not balance.
            assertEquals(flag, 0, balance.signum());
        }
    }

    @Test
    public void theChecksBeforeAdjustingWantACheckedBillAndAPeriodNotClosed() {
        // With U3_AP_GLExchange set to 'y', the check that uses the code ap_exchange.glExchange
        // takes effect.
        CaRows.DB.update("insert into AOS_PREF_VALUE (cCode, cValue) values ('U3_AP_GLExchange', 'y')");
        InitExchValidPlugin valid = new InitExchValidPlugin();
        valid.setValue("expid", "ap_exchange.glExchange");
        // throwImmediately makes a failed check throw its code instead of returning false.
        valid.setValue("throwImmediately", "true");
        DataMsgBus bus = bus();
        try {
            valid.doBeforeAction(bus);
            fail();
        } catch (CodeException e) {
            assertEquals("ap_exchange.glExchange", e.getCode());
        }
        // Once the bus holds the checked status text, the check passes.
        bus.send("asta", "已审核");
        assertEquals(true, valid.doBeforeAction(bus));

        // 2026-11-20 lies in period 11, before the AP current period 12, so the period check
        // returns "false".
        bus.send("dDate", "2026-11-20");
        new PeriodValidPlugin().doSubmitAction(form, bus);
        assertEquals("false", form.getReturn());
        bus.send("dDate", "2026-12-20");
        new PeriodValidPlugin().doSubmitAction(form, bus);
        assertEquals("true", form.getReturn());
        // An accepted date also puts its period onto the form as text.
        assertEquals("12", form.getWidgetValues().get("iPeriod"));
    }
}
