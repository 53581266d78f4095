/*
 * Checks the bank balance-adjustment sheet of bank account ba1 against fixed bank-statement and
 * journal rows. setUp seeds each side with one matched pair, two unmatched items and one row dated
 * past the usual closing date. bus supplies the accounts and closing date; each test wires its
 * plugin's SQL ids from the S prefix through setValue, runs it, then reads the form's widget
 * values. The expected figures follow from the opening balance of 1000 plus or minus the seeded
 * amounts.
 */
package com.meltavan.a6.finance.ca.balancesheet;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.finance.ca.CaRows;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

/** 1h of 002: the bank balance-adjustment sheet of ba1 (opening 1000) at 2026-12-31. */
public class BalanceSheetTest {

    /**
     * Prefix of the SQL ids handed to the plugins through setValue.
     */
    private static final String S = "finance_ca_balancesheet.";

    private final AbstractForm form = new AbstractForm("ca_balancesheet");

    /** Statement: in 500 (matched), in 75, out 20; journal: in 500 (matched), in 80, out 30; s9/c9 come after the date. */
    @Before
    public void setUp() {
        CaRows.open();
        // iBankContrast 0 marks the matched row and null an item still in transit; iDCDir 1 is
        // money in and -1 money out.
        CaRows.DB.update("insert into CA_BankStatement (cGUID, iYear, iPeriod, dDate, cBankAcctGUID, cAccountGUID, cSettleNo, iDCDir,"
                + " iAmount, iBankContrast) values ('s1', 2026, 12, '2026-12-03', 'ba1', 'a1002', 'n1', 1, 500, 0),"
                + " ('s2', 2026, 12, '2026-12-10', 'ba1', 'a1002', 'n2', 1, 75, null),"
                + " ('s3', 2026, 12, '2026-12-20', 'ba1', 'a1002', 'n3', -1, 20, null),"
                + " ('s9', 2027, 1, '2027-01-02', 'ba1', 'a1002', 'n9', 1, 7, null)");
        CaRows.DB.update("insert into CA_CorpStatement (cGUID, iYear, iPeriod, dDate, cAccountGUID, cBankAcctGUID, cSettleNo, iDCDir,"
                + " iAmount, iBankContrast) values ('c1', 2026, 12, '2026-12-01', 'a1002', 'ba1', 'n1', 1, 500, 0),"
                + " ('c2', 2026, 12, '2026-12-11', 'a1002', 'ba1', 'm2', 1, 80, null),"
                + " ('c3', 2026, 12, '2026-12-21', 'a1002', 'ba1', 'm3', -1, 30, null),"
                + " ('c9', 2027, 1, '2027-01-02', 'a1002', 'ba1', 'm9', -1, 9, null)");
    }

    private DataMsgBus bus() {
        DataMsgBus bus = new DataMsgBus();
        bus.send("cBankAcctGUID", "ba1");
        bus.send("cBankAcctGUID1", "ba1");
        bus.send("cAccountGUID", "a1002");
        bus.send("dClosingDate", "2026-12-31");
        return bus;
    }

    /**
     * Reads a widget as a plain number string, so 1562.00 and 1562 compare equal.
     */
    private String num(String widget) {
        return new BigDecimal(form.getWidgetValues().get(widget).toString()).stripTrailingZeros().toPlainString();
    }

