/*
 * Tests turning posted cash and bank journal rows into vouchers: listing rows still without a
 * voucher, preparing a voucher from one row, and merging bank rows into one voucher. It also
 * covers the check run before building and the loading of chosen rows. The list helper feeds most
 * tests, so the seed rows decide every expected count and amount. As the iTranType assertions
 * show, CA01 is expected for bank-journal vouchers and CA02 for cash-journal ones. a1122 is the
 * counter account on every journal row.
 */
package com.meltavan.a6.finance.ca.buildvoucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.finance.ca.CaRows;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

/** 1i of 002: vouchers made from the journals. */
public class BuildVoucherTest {

    /**
     * Prefix of the SQL ids used by the list, check and setup plugins.
     */
    private static final String SQL = "finance_ca_buildvoucher.";

    private final AbstractForm form = new AbstractForm("ca_buildvoucher");

    /** Posted bank receipts c1 (500) and c2 (300) from receivables, unposted bank payment c3, posted cash sale m1 (40). */
    @Before
    public void setUp() {
        CaRows.open();
        // The tests run with this preference set to 'y'.
        CaRows.DB.update("insert into AOS_PREF_VALUE (cCode, cValue) values ('U3_CA_BillVoucher', 'y')");
        CaRows.DB.update("insert into GL_Account (cGUID, cCode, cName, iStatus, iCash, iBank) values ('a1122', '1122', 'Receivables', 1, 0, 0)");
        CaRows.DB.update("insert into GL_VoucherType (cGUID, cCode, cName, iNumber) values ('vt1', '01', 'Record', 1)");
        // Two transaction types: the first goes with bank journals and the second with cash
        // journals, as the iTranType assertions show.
        CaRows.DB.update("insert into GL_TranType (cGUID, cCode, cTranName) values ('tt1', 'CA01', '银行日记账生成凭证'), ('tt2', 'CA02', '现金日记账生成凭证')");
        // Arguments are table, cGUID, date, direction, amount and status; status 1 marks a posted
        // row and 0 an unposted one, per the javadoc above.
        CaRows.row("CA_CorpStatement", "c1", "2026-12-02", 1, 500, 1);
        CaRows.row("CA_CorpStatement", "c2", "2026-12-02", 1, 300, 1);
        CaRows.row("CA_CorpStatement", "c3", "2026-12-04", -1, 80, 0);
        CaRows.row("CA_CashStatement", "m1", "2026-12-03", 1, 40, 1);
        // Gives every journal row the receivables account a1122 as counter account and source 3;
        // the voucher entries credit that account.
        CaRows.DB.update("update CA_CorpStatement set cToAcctGUID = 'a1122', cSummary = 'sales receipt', iDataSource = 3");
        CaRows.DB.update("update CA_CashStatement set cToAcctGUID = 'a1122', cSummary = 'cash sale', iDataSource = 3");
    }

    /**
     * Strips trailing zeros so assertEquals does not fail on scale alone, e.g. 800.00 against 800.
     */
    private static BigDecimal num(Object o) {
        return new BigDecimal(o.toString()).stripTrailingZeros();
    }

    /**
     * Lists December rows with buildvoucher 0 in date order. Type '' returns c1, c2 and m1, and
     * '202' returns only the two bank rows, as the tests assert.
     */
    private List<Map> list(String type) {
        MainLoadPlugin load = new MainLoadPlugin();
        load.setValue("banksqlid", SQL + "bank");
        load.setValue("cashsqlid", SQL + "cash");
        DataMsgBus bus = new DataMsgBus();
        bus.send("mode", "byDate");
        bus.send("startDate", "2026-12-01");
        bus.send("endDate", "2026-12-31");
        bus.send("buildvoucher", "0");
        bus.send("orderby", "ddate");
        bus.send("type", type);
        load.doSubmitAction(form, bus);
        return (List<Map>) form.getWidgetValues().get("grid");
    }

    @Test
    public void aVoucherFromAJournalRowOfTheList() {
        List<Map> rows = list("");
        // The two December 2 bank rows come before m1 of December 3; unposted c3 is left out.
        assertEquals(Arrays.asList("c1", "c2", "m1"), Arrays.asList(rows.get(0).get("cGUID"), rows.get(1).get("cGUID"), rows.get(2).get("cGUID")));

        DataMsgBus bus = new DataMsgBus();
        bus.send("user", "1");
        // Index 2 is m1, the cash sale of 40.
        Map<String, Object> voucher = new PrepareFromStatement().doPrepareVoucher(rows.get(2), bus);

        assertEquals("vt1", voucher.get("cVouTypeGUID"));
        assertEquals("CA02", voucher.get("iTranType"));
        assertEquals(12, ((Number) voucher.get("iMonth")).intValue());
        List<Map> entries = (List<Map>) voucher.get("entries");
        // The cash row debits cash account a1001 and credits its counter account, 40 each.
        assertEquals("a1001", entries.get(0).get("cAcctGUID"));
        assertEquals(num(40), num(entries.get(0).get("iDebitAMT")));
        assertEquals("a1122", entries.get(1).get("cAcctGUID"));
        assertEquals(num(40), num(entries.get(1).get("iCreditAMT")));
    }

