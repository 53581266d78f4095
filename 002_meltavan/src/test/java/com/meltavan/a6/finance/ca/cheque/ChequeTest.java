/*
 * Tests the cheque register: searching and listing cheques, moving a cheque through check-off,
 * uncheck, cancel and uncancel, generating a purchase's numbered cheques with passwords, and
 * saving and deleting a purchase. setUp creates purchase h1 for bank account ba1, with prefix CH
 * and numbers 001 to 003. It also creates three cheques, q1, q2 and q3, with cheque statuses 1, 2
 * and 0 and their own time stamps. The state helper turns the table into one short string, so a
 * whole sequence of actions can be checked in a single assertion.
 */
package com.meltavan.a6.finance.ca.cheque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.finance.ca.CaRows;
import com.meltavan.a6.finance.ca.cheque.management.ChequeSearchPlugin;
import com.meltavan.a6.finance.ca.cheque.management.ManagementAcctcheck;
import com.meltavan.a6.finance.ca.cheque.management.ManagementAcctcheckCheck;
import com.meltavan.a6.finance.ca.cheque.management.ManagementFormat;
import com.meltavan.a6.finance.ca.cheque.purchase.ChequePurchaseDelete;
import com.meltavan.a6.finance.ca.cheque.purchase.ChequePurchaseSave;
import com.meltavan.a6.finance.ca.cheque.purchase.ChequePwdPlugin;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

/** 1l of 002: cheques of purchase h1 (ba1, prefix CH): CH001 reimbursed, CH002 taken, CH003 not reimbursed. */
public class ChequeTest {

    /**
     * Common prefix of the SQL ids that the plugins are configured with.
     */
    private static final String M = "finance_ca_cheque_management.";

    private final AbstractForm form = new AbstractForm("ca_cheque");

    @Before
    public void setUp() {
        CaRows.open();
        CaRows.DB.update("insert into CA_ChequePurchase (cGUID, cBAccountGuid, cChequeTypeGuid, iDate, cNumberRule, cStartNumber, cEndNumber)"
                + " values ('h1', 'ba1', 't1', '2026-12-01', 'CH', '001', '003')");
        // Only q1 has an amount (100) and status 1. The tq time stamps are what act sends back for
        // the concurrency check.
        CaRows.DB.update("insert into CA_ChequeMgt (cGUID, cHeadGUID, cChequeNo, cChequeTypeGuid, cAccountGUID, iAmount, iChequeStatus,"
                + " iCancel, iStatus, cTimeStamp) values ('q1', 'h1', 'CH001', 't1', 'a1002', 100, 1, 0, 0, 'tq1'),"
                + " ('q2', 'h1', 'CH002', 't1', 'a1002', 0, 2, 0, 0, 'tq2'), ('q3', 'h1', 'CH003', 't1', 'a1002', 0, 0, 0, 0, 'tq3')");
    }

    /**
     * Builds "guid=status/cancel" pairs ordered by GUID; right after setUp it gives "q1=1/0 q2=2/0
     * q3=0/0".
     */
    private static String state() {
        StringBuilder sb = new StringBuilder();
        for (Map r : CaRows.rows("select cGUID, iChequeStatus, iCancel from CA_ChequeMgt order by cGUID")) {
            sb.append(r.get("cGUID")).append('=').append(r.get("iChequeStatus")).append('/').append(r.get("iCancel")).append(' ');
        }
        return sb.toString().trim();
    }

    /**
     * Takes the widget value untyped and casts it to a list of maps; this throws if the grid holds
     * anything else or if a row has no cheque number.
     */
    private static List<String> numbers(Object rows) {
        List<String> numbers = new ArrayList<String>();
        for (Map r : (List<Map>) rows) {
            numbers.add(r.get("cChequeNo").toString());
        }
        return numbers;
    }

    @Test
    public void searchAndGridListTheFilteredCheques() {
        ChequeSearchPlugin search = new ChequeSearchPlugin();
        search.setValue("sqlid", M + "search");
        DataMsgBus bus = new DataMsgBus();
        bus.send("cBAccountGuid", "ba1");
        bus.send("iChequeStatus", "2");
        search.doSubmitAction(form, bus);
        assertEquals(Arrays.asList("CH002"), numbers(form.getWidgetValues().get("grid")));

        CaRows.DB.update("update CA_ChequeMgt set iCancel = 2 where cGUID = 'q1'");
        DataMsgBus all = new DataMsgBus();
        all.send("cChequeTypeGuid", "t1");
        assertEquals(Arrays.asList("CH002", "CH003"), numbers(new ManagementFormat().getDataList(form, all)));
    }

