/*
 * Covers bank reconciliation of account ba1 between CA_BankStatement and CA_CorpStatement:
 * automatic matching, matching under saved parameters, matching of ticked statement rows, manual
 * matching with numbering, cancelling and review. setUp seeds three rows per side, where two pairs
 * agree on settlement number, direction and amount and the third pair differs by 5. marks() prints
 * the iBankContrast flag of every row, the main state the tests assert on. Plugins get their SQL
 * ids via setValue from the C and X prefixes and their input through bus, which always carries the
 * bank and ledger accounts.
 */
package com.meltavan.a6.finance.ca.bankcontrast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.finance.ca.CaRows;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

/** 1g of 002: bank reconciliation (auto, tick and manual match, parameters, cancel, review). */
public class BankContrastTest {

    /**
     * C prefixes the statements used for matching, X those for cancelling and review.
     */
    private static final String C = "finance_ca_bankcontrast_contrast.";
    private static final String X = "finance_ca_bankcontrast_cancel.";

    private final AbstractForm form = new AbstractForm("ca_bankcontrast");

    /** Three statement rows and three journal rows of ba1: s1/c1 and s2/c2 match, s3/c3 differ in amount. */
    @Before
    public void setUp() {
        CaRows.open();
        // Two decimal places for amounts such as 120.5.
        CaRows.DB.update("insert into AOS_PREF_VALUE (cCode, cValue) values ('GL_Param_CurrDecLen', '2')");
        CaRows.DB.update("insert into CA_BankStatement (cGUID, iYear, iPeriod, dDate, cBankAcctGUID, cAccountGUID, cSettleNo, iDCDir,"
                + " iAmount, iAmount_F, iInitFlag) values ('s1', 2026, 12, '2026-12-03', 'ba1', 'a1002', 'n1', 1, 500, 500, 0),"
                + " ('s2', 2026, 12, '2026-12-10', 'ba1', 'a1002', 'n2', -1, 120.5, 120.5, 0),"
                + " ('s3', 2026, 12, '2026-12-20', 'ba1', 'a1002', 'n3', 1, 75, 75, 0)");
        // Each journal row differs from its statement row in date by one or two days, and c3 also
        // in amount, 80 against 75.
        CaRows.DB.update("insert into CA_CorpStatement (cGUID, iYear, iPeriod, dDate, cAccountGUID, cBankAcctGUID, cSettleNo, iDCDir,"
                + " cCurGUID, iAmount, iAmount_F, iStatus) values ('c1', 2026, 12, '2026-12-01', 'a1002', 'ba1', 'n1', 1, 'rmb', 500, 500, 1),"
                + " ('c2', 2026, 12, '2026-12-11', 'a1002', 'ba1', 'n2', -1, 'rmb', 120.5, 120.5, 1),"
                + " ('c3', 2026, 12, '2026-12-21', 'a1002', 'ba1', 'n3', 1, 'rmb', 80, 80, 1)");
    }

    /**
     * Key/value pairs come in order, so kv needs an even length; an odd one would read past its
     * end.
     */
    private DataMsgBus bus(String... kv) {
        DataMsgBus bus = new DataMsgBus();
        bus.send("cBankAcctGUID", "ba1");
        bus.send("cAccountGUID", "a1002");
        for (int i = 0; i < kv.length; i += 2) {
            bus.send(kv[i], kv[i + 1]);
        }
        return bus;
    }

    /** cGUID=iBankContrast of every row of both sides, in cGUID order. */
    private static String marks() {
        // A null flag prints as 'null', which the expected strings use for an unmatched row.
        StringBuilder sb = new StringBuilder();
        for (Map r : CaRows.rows("select cGUID, iBankContrast from CA_BankStatement union all"
                + " select cGUID, iBankContrast from CA_CorpStatement order by cGUID")) {
            sb.append(r.get("cGUID")).append('=').append(r.get("iBankContrast")).append(' ');
        }
        return sb.toString().trim();
    }

    private void autoMatch() {
        AutoContrastPlugin auto = new AutoContrastPlugin();
        for (String k : new String[] { "corp", "bank", "param", "updBank", "updCorp", "balanceDir" }) {
            // 'param' becomes contrastParamSqlid, 'balanceDir' becomes iBalanceDirSqlid, and every
            // other key is used as it stands before the Sqlid suffix.
            auto.setValue((k.equals("param") ? "contrastParam" : k.equals("balanceDir") ? "iBalanceDir" : k) + "Sqlid", C + k);
        }
        auto.doSubmitAction(form, bus("dContrastDate", "2026-12-31"));
    }

