/*
 * Exercises the service calls behind the voucher screens on the VoucherRows fixture. It covers
 * opening a saved voucher and a draft, the current-period list with and without paging, the
 * per-voucher right check, the next number for a new voucher, disabling and enabling, the row
 * checks of list actions, and data-right rules that filter the list. Each test starts from open()
 * in setUp, usually saves one balanced voucher through VoucherRows.save, and then calls one
 * service with a map or DataMsgBus built the way a form sends it. tearDown clears session.userId,
 * which open() sets. The data-right tests insert an item, a rule and a rule-to-user link for user
 * 1, and expect both queryVouList and QueryDataRightPlugin to honour them.
 */
package com.meltavan.a6.finance.business.voucher.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.finance.business.voucher.dataright.plugin.QueryDataRightPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

/** Open, list, right check, defaults, disable, list actions. */
public class VoucherScreensTest {

    /**
     * Default database service from VoucherRows.open(), filled again before each test.
     */
    private DbSvr db;

    @Before
    public void setUp() {
        db = VoucherRows.open();
    }

    @After
    public void tearDown() {
        // Cleared so the user set during a test does not carry over to later tests in the same
        // JVM.
        System.clearProperty("session.userId");
    }

    /**
     * Runs one list action on one voucher as user 1 through checkOnePzlbVoucher. The voucher's
     * cTimeStamp is read just before each call, so the stamp passed in is the one currently
     * stored.
     */
    private Map act(String act, String id) {
        Map p = new HashMap();
        p.put("ctimestamp", VoucherRows.row(db, "select cTimeStamp from GL_Voucher where cGUID=?", id).get("cTimeStamp"));
        p.put("act", act);
        p.put("cGUID", id);
        p.put("userId", "1");
        return new VouListManageService().checkOnePzlbVoucher(p);
    }

    @Test
    public void openLoadsTheVoucherWithItsLines() {
        String id = VoucherRows.save(db);
        // The test expects the lines in row order, so index 1 is row 2, the a6001 line, whose
        // account name from GL_Account is Sales.
        Map vou = new VouQueryService().importPZ(id, true);
        assertEquals("J", vou.get("cVouTypeCode"));
        List<Map> lines = (List<Map>) vou.get("voucherLine");
        assertEquals(2, lines.size());
        assertEquals("Sales", lines.get(1).get("cAcctName"));
    }

    @Test
    public void aDraftOpensFromTheDraftTableWithOrWithoutTheDatabaseGiven() {
        // Draft rows live in GL_Voucher_Temp. Both getVoucherByGUID overloads, with and without
        // the DbSvr, are expected to return the draft keyed t1 with its remark.
        db.update("insert into GL_Voucher_Temp (cGUID, cVouTypeGUID, cCode, iYear, iMonth, cRemark) values ('t1', 'vt1', '1', 2026, 12, 'draft')");
        assertEquals("draft", com.meltavan.a6.finance.business.voucher.util.Util.getVoucherByGUID("t1", "1").get("cRemark"));
        assertEquals("draft", com.meltavan.a6.finance.business.voucher.util.Util.getVoucherByGUID(db, "t1", "1").get("cRemark"));
    }

    @Test
    public void listShowsTheVouchersOfTheCurrentPeriod() {
        String id = VoucherRows.save(db);
        // The bus carries the list form's query: action query, the current period (2026/12 in the
        // fixture) and vouState -1.
        DataMsgBus q = new DataMsgBus();
        q.send("currentAction", "query");
        q.send("periodValue", "currentPeriod");
        q.send("vouState", "-1");
        List<Map> list = (List<Map>) new VouCrudOnlyRService().queryVouList(q).get("list");
        // Only one voucher was saved, so the list holds exactly that one row.
        assertEquals(1, list.size());
        assertEquals(id, list.get(0).get("cGUID"));
    }

    @Test
    public void aListPagedByTwentyByDateShowsTheVouchersAndTheirLines() {
        String id = VoucherRows.save(db);
        DataMsgBus q = new DataMsgBus();
        q.send("currentAction", "query");
        q.send("periodValue", "currentPeriod");
        q.send("vouState", "-1");
        // Page 1 of size 20 ordered by date. The page also carries mxlist, here the two lines of
        // the single voucher.
        q.send("pagesize", "20");
        q.send("current", "1");
        q.send("orderby", "date");
        Map page = new VouCrudOnlyRService().queryVouList(q);
        assertEquals(id, ((List<Map>) page.get("list")).get(0).get("cGUID"));
        assertEquals(2, ((List) page.get("mxlist")).size());
    }

