/*
 * Runs the funds detail, day and summary plugins over bank and cash statement rows and checks the
 * rows they return or leave in the form's grid widget. Each plugin is told through setValue which
 * SQL ids to use for the bank side and the cash side. handRows() inserts a shared set of rows. The
 * day test instead writes its rows through the receipt-bill save and the single-line bank
 * statement save, so that report reads what those plugins stored. line() reduces a result row to
 * account or currency, balance, debit, credit and bank for compact comparison.
 */
package com.meltavan.a6.finance.ca.report.funds;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.finance.ca.CaRows;
import com.meltavan.a6.finance.ca.arpvoucher.AutoSaveStatement;
import com.meltavan.a6.finance.ca.corpstatement.SingleLineSave;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

/** 1o of 002: the funds reports. */
public class FundsReportTest {

    private final AbstractForm form = new AbstractForm("ca_funds");

    @Before
    public void setUp() {
        CaRows.open();
    }

    private static void handRows() {
        // k0 of November falls before period 2026/12; k2 of 12-05 is the only row here with 0 as
        // its last argument, and the refresh with iStatus 1 leaves it out.
        CaRows.row("CA_CorpStatement", "k0", "2026-11-15", 1, 80, 1);
        CaRows.row("CA_CorpStatement", "k1", "2026-12-04", 1, 300, 1);
        CaRows.row("CA_CorpStatement", "k2", "2026-12-05", -1, 120, 0);
        CaRows.row("CA_CashStatement", "c1", "2026-12-03", 1, 50, 1);
    }

    private static DataMsgBus bus(String... kv) {
        DataMsgBus bus = new DataMsgBus();
        for (int i = 0; i < kv.length; i += 2) {
            bus.send(kv[i], kv[i + 1]);
        }
        return bus;
    }

    /**
     * Each grid entry is shown as cGUID:type, e.g. k1:1.
     */
    private List<String> grid() {
        List<String> list = new ArrayList<String>();
        for (Map row : (List<Map>) form.getWidgetValues().get("grid")) {
            list.add(row.get("cGUID") + ":" + row.get("type"));
        }
        return list;
    }

    @Test
    public void detailListsTheBankRowsOfThePeriodsThenTheCashRowsInItsTemporaryTable() {
        handRows();
        DetailLoadPlugin detail = new DetailLoadPlugin();
        detail.setValue("corpSqlid", "finance_ca_report_funds_detail.corp");
        detail.setValue("cashSqlid", "finance_ca_report_funds_detail.cash");
        detail.setValue("orderBy", "type");
        detail.doSubmitAction(form, bus("mode", "byPeriod", "startYear", "2026", "startPeriod", "12", "endYear", "2026", "endPeriod", "12",
                "includeCash", "true"));
        // k0 is outside the period, so the list holds the two December bank rows followed by the
        // cash row c1.
        assertEquals("[k1:1, k2:2, c1:3]", grid().toString());

        // the rows stay in the temporary table until a refresh
        CaRows.row("CA_CorpStatement", "k3", "2026-12-06", 1, 10, 1);
        // Without action refresh, this call returns the rows kept from the first call, so neither
        // the new k3 nor the changed filters show.
        detail.doSubmitAction(form, bus("mode", "byPeriod", "startYear", "2026", "startPeriod", "12", "endYear", "2026", "endPeriod", "12",
                "iStatus", "1"));
        assertEquals("[k1:1, k2:2, c1:3]", grid().toString());
        // After refresh the list is built again: from 12-05 with iStatus 1 only k3 remains, k2 of
        // the same date is left out, and with includeCash not sent no cash row appears.
        detail.doSubmitAction(form, bus("action", "refresh", "mode", "byDate", "startDate", "2026-12-05", "iStatus", "1"));
        assertEquals("[k3:1]", grid().toString());
    }