    @Test
    public void autoMatchMarksTheTwoPairsAndCancelUndoesIt() {
        autoMatch();
        // Matched pairs get flag 0 from automatic matching; s3 and c3 stay null because 75 and 80
        // differ.
        assertEquals("c1=0 c2=0 c3=null s1=0 s2=0 s3=null", marks());
        // The match time is read as text; only its date part is checked, and the full string is
        // reused later to name the match to cancel.
        String date = form.getWidgetValues().get("dContrastDatetoString").toString();
        assertEquals("2026-12-31", date.substring(0, 10));

        CancelFormLoadPlugin periods = new CancelFormLoadPlugin();
        periods.setValue("periodsqlid", X + "bankPeriod");
        periods.doSubmitAction(form, bus());
        // Only the period that holds matched rows is offered for cancelling.
        assertEquals("[{code=2026.12, name=2026.12}]", form.getWidgetData().get("period").toString());

        CancelPeriodChangePlugin grid = new CancelPeriodChangePlugin();
        grid.setValue("contrastdatesqlid", X + "bankContrastDate");
        grid.setValue("orderBy", "order1");
        DataMsgBus change = bus("period", "2026.12", "flag", "true");
        change.setNewAction("periodchange");
        // With the period chosen, the dates of its matches are listed and the grid shows each
        // matched pair, bank row (type 2) before journal row (type 1).
        grid.doSubmitAction(form, change);
        List<Map> dates = (List<Map>) form.getWidgetData().get("contrastDate");
        assertEquals(date, dates.get(0).get("code"));
        List<Map> rows = (List<Map>) form.getWidgetValues().get("grid");
        List<String> guids = new ArrayList<String>();
        for (Map r : rows) {
            guids.add(r.get("cGUID") + ":" + r.get("type"));
        }
        assertEquals(Arrays.asList("s1:2", "c1:1", "s2:2", "c2:1"), guids);

        CancelClickPlugin cancel = new CancelClickPlugin();
        cancel.setValue("updbanksqlid", X + "updbank");
        cancel.setValue("updcorpsqlid", X + "updcorp");
        // Cancelling by contrast date and period clears the flag on all four matched rows.
        cancel.doSubmitAction(form, bus("dContrastDate", date, "period", "2026.12"));
        assertEquals("c1=null c2=null c3=null s1=null s2=null s3=null", marks());
    }

    @Test
    public void autoMatchKeepsToTheAccountsParameters() {
        // a two-day window: c1 (two days before s1) still matches, c2 one day after s2 too; the settlement number of c2 differs
        CaRows.DB.update("update CA_CorpStatement set cSettleNo = 'x' where cGUID = 'c2'");
        CheckParamLoadPlugin load = new CheckParamLoadPlugin();
        load.doSubmitAction(form, bus());
        Map param = CaRows.rows("select * from CA_ContrastParam").get(0);
        // Loading the parameters stores a default row with a window of 12.
        assertEquals("12", param.get("iDateDiffer").toString());
        // Narrows the window to 1 and drops the equal-settlement-number rule, then saves the row
        // back through the grid.
        param.put("iDateDiffer", 1);
        param.put("iSettleNoSame", 0);
        DataMsgBus save = bus();
        save.send("grid", Arrays.asList(param));
        new CheckParamSavePlugin().doSubmitAction(form, save);

        autoMatch();
        // c1 lies two days from s1 and falls outside the window; c2 lies one day from s2, and its
        // changed number no longer matters.
        assertEquals("c1=null c2=0 c3=null s1=null s2=0 s3=null", marks());
    }