    @Test
    public void rightCheckTellsWhetherTheVoucherExists() {
        String id = VoucherRows.save(db);
        // The plugin reads userID and pzGUID from the bus and returns a map through
        // form.getReturn(). Its flags are compared as strings so either a Boolean or a String
        // "true" passes.
        AbstractForm form = new AbstractForm("pz");
        DataMsgBus bus = new DataMsgBus();
        bus.send("userID", "1");
        bus.send("pzGUID", id);
        new QueryDataRightPlugin().doSubmitAction(form, bus);
        assertEquals("true", String.valueOf(((Map) form.getReturn()).get("exist")));
        assertEquals("true", String.valueOf(((Map) form.getReturn()).get("hasRight")));
    }

    @Test
    public void newVoucherGetsTheNextNumberOfItsPeriod() {
        // No voucher exists yet, so the first number for vt1 on 2026-12-17 is expected to be 1 in
        // year 2026.
        Map p = new HashMap();
        p.put("pzlx", "vt1");
        p.put("dVouDate", "2026-12-17");
        Map init = new VouPageInitService().getPzInitCode(p);
        assertEquals("2026", String.valueOf(init.get("iYear")));
        assertEquals("1", String.valueOf(init.get("nowpzcode")));
    }

    @Test
    public void disableAndEnableSetTheStatus() {
        String id = VoucherRows.save(db);
        Map p = new HashMap();
        p.put("cGUID", id);
        p.put("ctimestamp", VoucherRows.row(db, "select cTimeStamp from GL_Voucher where cGUID=?", id).get("cTimeStamp"));
        new VouDisableService().zuofeiVoucher(p);
        // Disabling is checked on the iStatus of line row 1, which becomes 2.
        assertEquals(2, ((Number) VoucherRows.row(db, "select iStatus from GL_VoucherLine where cVouGUID=? and iRows=1", id).get("iStatus")).intValue());

        // The timestamp is read again because disabling changed the stored row, and enabling is
        // checked on the header's iStatus returning to 1.
        p.put("ctimestamp", VoucherRows.row(db, "select cTimeStamp from GL_Voucher where cGUID=?", id).get("cTimeStamp"));
        new VouDisableService().unZuofeiVoucher(p);
        assertEquals(1, ((Number) VoucherRows.row(db, "select iStatus from GL_Voucher where cGUID=?", id).get("iStatus")).intValue());
    }

    @Test
    public void listActionsCheckEachRow() {
        // The voucher is saved directly without checkVoucher, so its code "1" and a date with a
        // time part are set by hand.
        Map vou = VoucherRows.voucher("100");
        vou.put("cCode", "1");
        vou.put("dVouDate", "2026-12-17 10:00:00");
        String id = (String) new VouSaveDirectService().saveVoucher(vou).get("cVouGUID");
        // Expected per action: cashier and modify give an empty msg, poster gives breakFlag false,
        // red gives a non-empty msg, and auditor's msgs contain the type code J followed by a
        // dash.
        assertEquals("", act("cashier", id).get("msg"));
        assertEquals(Boolean.FALSE, act("poster", id).get("breakFlag"));
        assertTrue(act("red", id).get("msg").toString().length() > 0);
        assertTrue(act("auditor", id).get("msgs").toString().contains("J-"));
        assertEquals("", act("modify", id).get("msg"));
    }