    @Test
    public void dayReportGivesEachAccountsBalanceToTheDayAndTheDaysRowsOfTheStatusAsked() {
        // a receipt bill's bank row of 12-04 (posted), a bank payment of 12-05 to cash entered on the form (unposted)
        CaRows.DB.update("insert into CA_OtherPayment (cGUID, cVouCode, dVouDate, cFlag, cAcctGUID, cRBankAcctNub, cCurGUID, iExchRate,"
                + " iPayAMT, iPayAMT_F) values ('op1', 'QS0001', '2026-12-04', 'E', 'a1002', 'ba1', 'rmb', 1, 300, 300)");
        CaRows.DB.update("insert into CA_OtherPaymentLine (cGUID, cHeadGUID, cAcctGUID, cCurGUID, iExchRate, iPayAMT, iPayAMT_F)"
                + " values ('opl1', 'op1', 'a1221', 'rmb', 1, 300, 300)");
        // Turns op1 into the bank row of 12-04 that the second day query finds with a debit of
        // 300.
        new AutoSaveStatement().doSubmitAction(form, bus("cGUID", "op1"));
        SingleLineSave save = new SingleLineSave();
        save.setValue("insertsqlid", "finance_ca_corpstatement_singleline.insert");
        save.setValue("insertCashsqlid", "finance_ca_corpstatement_singleline.insertCash");
        // A 120 credit on a1002 with CashTrue and cToAcctGUID a1001; the day report shows it both
        // as a1002's credit and as a1001's debit.
        save.doSubmitAction(form, bus("currency", "rmb", "dDate", "2026-12-05", "cBankAcctGUID", "ba1", "cAccountGUID", "a1002",
                "cToAcctGUID", "a1001", "CashTrue", "true", "iDCDir", "-1", "iAmount", "120", "iAmount_F", "120", "iExchRate", "1"));
        DayLoadPlugin day = new DayLoadPlugin();
        day.setValue("corpSqlid", "finance_ca_report_funds_day.corp");
        day.setValue("cashSqlid", "finance_ca_report_funds_day.cash");
        // For 12-05 with iStatus 0, a1002 ends at 1180 after the 120 credit and a1001 at 320 after
        // the 120 debit; allDate lists the two dates the saves wrote.
        List<Map> rows = day.getDataList(form, bus("searchByBank", "false", "date", "2026-12-05", "iStatus", "0"));

        assertEquals(2, rows.size());
        assertEquals("a1002 1180 0 120 银行", line(rows.get(0)));
        assertEquals("a1001 320 120 0 现金", line(rows.get(1)));
        assertEquals("2026-12-04,2026-12-05", form.getWidgetValues().get("allDate"));

        rows = day.getDataList(form, bus("searchByBank", "true", "bank", "b1", "inCash", "false", "date", "2026-12-04", "iStatus", "1"));
        // replace drops any null piece, so only currency, amounts and bank name are compared.
        assertEquals("rmb 1300 300 0 North Bank", line(rows.get(0)).replace("null ", ""));
    }

    @Test
    public void summaryGivesEachCurrencysOpeningMovementAndBalanceWithTheTotalRow() {
        handRows();
        SummaryLoadPlugin summary = new SummaryLoadPlugin();
        summary.setValue("corpSqlid", "finance_ca_report_funds_summary.corp");
        summary.setValue("cashSqlid", "finance_ca_report_funds_summary.cash");
        summary.setValue("hjCol", "debitAmount,creditAmount,remainAmount,remainAmount_F");
        List<Map> rows = summary.getDataList(form, bus("mode", "byPeriod", "startYear", "2026", "startPeriod", "12", "endYear", "2026",
                "endPeriod", "12", "includeCash", "true", "searchByBank", "false"));

        // Bank rmb 1260 with 300 debit and 120 credit, and cash rmb 250 with 50 debit. The total
        // row sums them (1260+250=1510, 300+50=350, 120+0=120) and is marked through
        // GRID_COLUMNNUM.
        assertEquals(3, rows.size());
        assertEquals("rmb 1260 300 120 银行", line(rows.get(0)));
        assertEquals("rmb 250 50 0 现金", line(rows.get(1)));
        assertEquals("null 1510 350 120 null", line(rows.get(2)));
        assertEquals("合计", rows.get(2).get("GRID_COLUMNNUM"));

        rows = summary.getDataList(form, bus("mode", "byDate", "startDate", "2026-12-05", "endDate", "2026-12-31", "inAccount", "true",
                "searchByBank", "false"));
        // From 12-05 the k1 receipt of 12-04 no longer counts as movement, so a1002 shows only the
        // 120 credit while still ending at 1260.
        assertEquals("a1002 1260 0 120 银行", line(rows.get(0)));

        // a1012 moves without an opening, a1022 has only its opening: both are listed
        CaRows.DB.update("insert into CA_CorpStatement (cGUID, iYear, iPeriod, dDate, cAccountGUID, cCurGUID, iDCDir, iAmount, iAmount_F)"
                + " values ('k9', 2026, 12, '2026-12-06', 'a1012', 'rmb', 1, 40, 40)");
        CaRows.DB.update("insert into CA_InitBankBookPara (cGUID, cAccountGUID, iFlag, iInitAMT) values ('p9', 'a1022', 1, 70)");
        rows = summary.getDataList(form, bus("mode", "byDate", "startDate", "2026-12-05", "endDate", "2026-12-31", "inAccount", "true",
                "searchByBank", "false"));
        // An account with only an opening is listed too: row 2 is a1022 with 70 and no movement.
        assertEquals("a1022 70 0 0 银行", line(rows.get(2)));
    }

    private static String line(Map row) {
        // Amounts pass through toString and BigDecimal, so any numeric column type compares as a
        // plain string such as 1180.
        return (row.get("account") != null ? row.get("account") : row.get("cCurGUID")) + " "
                + new java.math.BigDecimal(row.get("remainAmount").toString()).stripTrailingZeros().toPlainString() + " "
                + new java.math.BigDecimal(row.get("debitAmount").toString()).stripTrailingZeros().toPlainString() + " "
                + new java.math.BigDecimal(row.get("creditAmount").toString()).stripTrailingZeros().toPlainString() + " " + row.get("bank");
    }
}