    @Test
    public void sheetAdjustsBothBalancesToTheSameAmount() {
        MainLoadPlugin sheet = new MainLoadPlugin();
        // Each pair maps a setting of the sheet plugin to a statement id; both opening balances
        // share the initAmount id.
        String[][] ids = { { "bankInitAmountSqlid", "initAmount" }, { "corpInitAmountSqlid", "initAmount" },
                { "bankAddAmountSqlid", "bankAddAmount" }, { "corpAddAmountSqlid", "corpAddAmount" }, { "bankgetsqlid", "bankget" },
                { "bankpaysqlid", "bankpay" }, { "corpgetsqlid", "corpget" }, { "corppaysqlid", "corppay" },
                { "bankgridsqlid", "bankgrid" }, { "corpgridsqlid", "corpgrid" } };
        for (String[] id : ids) {
            sheet.setValue(id[0], S + id[1]);
        }
        DataMsgBus bus = bus();
        bus.send("openMode", "init");
        bus.send("dClosingDate", "2027-01-03");
        sheet.doSubmitAction(form, bus);
        // init mode: the sheet stands at the day before, 2027-01-02, so s9 and c9 count
        assertEquals("2027-01-02", form.getWidgetValues().get("dClosingDate"));
        // Bank balance 1000 + 500 + 75 + 7 − 20 = 1562; journal balance 1000 + 500 + 80 − 30 − 9 =
        // 1541.
        assertEquals("1562", num("iBankAmount"));
        assertEquals("1541", num("iCorpAmount"));
        // Items in transit are the unmatched rows: bank in 75 + 7 = 82, bank out 20, journal in
        // 80, journal out 30 + 9 = 39.
        assertEquals("82", num("bankget"));
        assertEquals("20", num("bankpay"));
        assertEquals("80", num("corpget"));
        assertEquals("39", num("corppay"));
        // Each balance is adjusted by the other side's items: 1562 + 80 − 39 = 1603 and 1541 + 82
        // − 20 = 1603, so the two agree.
        assertEquals("1603", num("iBankAfterAdjust"));
        assertEquals("1603", num("iCorpAfterAdjust"));
        // Three unmatched rows per side: s2, s3, s9 and c2, c3, c9.
        assertEquals(3, ((List) form.getWidgetValues().get("bankGrid")).size());
        assertEquals(3, ((List) form.getWidgetValues().get("corpGrid")).size());
    }

    @Test
    public void filterFillsCurrencyClosingDateAndDirection() {
        DataMsgBus bus = bus();
        bus.send("iYear", "2026");
        bus.send("iPeriod", "11");
        new FilterLoadPlugin().doSubmitAction(form, bus);
        // Period 11 gives a closing date at the end of that month; the balance direction comes
        // back as 1 and one currency is listed.
        assertEquals("2026-11-30", form.getWidgetValues().get("dClosingDate").toString().substring(0, 10));
        assertEquals("1", form.getWidgetValues().get("iBalanceDir"));
        assertEquals(1, ((List) form.getWidgetData().get("currency")).size());
    }

    @Test
    public void itemsInTransitSwapWithACreditBalance() {
        DataMsgBus bus = bus();
        // With a credit balance direction the bank's in and out items trade places (75 and 20
        // swap), while the journal's stay 80 and 30; at the default closing date s9 and c9 are
        // left out.
        bus.send("iBalanceDir", "-1");
        new AmountLoadPlugin().doSubmitAction(form, bus);
        assertEquals("20", num("bankget"));
        assertEquals("75", num("bankpay"));
        assertEquals("80", num("corpget"));
        assertEquals("30", num("corppay"));
    }

    @Test
    public void detailAndPrintListTheItemsInTransit() {
        RemainBalanceDetailFormLoadPlugin detail = new RemainBalanceDetailFormLoadPlugin();
        // Each of the four lists gets its SQL id from its name as it stands plus the Sqlid suffix.
        for (String k : new String[] { "yhys", "yhyf", "qyys", "qyyf" }) {
            detail.setValue(k + "Sqlid", S + k);
        }
        detail.setValue("gridName", "grid");
        detail.onFormCreate(form, bus());
        List<Map> grid = (List<Map>) form.getWidgetValues().get("grid");
        // A single grid row holds the first item of each list side by side: s2 and s3 from the
        // bank, c2 and c3 from the journal.
        assertEquals(1, grid.size());
        assertEquals("2026-12-10 n2 2026-12-20 2026-12-11 m3", grid.get(0).get("dYhysDate") + " " + grid.get(0).get("cYhysSettleNo")
                + " " + grid.get(0).get("dYhyfDate") + " " + grid.get(0).get("dQyysDate") + " " + grid.get(0).get("cQyyfSettleNo"));

        // The print data lists the bank's two items plus a total row, whose debit 75 and credit 20
        // are the amounts of s2 and s3.
        Map<String, Object> print = new BanlanceSheetPrint().orgData(form, bus());
        List<Map> bankItems = (List<Map>) print.get("DETAIL");
        assertEquals(3, bankItems.size());
        Map total = bankItems.get(2);
        assertEquals("75 20", new BigDecimal(total.get("iDebitAMT_F").toString()).stripTrailingZeros().toPlainString() + " "
                + new BigDecimal(total.get("iCreditAMT_F").toString()).stripTrailingZeros().toPlainString());
        assertEquals(3, ((List) print.get("DETAIL1")).size());
    }
}