    @Test
    public void dataRightsHideVouchersOfOtherCreators() {
        String id = VoucherRows.save(db);
        // Rule r1 ties item di1 on aos_rms_user to the formula cCode='u2' and to user 1. The
        // voucher's creator is u1, so user 1 is expected to see no list row and to get hasRight
        // false.
        db.update("insert into AOS_DR_ITEM (cGUID, cEntityGUID) values ('di1', 'aos_rms_user')");
        db.update("insert into AOS_DR_RULE (cGUID, cItemGUID, cFormula, iEnable, iGlobal, iPrior) values ('r1', 'di1', ?, 1, 0, 1)", "cCode='u2'");
        db.update("insert into AOS_DR_RULE_USER (cRuleGUID, cUserGUID) values ('r1', '1')");

        DataMsgBus q = new DataMsgBus();
        q.send("currentAction", "query");
        q.send("periodValue", "currentPeriod");
        q.send("vouState", "-1");
        assertEquals(0, ((List) new VouCrudOnlyRService().queryVouList(q).get("list")).size());

        AbstractForm form = new AbstractForm("pz");
        DataMsgBus bus = new DataMsgBus();
        bus.send("userID", "1");
        bus.send("pzGUID", id);
        new QueryDataRightPlugin().doSubmitAction(form, bus);
        assertEquals("false", String.valueOf(((Map) form.getReturn()).get("hasRight")));
    }

    @Test
    public void anAccountRuleMatchingNoAccountLeavesNoRight() {
        String id = VoucherRows.save(db);
        // The formula matches no account, since the fixture only has codes 1001 and 6001. That
        // leaves user 1 with an empty list and no right on the voucher.
        db.update("insert into AOS_DR_ITEM (cGUID, cEntityGUID) values ('di1', 'gl_account')");
        db.update("insert into AOS_DR_RULE (cGUID, cItemGUID, cFormula, iEnable, iGlobal, iPrior) values ('r1', 'di1', ?, 1, 0, 1)", "cCode='9999'");
        db.update("insert into AOS_DR_RULE_USER (cRuleGUID, cUserGUID) values ('r1', '1')");

        DataMsgBus q = new DataMsgBus();
        q.send("currentAction", "query");
        q.send("periodValue", "currentPeriod");
        q.send("vouState", "-1");
        assertEquals(0, ((List) new VouCrudOnlyRService().queryVouList(q).get("list")).size());

        AbstractForm form = new AbstractForm("pz");
        DataMsgBus bus = new DataMsgBus();
        bus.send("userID", "1");
        bus.send("pzGUID", id);
        new QueryDataRightPlugin().doSubmitAction(form, bus);
        assertEquals("false", String.valueOf(((Map) form.getReturn()).get("hasRight")));
    }

    @Test
    public void aProjectRuleBesideAnAccountRuleHidesTheVouchersOfOtherProjects() {
        String north = VoucherRows.save(db);
        // Two vouchers are saved in the same period, so without rules the list would show both.
        String south = VoucherRows.save(db);
        // the platform's keys are numeric: the right check writes account keys into its SQL unquoted
        db.update("update GL_VoucherLine set cAcctGUID = replace(cAcctGUID, 'a', '9')");
        db.update("update GL_Account set cGUID = replace(cGUID, 'a', '9')");
        db.update("insert into CM_Project (cGUID, cCode, cName) values ('p1', 'P1', 'North'), ('p2', 'P2', 'South')");
        // Only row 1 of each voucher gets a project: p1 (North) on the first, p2 (South) on the
        // second.
        db.update("update GL_VoucherLine set cProjectGUID = 'p1' where iRows = 1 and cVouGUID = ?", north);
        db.update("update GL_VoucherLine set cProjectGUID = 'p2' where iRows = 1 and cVouGUID = ?", south);
        db.update("insert into AOS_DR_ITEM (cGUID, cEntityGUID) values ('di1', 'gl_account'), ('di2', 'cm_project')");
        // r1 on accounts allows both codes with priority 2, and r2 on projects allows P1 only with
        // priority 1, both for user 1. Only the first voucher's line carries an allowed project,
        // so the list is expected to hold that voucher alone.
        db.update("insert into AOS_DR_RULE (cGUID, cItemGUID, cFormula, iEnable, iGlobal, iPrior) values"
                + " ('r1', 'di1', ?, 1, 0, 2), ('r2', 'di2', ?, 1, 0, 1)", "cCode in ('1001','6001')", "cCode='P1'");
        db.update("insert into AOS_DR_RULE_USER (cRuleGUID, cUserGUID) values ('r1', '1'), ('r2', '1')");

        DataMsgBus q = new DataMsgBus();
        q.send("currentAction", "query");
        q.send("periodValue", "currentPeriod");
        q.send("vouState", "-1");
        List<Map> list = (List<Map>) new VouCrudOnlyRService().queryVouList(q).get("list");
        assertEquals(1, list.size());
        assertEquals(north, list.get(0).get("cGUID"));
    }
}