    /**
     * Mounts the state check on the action plugin and sends one grid row with the GUID and time
     * stamp. A fresh form is used for each call, so the returned list holds only the messages of
     * this one action.
     */
    private String act(String action, String guid, String stamp) {
        ManagementAcctcheck acct = new ManagementAcctcheck();
        ManagementAcctcheckCheck check = new ManagementAcctcheckCheck();
        check.setValue("paramsqlid", M + "state");
        acct.mountPlugin(check);
        DataMsgBus bus = new DataMsgBus();
        bus.setNewAction(action);
        Map<String, Object> row = new HashMap<String, Object>();
        row.put("cGuid", guid);
        row.put("cTimeStamp", stamp);
        row.put("GRID_COLUMNNUM", "1");
        bus.send("gridList", new ArrayList<Map>(Arrays.asList(row)));
        AbstractForm f = new AbstractForm("ca_cheque");
        acct.doSubmitAction(f, bus);
        return f.getMessages().toString();
    }

    @Test
    public void checkUncheckCancelAndUncancelKeepToTheChequesState() {
        assertEquals("[核销成功！]", act("acctcheck", "q1", "tq1"));
        // q3 has status 0, which the message calls not reimbursed, so it cannot be checked off.
        assertEquals("[选择的记录状态是未报销，不能进行支票的核销。]", act("acctcheck", "q3", "tq3"));
        // A time stamp of "old" does not match tq2, so the cancel is refused as a concurrent
        // change and q2 stays uncancelled.
        assertEquals("[选择的记录已经被其他用户并发修改。]", act("cancel", "q2", "old"));
        // Check-off moved q1 from status 1 to 3, and the next assertion shows it also set a check
        // date.
        assertEquals("q1=3/0 q2=2/0 q3=0/0", state());
        assertEquals(1, CaRows.rows("select cGUID from CA_ChequeMgt where dCheckDate is not null").size());

        assertEquals("[反核销成功！]", act("uncheck", "q1", "tq1"));
        assertEquals("[作废成功！]", act("cancel", "q2", "tq2"));
        // q1, back at status 1 after the uncheck, counts as reimbursed, so it cannot be cancelled.
        assertEquals("[选择的记录存在已报销，不能进行作废处理。]", act("cancel", "q1", "tq1"));
        // The cancel of q2 sets its iCancel to 1 and leaves its status at 2.
        assertEquals("q1=1/0 q2=2/1 q3=0/0", state());
        assertEquals("[反作废成功！]", act("uncancel", "q2", "tq2"));
        assertEquals("q1=1/0 q2=2/0 q3=0/0", state());
    }

    /**
     * Runs the password plugin over a number range for ba1 and type t1. The second incoming grid
     * row carries the password pw9, while the first is empty.
     */
    private List<Map> range(String prefix, String start, String end) {
        ChequePwdPlugin pwd = new ChequePwdPlugin();
        pwd.setValue("sql", SqlInfo.getPureSql(M + "range"));
        DataMsgBus bus = new DataMsgBus();
        bus.send("cNumberRule", prefix);
        bus.send("cStartNumber", start);
        bus.send("cEndNumber", end);
        bus.send("cBAccountGuid", "ba1");
        bus.send("cChequeTypeGuid", "t1");
        bus.send("cancelTrue", "false");
        Map<String, Object> second = new HashMap<String, Object>();
        second.put("cChequePassWord", "pw9");
        bus.send("grid", Arrays.asList(new HashMap<String, Object>(), second));
        pwd.doSubmitAction(form, bus);
        return (List<Map>) form.getWidgetValues().get("grid");
    }

    @Test
    public void purchaseBuildsTheNumbersWithPasswordsAndIsDeletedWithItsCheques() {
        List<Map> rows = range("CH2", "008", "011");
        // Each number is the prefix followed by the zero-padded sequence number, so CH2 with 008
        // to 011 gives four cheques.
        assertEquals(Arrays.asList("CH2008", "CH2009", "CH2010", "CH2011"), numbers(rows));
        // The password from the second incoming row lands on the second generated cheque, which
        // also gets the account a1002.
        assertEquals("pw9 a1002", rows.get(1).get("cChequePassWord") + " " + rows.get(1).get("cAccountGUID"));
        try {
            range("CH", "004", "005");
            fail();
        } catch (BusinessException e) {
            // The message says the cheque number already exists.
            assertEquals("支票号码已存在！", e.getMessage());
        }

        DataMsgBus bus = new DataMsgBus();
        bus.send("cStartNumber", " 008 ");
        bus.send("cEndNumber", "011");
        bus.send("cGuid", "h1");
        Map<String, Object> row = rows.get(0);
        // Before saving, each row gets the purchase GUID and an iCancel of 0, and the start number
        // " 008 " on the bus is trimmed to "008".
        new ChequePurchaseSave().doBeforeEach(bus, row);
        assertEquals("h1 0 008", row.get("cHeadGUID") + " " + row.get("iCancel") + " " + bus.getString("cStartNumber"));

        ChequePurchaseDelete delete = new ChequePurchaseDelete();
        delete.setValue("chequePurchaseSqlId", M + "deletePurchase");
        delete.setValue("chequeMgtSqlId", M + "deleteCheques");
        delete.doSubmitAction(form, bus);
        // The UNION ALL counts what is left in both tables at once, so 0 means the purchase and
        // all of its cheques are gone.
        assertEquals(0, CaRows.rows("select cGUID from CA_ChequeMgt union all select cGUID from CA_ChequePurchase").size());
    }
}
