/*
 * Builds cash journal rows with the cashRows SQL and passes them through four result hooks in a
 * fixed order. The first adds the opening row and the second the period total. The third is a
 * total row with a per-date subtotal mounted under it, and the last is SumletFilterPlugin. Each
 * doResult takes and returns the row list, so every step sees what the earlier steps added. A
 * second test checks which unreconciled bank items count as long outstanding for a closing date
 * and a number of days.
 */
package com.meltavan.a6.finance.ca.report;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.finance.ca.CaRows;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.query.SumRowPlugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

/** 1o of 002: the journal report hooks and the long-outstanding unreconciled items. */
public class JournalReportTest {

    private static final String ID = "finance_ca_report_journal.";

    @Before
    public void setUp() {
        CaRows.open();
        CaRows.row("CA_CashStatement", "c0", "2026-11-20", 1, 100, 1);
        CaRows.row("CA_CashStatement", "c1", "2026-12-03", 1, 50, 1);
        CaRows.row("CA_CashStatement", "c2", "2026-12-03", -1, 30, 1);
        CaRows.row("CA_CashStatement", "c3", "2026-12-10", -1, 15, 1);
    }

    private static DataMsgBus bus(String... kv) {
        DataMsgBus bus = new DataMsgBus();
        for (int i = 0; i < kv.length; i += 2) {
            bus.send(kv[i], kv[i + 1]);
        }
        return bus;
    }

    private static List<String> column(List<Map> rows, String key) {
        List<String> list = new ArrayList<String>();
        for (Map row : rows) {
            Object v = row.get(key);
            list.add(v instanceof BigDecimal ? ((BigDecimal) v).stripTrailingZeros().toPlainString() : String.valueOf(v));
        }
        return list;
    }

    @Test
    public void cashReportGetsTheOpeningRowPeriodTotalsAndTheBalanceOfItsTotal() {
        DataMsgBus bus = bus("cAccountGUID", "a1001", "from", "2026-12-01", "to", "2026-12-31");
        List<Map> rows = CaRows.DB.getListResult(SqlInfo.createWithId(ID + "cashRows").getRawSql(), bus);
        AddInitRowPlugin init = new AddInitRowPlugin();
        init.setValue("sqlid", ID + "cashInit");
        AddPeriodSumletPlugin period = new AddPeriodSumletPlugin();
        period.setValue("sqlid", ID + "cashPeriod");
        SumRowPlugin day = new SumRowPlugin();
        day.setValue("group", "dDate");
        day.setValue("sum", "iDebitAMT;iCreditAMT;iDebitAMT_F;iCreditAMT_F");
        day.setValue("cSummary", "本日小计");
        SumRowPlugin total = new SumRowPlugin();
        total.setValue("sum", "iDebitAMT;iCreditAMT;iDebitAMT_F;iCreditAMT_F");
        total.setValue("cSummary", "合计：");
        // With day mounted under total, the per-dDate subtotals come out inside the total's
        // result, as the expected summary list shows.
        total.mountPlugin(day);

        rows = init.doResult(bus, null, rows);
        rows = period.doResult(bus, null, rows);
        rows = total.doResult(bus, null, rows);
        rows = new SumletFilterPlugin().doResult(bus, null, rows);

        // c0 of 11-20 is before from, so the detail rows are c1 and c2 of 12-03 and c3 of 12-10.
        // The balances run 300, 350, 320, 305, and the debits run 50, 0, 0, with the period and
        // total rows both 50.
        assertEquals("[期初余额：, null, null, 本日小计, null, 本日小计, 本期合计, 合计：]", column(rows, "cSummary").toString());
        assertEquals("[300, 350, 320, 320, 305, 305, 305, 305]", column(rows, "iBalanceAMT").toString());
        assertEquals("[null, 50, 0, 50, 0, 0, 50, 50]", column(rows, "iDebitAMT").toString());
    }

    @Test
    public void longOutstandingItemsAreThoseOlderThanTheDaysBeforeTheClosingDate() {
        // b1 is older than 30 days before 12-31 and unreconciled, and b2 falls within the 30 days.
        // b3 is also older but differs from b1 in iBankContrast and iDCDir; only b1 must come
        // back.
        CaRows.DB.update("insert into CA_BankStatement (cGUID, dDate, cAccountGUID, cBankAcctGUID, iDCDir, iAmount, iAmount_F, iBankContrast)"
                + " values ('b1', '2026-10-01', 'a1002', 'ba1', 1, 10, 10, null), ('b2', '2026-12-20', 'a1002', 'ba1', 1, 20, 20, null),"
                + " ('b3', '2026-09-01', 'a1002', 'ba1', -1, 30, 30, 1)");
        LongTermNotReachLoadPlugin load = new LongTermNotReachLoadPlugin();
        AbstractForm form = new AbstractForm("ca_longterm");
        DataMsgBus bus = bus("cBankAcctGUID", "ba1", "cAccountGUID", "a1002", "dClosingDate", "2026-12-31", "day", "30");
        load.doSubmitAction(form, bus);
        // The load copies the day value 30 into the dayday widget.
        assertEquals("30", form.getWidgetValues().get("dayday"));

        // The SQL built from the raw longterm query and this bus is what selects the items.
        String sql = load.buildSqlForExe(SqlInfo.createWithId("finance_ca_report_longterm.bank").getRawSql(), bus, true);
        assertEquals("[b1]", column(CaRows.DB.getListResult(sql, bus), "cGUID").toString());

        new LongTermNotReachFilterLoadPlugin().doSubmitAction(form, bus);
        // The filter load leaves exactly one entry in the currency widget data.
        assertEquals(1, ((List) form.getWidgetData().get("currency")).size());
    }
}
