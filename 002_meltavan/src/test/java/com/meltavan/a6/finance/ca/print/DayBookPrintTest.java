/*
 * Prints cash and bank day books from the statement rows that setUp inserts, and checks the DETAIL
 * list the print plugins leave under pt_printdata on the bus. bus() sends a fixed set of print
 * options first and the test's own pairs after them, so a test can override one, as the last test
 * does with noIni. column() turns BigDecimals into plain strings without trailing zeros, so the
 * expected lists read as whole numbers.
 */
package com.meltavan.a6.finance.ca.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.finance.ca.CaRows;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

/** 1o of 002: the cash and bank day-book print. */
public class DayBookPrintTest {

    private final AbstractForm form = new AbstractForm("ca_print");

    @Before
    public void setUp() {
        CaRows.open();
        CaRows.DB.update("update GL_Account set iBalanceDir = 1");
        // Cash rows c0 to c4 and bank rows k1, k2; c0 of November lies before the printed period,
        // so only c1 to c4 appear as detail rows of the cash book.
        CaRows.row("CA_CashStatement", "c0", "2026-11-20", 1, 100, 1);
        CaRows.row("CA_CashStatement", "c1", "2026-12-03", 1, 50, 1);
        CaRows.row("CA_CashStatement", "c2", "2026-12-03", -1, 30, 1);
        CaRows.row("CA_CashStatement", "c3", "2026-12-10", -1, 15, 1);
        CaRows.row("CA_CashStatement", "c4", "2026-12-18", 1, 40, 1);
        CaRows.row("CA_CorpStatement", "k1", "2026-12-04", 1, 300, 1);
        CaRows.row("CA_CorpStatement", "k2", "2026-12-05", -1, 120, 1);
    }

    private static DataMsgBus bus(String code, String... kv) {
        DataMsgBus bus = new DataMsgBus();
        String[] common = { "kemuCode", code, "Print_AcctName", "Book", "printFullName", "false", "expand", "false",
                "showOppAccName", "0", "radio3", "0", "noIni", "true" };
        for (int i = 0; i < common.length; i += 2) {
            bus.send(common[i], common[i + 1]);
        }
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
    public void cashDayBookOfAPeriodOpensWithTheBalanceAndEndsWithThePeriodAndTotalRows() {
        DataMsgBus bus = bus("1001", "radio1", "byPeriod", "staticiYear", "2026", "staticiMonth", "12", "staticeYear", "2026",
                "staticeMonth", "12");
        // Balance trace: opening 300, c1 +50 gives 350, c2 −30 gives 320, c3 −15 gives 305, c4 +40
        // gives 345. Each day closes with a subtotal, then the period and total rows repeat 345.
        // The total's debit is 50+40=90 and the period's credit is 30+15=45.
        new PrintCashPlugin().doSubmitAction(form, bus);

        List<Map> detail = (List<Map>) ((Map) bus.get("pt_printdata")).get("DETAIL");
        // replaceAll turns each detail row's null summary into hand, so the expected string shows
        // where the detail rows fall.
        assertEquals("[期初余额：, hand, hand, 本日小计, hand, 本日小计, hand, 本日小计, 本期合计, 合计: ]",
                column(detail, "cSummary").toString().replaceAll("null", "hand"));
        assertEquals("[300, 350, 320, 320, 305, 305, 345, 345, 345, 345]", column(detail, "ye").toString());
        assertEquals("90", column(detail, "iDebitAMT").get(9));
        assertEquals("45", column(detail, "iCreditAMT").get(8));
    }

    @Test
    public void bankDayBookByDates() {
        // Only k2 of 12-05 falls in the range, so its −120 takes the 1300 opening to 1180.
        DataMsgBus bus = bus("1002", "radio1", "byDate", "sDate", "2026-12-05", "eDate", "2026-12-31", "startDateYear", "2026");
        new PrintBankPlugin().doSubmitAction(form, bus);

        List<Map> detail = (List<Map>) ((Map) bus.get("pt_printdata")).get("DETAIL");
        assertEquals("[1300, 1180, 1180, 1180, 1180]", column(detail, "ye").toString());
        assertEquals("[期初余额：, null, 本日小计, 本期合计, 合计: ]", column(detail, "cSummary").toString());
    }

    @Test
    public void aZeroOpeningIsNotPrintedWhenNoIniIsFalse() {
        CaRows.DB.update("delete from CA_CorpStatement");
        CaRows.DB.update("update CA_InitBankBookPara set iInitAMT = 0");
        // With the bank rows deleted, a zero opening and noIni false, the print data map stays
        // empty.
        DataMsgBus bus = bus("1002", "radio1", "byDate", "sDate", "2026-12-01", "eDate", "2026-12-31", "noIni", "false");
        new PrintBankPlugin().doSubmitAction(form, bus);
        assertTrue(((Map) bus.get("pt_printdata")).isEmpty());
    }
}
