/*
 * Checks FinalCheckLoadPlugin, which fills the grid with four lines for one account in a period:
 * ledger, cashier, their difference, and bank statement, each with a remaining balance. setUp lays
 * out September and December figures for account a1002 and bank account ba1. plugin() gives the
 * plug-in eight SQL ids, one per source by period and by date, and grid() reads one column of the
 * result as text.
 */
package com.meltavan.a6.finance.ca.finals;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.finance.ca.CaRows;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

/** 1m of 002: the period-end check of the ledger against the journal and the bank statement. */
public class FinalCheckTest {

    private final AbstractForm form = new AbstractForm("ca_finalcheck");

    @Before
    public void setUp() {
        CaRows.open();
        // Only September has a GL_Period row; its end date is what endDate2 shows.
        CaRows.DB.update("insert into GL_Period (iYear, iMonth, dBeginDate, dEndDate, iLeaf) values (2026, 9, '2026-09-01', '2026-09-30', 1)");
        // Ledger books: September opens at 1000 with a debit of 80, so 1080; December opens at
        // 1080 with no movement.
        CaRows.DB.update("insert into GL_AccountBook (cGUID, cAcctGUID, iYear, iMonth, iInitAMT, iDebitAMT, iCreditAMT) values"
                + " ('g9', 'a1002', 2026, 9, 1000, 80, 0), ('g12', 'a1002', 2026, 12, 1080, 0, 0)");
        CaRows.row("CA_CorpStatement", "k9", "2026-09-15", 1, 80, 1);
        CaRows.row("CA_CorpStatement", "k12", "2026-12-04", -1, 30, 0);
        // Bank statement rows s0 of 1000 with iInitFlag 0 and s9 of 80 with iInitFlag 2.
        CaRows.DB.update("insert into CA_BankStatement (cGUID, dDate, cAccountGUID, cBankAcctGUID, iDCDir, iAmount, iAmount_F, iInitFlag) values"
                + " ('s0', '2026-01-01', 'a1002', 'ba1', 1, 1000, 1000, 0), ('s9', '2026-09-16', 'a1002', 'ba1', 1, 80, 80, 2)");
        // A December voucher with no poster, crediting a1002 by 30.
        CaRows.DB.update("insert into GL_Voucher (cGUID, iYear, iMonth, dVouDate, cPosterGUID) values ('v1', 2026, 12, '2026-12-04', null)");
        CaRows.DB.update("insert into GL_VoucherLine (cGUID, cVouGUID, cAcctGUID, iDebitAMT, iCreditAMT) values ('l1', 'v1', 'a1002', 0, 30)");
    }

    private FinalCheckLoadPlugin plugin() {
        FinalCheckLoadPlugin check = new FinalCheckLoadPlugin();
        for (String id : new String[] { "acctbookByPeriod", "acctbookByDate", "cashByPeriod", "cashByDate", "corpByPeriod", "corpByDate",
                "bankByPeriod", "bankByDate" }) {
            check.setValue(id + "SqlId", "finance_ca_finals_finalcheck." + id);
        }
        return check;
    }

    private static DataMsgBus bus(String... kv) {
        DataMsgBus bus = new DataMsgBus();
        for (int i = 0; i < kv.length; i += 2) {
            bus.send(kv[i], kv[i + 1]);
        }
        return bus;
    }

    private List<String> grid(String key) {
        List<String> list = new ArrayList<String>();
        for (Map row : (List<Map>) form.getWidgetValues().get("grid")) {
            Object v = row.get(key);
            // BigDecimal values are printed without trailing zeros, so 1080.00 reads 1080; other
            // values go through String.valueOf, which turns null into "null".
            list.add(v instanceof BigDecimal ? ((BigDecimal) v).stripTrailingZeros().toPlainString() : String.valueOf(v));
        }
        return list;
    }

    @Test
    public void aClosedPeriodBeforeOctoberComparesTheBooksOfThatPeriod() {
        plugin().doSubmitAction(form, bus("mode", "byPeriod", "year", "2026", "period", "9", "type1", "1", "account", "a1002",
                "cBankAcctGUID", "ba1"));
        assertEquals("[总账, 出纳, 差异, 银行对账单]", grid("system").toString());
        // Ledger 1000 + 80 = 1080, cashier 1080, difference 0, and bank statement 1000 + 80 =
        // 1080.
        assertEquals("[1080, 1080, 0, 1080]", grid("remain").toString());
        assertEquals("2026-09-30", form.getWidgetValues().get("endDate2"));
    }

    @Test
    public void theCurrentPeriodComparesByDateAndLeavesOutVouchersNotPostedWhenAsked() {
        plugin().doSubmitAction(form, bus("mode", "byPeriod", "year", "2026", "period", "12", "type1", "1", "account", "a1002",
                "includeNotCheckVoucher", "false"));
        assertEquals("2026.12", form.getWidgetValues().get("period2"));
        // The ledger stays at 1080 because the unposted voucher's 30 is left out. The cashier
        // gives 1080 - 30 (k12) = 1050, so the difference is 30; no bank account was sent, so the
        // bank line is 0.
        assertEquals("[1080, 1050, 30, 0]", grid("remain").toString());
    }
}