    @Test
    public void theBankEntryCarriesTheBankAccountItem() {
        // Attaches an account item type with id field cAccItemGUID1 to bank account a1002, so the
        // debit entry must fill that field.
        CaRows.DB.update("insert into GL_AcctItemType (cGUID, cCode, cName, cIdFieldName, cRefrenceData) values ('it1', '01', 'Bank account', 'cAccItemGUID1', 'CM_BankLine')");
        CaRows.DB.update("insert into GL_AccountLine (cGUID, cAcctGUID, cAcctItemTypeGUID, iStatus) values ('al1', 'a1002', 'it1', 1)");
        DataMsgBus bus = new DataMsgBus();
        bus.send("user", "1");
        Map debit = ((List<Map>) new PrepareFromStatement().doPrepareVoucher(list("202").get(0), bus).get("entries")).get(0);
        assertEquals("a1002", debit.get("cAcctGUID"));
        // ba1 is the bank account of the journal row.
        assertEquals("ba1", debit.get("cAccItemGUID1"));
    }

    @Test
    public void twoJournalRowsMakeOneVoucherWithTheirEntriesMerged() {
        List<Map> rows = list("202");
        assertEquals(2, rows.size());

        // 500 + 300 merge into one 800 debit on a1002 and one 800 credit on a1122, while both rows
        // stay listed as bills.
        Map<String, Object> voucher = VoucherPreparor.getInstance().buildDataMapByStatement(rows, "银行日记账生成凭证");

        assertEquals("CA01", voucher.get("iTranType"));
        assertEquals(2, ((List) voucher.get("bills")).size());
        List<Map> entries = (List<Map>) voucher.get("entries");
        assertEquals(2, entries.size());
        assertEquals("a1002", entries.get(0).get("cAcctGUID"));
        assertEquals("ba1", entries.get(0).get("cBankAcctGUID"));
        assertEquals(num(800), num(entries.get(0).get("iDebitAMT")));
        assertEquals("a1122", entries.get(1).get("cAcctGUID"));
        assertEquals(num(800), num(entries.get(1).get("iCreditAMT")));
    }

    /**
     * Returns null when the check passes, or the BusinessException message when it refuses.
     * corpGUID takes a comma-separated list of bank row GUIDs.
     */
    private String refusal(String corpGUID) {
        CheckVoucher check = new CheckVoucher();
        check.setValue("corpsqlid", SQL + "checkcorp");
        check.setValue("cashsqlid", SQL + "checkcash");
        DataMsgBus bus = new DataMsgBus();
        bus.send("corpGUID", corpGUID);
        bus.send("cashGUID", "m1");
        try {
            check.doSubmitAction(form, bus);
            return null;
        } catch (BusinessException e) {
            return e.getMessage();
        }
    }

    @Test
    public void theCheckRefusesUnpostedRowsAndRowsWithAVoucher() {
        assertEquals(null, refusal("c1,c2"));
        // c3 is unposted, so the pair is refused.
        assertEquals("选择的记录存在未过账，已经被其他用户并发修改。", refusal("c1,c3"));
        // Linking c2 to voucher v1 through CO_RelationMain makes it count as already vouchered.
        CaRows.DB.update("insert into CO_RelationMain (cSMainID, cDMainID) values ('c2', 'v1')");
        assertEquals("选择的记录存在已经生成凭证，已经被其他用户并发修改。", refusal("c2"));
        // Once c2 has a voucher, only c1 and m1 are still listed.
        assertEquals(2, list("").size());
    }

    @Test
    public void theChosenRowsAreLoadedBankFirst() {
        SetupLoadPlugin setup = new SetupLoadPlugin();
        setup.setValue("banksqlid", SQL + "setupbank");
        setup.setValue("cashsqlid", SQL + "setupcash");
        DataMsgBus bus = new DataMsgBus();
        bus.send("bankguid", "c2");
        bus.send("cashguid", "m1");
        // The chosen GUIDs arrive at form creation, and the grid places the bank row before the
        // cash row.
        setup.onFormCreate(form, bus);
        List<Map> rows = (List<Map>) form.getWidgetValues().get("grid");
        assertEquals(Arrays.asList("c2", "m1"), Arrays.asList(rows.get(0).get("cGUID"), rows.get(1).get("cGUID")));

        bus = new DataMsgBus();
        bus.setNewAction("formatload");
        bus.send("mode", "byPeriod");
        bus.send("startYear", "2026");
        bus.send("startPeriod", "12");
        bus.send("endYear", "2026");
        bus.send("endPeriod", "12");
        // Type 201 keeps only the cash journal row.
        bus.send("type", "201");
        rows = new BuildVoucherFormat().getDataList(form, bus);
        assertEquals(1, rows.size());
        assertEquals("m1", rows.get(0).get("cGUID"));
    }
}