    @Test
    public void tickMatchPairsTheTickedRows() {
        // s4 pays out 500 on the same account; iDefine2 = 2 marks s1 and s4 as ticked.
        CaRows.DB.update("insert into CA_BankStatement (cGUID, iYear, iPeriod, dDate, cBankAcctGUID, cAccountGUID, iDCDir, iAmount, iDefine2)"
                + " values ('s4', 2026, 12, '2026-12-04', 'ba1', 'a1002', -1, 500, 2)");
        CaRows.DB.update("update CA_BankStatement set iDefine2 = 2 where cGUID = 's1'");
        CheckPlugin check = new CheckPlugin();
        check.setValue("updBankSqlid", C + "updCheckBank");
        DataMsgBus bus = bus("dContrastDate", "2026-12-31");
        bus.setNewAction("bankCheck");
        check.doSubmitAction(form, bus);
        // The ticked rows, 500 in and 500 out, cancel out, so both get flag 1, iCheckFlag 1 and
        // their tick cleared.
        assertEquals("c1=null c2=null c3=null s1=1 s2=null s3=null s4=1", marks());
        assertEquals("[{cGUID=s1}, {cGUID=s4}]",
                CaRows.rows("select cGUID from CA_BankStatement where iCheckFlag = 1 and iDefine2 is null order by cGUID").toString());

        // ticked rows that do not cancel out are refused
        CaRows.DB.update("update CA_BankStatement set iDefine2 = 2 where cGUID in ('s2', 's3')");
        try {
            check.doSubmitAction(form, bus);
            // AssertionError is not a BusinessException, so it escapes the catch and fails the
            // test.
            throw new AssertionError("no refusal");
        } catch (BusinessException e) {
            // s2 pays out 120.5 and s3 brings in 75; the sum is not zero, so the refusal leaves
            // every flag as it was.
            assertEquals("c1=null c2=null c3=null s1=1 s2=null s3=null s4=1", marks());
        }
    }

    @Test
    public void manualMatchMarksTheChosenRowsAndNumbersThem() {
        Map<String, Object> row = new HashMap<String, Object>();
        row.put("iBankContrast", "2");
        // doBeforeEach puts an iDefine2 value on the row; the test copies that value onto s3 and
        // c3, which is what the manual match then picks up.
        new InsertIBankContrast().doBeforeEach(bus(), row);
        CaRows.DB.update("update CA_BankStatement set iDefine2 = ? where cGUID = 's3'", row.get("iDefine2"));
        CaRows.DB.update("update CA_CorpStatement set iDefine2 = ? where cGUID = 'c3'", row.get("iDefine2"));

        // Manual matching flags the selected rows with 1, unlike the 0 of automatic matching.
        new ManualContrastPlugin().doSubmitAction(form, bus("dContrastDate", "2026-12-31"));
        assertEquals("c1=null c2=null c3=1 s1=null s2=null s3=1", marks());

        // Each call gives its group the next contrast number: 1 for c3 with s3, then 2 for c1, c2
        // and s1, where the comma list covers several journal rows.
        new UpdateContrastNo().doSubmitAction(form, bus("corpGUID", "c3", "bankGUID", "s3"));
        new UpdateContrastNo().doSubmitAction(form, bus("corpGUID", "c1,c2", "bankGUID", "s1"));
        assertEquals("[{cGUID=c1, dContrastNo=2}, {cGUID=c2, dContrastNo=2}, {cGUID=c3, dContrastNo=1}, {cGUID=s1, dContrastNo=2},"
                + " {cGUID=s3, dContrastNo=1}]",
                CaRows.rows("select cGUID, dContrastNo from CA_CorpStatement where dContrastNo is not null union all"
                        + " select cGUID, dContrastNo from CA_BankStatement where dContrastNo is not null order by cGUID").toString());
    }

    @Test
    public void reviewShowsTheMatchedRowsOfTheAccountOnBothSides() {
        autoMatch();
        // z9 is matched but belongs to another bank account, so the review must leave it out.
        CaRows.DB.update("insert into CA_CorpStatement (cGUID, iYear, iPeriod, dDate, cAccountGUID, cBankAcctGUID, iDCDir, iAmount, iBankContrast, dContrastDate)"
                + " values ('z9', 2026, 12, '2026-12-05', 'a1002', 'other', 1, 9, 0, '2026-12-31')");
        ContrastInfoSearchPlugin search = new ContrastInfoSearchPlugin();
        search.setValue("banksqlid", X + "searchbank");
        search.setValue("corpsqlid", X + "searchcorp");
        // With show 2, each side lists the two matched rows of ba1.
        search.doSubmitAction(form, bus("show", "2"));
        assertEquals(2, ((List) form.getWidgetValues().get("bankGrid")).size());
        assertEquals(2, ((List) form.getWidgetValues().get("corpGrid")).size());

        ContrastResultLoadPlugin result = new ContrastResultLoadPlugin();
        result.setValue("orderBy", "order1");
        // The per-period result lists the four matched rows of both sides together.
        result.doSubmitAction(form, bus("action", "refresh", "mode", "byPeriod", "startYear", "2026", "startPeriod", "12"));
        assertEquals(4, ((List) form.getWidgetValues().get("grid")).size());
    }
}
