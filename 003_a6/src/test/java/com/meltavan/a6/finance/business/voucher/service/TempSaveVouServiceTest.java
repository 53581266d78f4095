/*
 * Drives TempSaveVouService with voucher maps built from a business bill and checks where the
 * resulting rows land. setUp seeds the subsystem, bill type, transaction type and bill-relation
 * rows that the service reads. bill() builds a one-voucher list whose "autosave" entry decides
 * between GL_Voucher and the draft table GL_Voucher_Temp. Swapping the credit account for "nosuch"
 * drives the failing-check path. doService reports that failure in its returned map, while
 * saveVouToTempTable throws it as a CodeException.
 */
package com.meltavan.a6.finance.business.voucher.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.finance.business.voucher.model.TempVoucher;
import com.meltavan.a6.finance.business.voucher.model.TempVoucherLine;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.util.NoCaseMap;

/** Vouchers generated from business bills and saved at once. */
public class TempSaveVouServiceTest {

    private DbSvr db;

    @Before
    public void setUp() {
        // The first test expects cSysType AR and iTranType 0301 on the saved voucher, values held
        // only by these rows, chained from bill type bt1 through class sys1; the relation row's
        // key b7 matches the bill list built in bill().
        db = VoucherRows.open();
        db.update("insert into V_AOS_FAP_SYSTEM (cGUID, cCode, cName) values ('sys1', 'AR', 'Receivables')");
        db.update("insert into BILL_BILLS (cGUID, cBillName, cClass) values ('bt1', 'Sales invoice', 'sys1')");
        db.update("insert into GL_TranType (cGUID, cCode, cSubSysCode, cTranName) values ('t1', '0301', 'AR', 'Sales invoice生成凭证')");
        db.update("insert into V_VouRelation (cGUID, cTimeStamp) values ('b7', '1')");
    }

    @After
    public void tearDown() {
        // Cleared after each test so a user id set while one test runs does not carry into the
        // next.
        System.clearProperty("session.userId");
    }

    /**
     * Every line has amount 250, so one debit line and one credit line made here always balance.
     */
    private static NoCaseMap line(String acct, String dir) {
        NoCaseMap l = new NoCaseMap();
        l.put("cacctguid", acct);
        l.put("csummary", "bill 7");
        l.put("cdirection", dir);
        l.put("iamt", "250");
        return l;
    }

    /**
     * Only the credit account varies: "a6001" gives a voucher the check accepts, "nosuch" one it
     * rejects. The returned list is mutable, so tests can remove keys from it or append a second
     * bill.
     */
    private static List<NoCaseMap> bill(String credit) {
        NoCaseMap vou = new NoCaseMap();
        vou.put("autosave", "true");
        vou.put("cbilltype", "bt1");
        vou.put("cbilllist", new ArrayList<String>(Arrays.asList("b7")));
        vou.put("cvoutypeguid", "vt1");
        vou.put("dvoudate", "2026-12-17");
        List<NoCaseMap> lines = new ArrayList<NoCaseMap>();
        lines.add(line("a1001", "DEBIT"));
        lines.add(line(credit, "CREDIT"));
        vou.put("voulinelist", lines);
        List<NoCaseMap> l = new ArrayList<NoCaseMap>();
        l.add(vou);
        return l;
    }

    @Test
    public void billBecomesASavedVoucherLinkedToTheBill() {
        Map rtn = (Map) new TempSaveVouService().doService(bill("a6001"));
        // doService returns a map whose "guids" list holds the key of each voucher it created,
        // while "message" carries the refusals.
        String id = (String) ((List) rtn.get("guids")).get(0);

        Map vou = VoucherRows.row(db, "select cSysType, iTranType, iDebitTotal from GL_Voucher where cGUID=?", id);
        assertEquals("AR", vou.get("cSysType"));
        assertEquals("0301", vou.get("iTranType"));
        assertEquals(2, db.getListResult("select cGUID from GL_VoucherLine where cVouGUID=?", id).size());
        assertEquals(id, VoucherRows.row(db, "select cVouGUID from FAP_BILL_VOU_REL where cBillGUID='b7'").get("cVouGUID"));
    }

    @Test
    public void aBillWhoseVoucherFailsTheCheckIsReported() {
        Map rtn = (Map) new TempSaveVouService().doService(bill("nosuch"));
        // A refused voucher adds no key, so the list is empty while the message list holds the
        // check's account text.
        assertEquals(0, ((List) rtn.get("guids")).size());
        assertTrue(((List) rtn.get("message")).get(0).toString().endsWith("科目 不存在"));
    }

    @Test
    public void withoutAutosaveTheBillBecomesANumberedDraft() {
        List<NoCaseMap> bills = bill("a6001");
        // Without "autosave" the voucher goes to the draft tables with a code of its own, and
        // GL_Voucher stays empty.
        bills.get(0).remove("autosave");
        Map rtn = (Map) new TempSaveVouService().doService(bills);
        String id = (String) ((List) rtn.get("guids")).get(0);

        Map draft = VoucherRows.row(db, "select cCode, cBills, iStatus from GL_Voucher_Temp where cGUID=?", id);
        assertEquals("1", draft.get("cCode"));
        assertEquals("b7", draft.get("cBills"));
        assertEquals(2, db.getListResult("select cGUID from GL_VoucherLine_Temp where cVouGUID=?", id).size());
        assertEquals(0, db.getListResult("select cGUID from GL_Voucher").size());
    }

    @Test
    public void twoDraftsOfOnePeriodGetTheNextNumbers() {
        List<NoCaseMap> bills = bill("a6001");
        // Both bills carry the same voucher date and so share a period, which is why their draft
        // codes run 1 then 2.
        bills.addAll(bill("a6001"));
        for (NoCaseMap b : bills) {
            b.remove("autosave");
        }
        new TempSaveVouService().doService(bills);
        List<Map> drafts = db.getListResult("select cCode from GL_Voucher_Temp order by cCode");
        assertEquals("1", drafts.get(0).get("cCode"));
        assertEquals("2", drafts.get(1).get("cCode"));
    }

    private static TempVoucherLine tempLine(String acct, String debit, String credit) {
        TempVoucherLine l = new TempVoucherLine();
        l.setCacctguid(acct);
        l.setCsummary("bill 7");
        l.setCcurguid("rmb");
        l.setIdebitamt(debit);
        l.setIcreditamt(credit);
        return l;
    }

    @Test
    public void aVoucherSavedDirectlyThatFailsTheCheckIsReported() {
        TempVoucher vou = new TempVoucher();
        vou.setCvoutypeguid("vt1");
        vou.setDvoudate("2026-12-17");
        vou.setCsystype("GL");
        vou.setItrantype("0");
        vou.setVoucherLine(new ArrayList<TempVoucherLine>(Arrays.asList(tempLine("a1001", "250", null), tempLine("nosuch", null, "250"))));
        Map flag = new HashMap();
        flag.put("saveFlag", "0");
        try {
            new TempSaveVouService().saveVouToTempTable(Arrays.asList(vou), flag);
            // Reached only if the save returns normally; the failing check must instead throw a
            // CodeException whose message carries the account text.
            fail("the failed save gave no message");
        } catch (CodeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("科目 不存在"));
        }
    }
}
