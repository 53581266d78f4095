/*
 * Walks vouchers through saving, checking, auditing, posting, unposting and red reversal. It uses
 * VouSaveDirectService, VoucherValidateService, VouAuditService, VouPostService and
 * VouCrudExcludeRService against the database from VoucherRows.open(). Some tests start from
 * VoucherRows helpers that return the key of a saved, audited or posted voucher. Others insert
 * voucher, line and ledger rows directly so the line layout is exact. The acting user and login
 * date come from the session.userId and session.loginDate system properties, which tests set and
 * tearDown clears. Amounts are compared through amount() so the stored scale does not matter.
 */
package com.meltavan.a6.finance.business.voucher.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.meltavan.host.Launcher;
import com.meltavan.platform.db.DbSvr;

/** Save, check, audit (posting at once where set), post, unpost, red reversal. */
public class VoucherFlowTest {

    private DbSvr db;

    @Before
    public void setUp() {
        db = VoucherRows.open();
    }

    @After
    public void tearDown() {
        System.clearProperty("session.userId");
        System.clearProperty("session.loginDate");
    }

    /**
     * Drops trailing zeros so equal values with different scales compare equal: a stored 100.00
     * and the literal 100 both become 1E+2.
     */
    private static BigDecimal amount(Object v) {
        return new BigDecimal(v.toString()).stripTrailingZeros();
    }

    @Test
    public void saveWritesTheVoucherAndItsTwoLines() {
        // voucher("100") gives a map with a voucherLine list; the code and date are set explicitly
        // before the save.
        Map vou = VoucherRows.voucher("100");
        vou.put("cCode", "7");
        vou.put("dVouDate", "2026-12-17 10:00:00");
        // saveVoucher returns a map whose cVouGUID is the saved voucher's key.
        String id = (String) new VouSaveDirectService().saveVoucher(vou).get("cVouGUID");

        Map main = VoucherRows.row(db, "select cCode, iDebitTotal, cCreatorGUID from GL_Voucher where cGUID=?", id);
        assertEquals("7", main.get("cCode"));
        assertEquals(amount(100), amount(main.get("iDebitTotal")));
        // Ordered by iRows, so index 1 is the second line, the credit to a6001.
        List lines = db.getListResult("select cAcctGUID, iDebitAMT, iCreditAMT from GL_VoucherLine where cVouGUID=? order by iRows", id);
        assertEquals(2, lines.size());
        assertEquals("a6001", ((Map) lines.get(1)).get("cAcctGUID"));
        assertEquals(amount(100), amount(((Map) lines.get(1)).get("iCreditAMT")));
    }

    @Test
    public void modifyUpdatesTheVoucherAndItsLinesInPlace() {
        String id = VoucherRows.save(db);
        Map vou = VoucherRows.voucher("120");
        // DbAct "update" together with the existing cGUID makes the save rewrite that voucher
        // instead of inserting another.
        vou.put("DbAct", "update");
        vou.put("cGUID", id);
        vou.put("vouType", "vt1");
        vou.put("vouCode", "5");
        vou.put("cCreator", "1");
        vou.put("dVouDate", "2026-12-17 11:00:00");
        vou.put("iDebitTotal", "120");
        List<Map> lines = (List<Map>) vou.get("voucherLine");
        lines.get(0).put("iDebitAMT", "120");
        // Each line gets the key of the stored line with the same iRows; the counts below, still
        // one voucher and two lines, show the lines were updated in place rather than added.
        for (Map l : lines) {
            l.put("cGUID", VoucherRows.row(db, "select cGUID from GL_VoucherLine where cVouGUID=? and iRows=?", id, l.get("iRows")).get("cGUID"));
        }
        assertEquals(id, new VouSaveDirectService().saveVoucher(vou).get("cVouGUID"));

        assertEquals(1, db.getListResult("select cGUID from GL_Voucher").size());
        assertEquals("5", VoucherRows.row(db, "select cCode from GL_Voucher where cGUID=?", id).get("cCode"));
        assertEquals(amount(120), amount(VoucherRows.row(db, "select iCreditAMT from GL_VoucherLine where cVouGUID=? and iRows=2", id).get("iCreditAMT")));
        assertEquals(2, db.getListResult("select cGUID from GL_VoucherLine").size());
    }

    @Test
    public void modifyLinksTheCashFlowToTheLinesOwnKey() {
        String id = VoucherRows.save(db);
        Map vou = VoucherRows.voucher("100");
        vou.put("DbAct", "update");
        vou.put("cGUID", id);
        vou.put("dVouDate", "2026-12-17 11:00:00");
        for (Map l : (List<Map>) vou.get("voucherLine")) {
            l.put("cGUID", VoucherRows.row(db, "select cGUID from GL_VoucherLine where cVouGUID=? and iRows=?", id, l.get("iRows")).get("cGUID"));
        }
        Map item = new HashMap();
        item.put("cAcctGUID", "a1001");
        item.put("iCashFlowAMT", "100");
        Map cf = new HashMap();
        // rowIndex "0" is zero-based: it names the line with iRows 1, whose stored key must end up
        // in GL_VoucherLineCashflow.cVouLineGUID.
        cf.put("rowIndex", "0");
        cf.put("cflist", Collections.singletonList(item));
        vou.put("cashFlow", Collections.singletonList(cf));
        new VouSaveDirectService().saveVoucher(vou);

        assertEquals(VoucherRows.row(db, "select cGUID from GL_VoucherLine where cVouGUID=? and iRows=1", id).get("cGUID"),
                VoucherRows.row(db, "select cVouLineGUID from GL_VoucherLineCashflow where cVouGUID=?", id).get("cVouLineGUID"));
    }

    @Test
    public void checkRefusesAnUnbalancedVoucherAndNumbersABalancedOne() {
        // voucher("90") must fail the balance check, whose message is returned; a null return
        // means the voucher passed.
        assertEquals("借贷方金额合计数不等",
                new VoucherValidateService().checkVoucher(db, VoucherRows.voucher("90"), new HashMap()));

        Map vou = VoucherRows.voucher("100");
        assertNull(new VoucherValidateService().checkVoucher(db, vou, new HashMap()));
        assertTrue(vou.get("cCode").toString().matches("\\d+"));
        assertEquals("a6001", ((Map) ((List) vou.get("voucherLine")).get(0)).get("cOppAcctGUID"));
    }

    @Test
    public void checkHoldsAVoucherTypeToItsLimitAccounts() {
        // Both types use limit mode 1 with one limit account each: vt2 names a1001, the debit
        // account, and passes; vt3 names a6001, which this voucher only credits, and is refused.
        db.update("insert into GL_VoucherType (cGUID, cCode, cName, iStatus, iVoucherLimit, cAcctLimit, iNumber) values"
                + " ('vt2', 'C', 'Cash in', 1, 1, 'a1001', 2), ('vt3', 'S', 'Sales in', 1, 1, 'a6001', 3)");
        Map vou = VoucherRows.voucher("100");
        vou.put("cVouTypeGUID", "vt2");
        assertNull(new VoucherValidateService().checkVoucher(db, vou, new HashMap()));

        vou = VoucherRows.voucher("100");
        vou.put("cVouTypeGUID", "vt3");
        assertEquals("借方必有：此类凭证借方至少有一个限制科目有发生", new VoucherValidateService().checkVoucher(db, vou, new HashMap()));
    }

    @Test
    public void auditCheckTakesAVoucherKeepingItsTypesLimit() {
        // Limit mode 4 with a6001 must pass both the check and the audit pre-check for the same
        // voucher.
        db.update("insert into GL_VoucherType (cGUID, cCode, cName, iStatus, iVoucherLimit, cAcctLimit, iNumber) values"
                + " ('vt4', 'N', 'No sales debit', 1, 4, 'a6001', 2)");
        Map vou = VoucherRows.voucher("100");
        vou.put("cVouTypeGUID", "vt4");
        assertNull(new VoucherValidateService().checkVoucher(db, vou, new HashMap()));
        String id = (String) new VouSaveDirectService().saveVoucher(vou).get("cVouGUID");

        // The audit runs as user 2; the pre-check gets the stored timestamp alongside the key and
        // must report no messages and passFlag true.
        System.setProperty("session.userId", "2");
        Map p = new HashMap();
        p.put("cGUID", id);
        p.put("ctimestamp", VoucherRows.row(db, "select cTimeStamp from GL_Voucher where cGUID=?", id).get("cTimeStamp"));
        Map pre = new VouAuditService().auditVoucherPre(p);
        assertEquals("[]", String.valueOf(pre.get("msgs")));
        assertEquals(true, pre.get("passFlag"));
    }

    @Test
    public void sourceBillsWhoseFirstHasNoKeyAreReportedAsChanged() {
        db.update("insert into V_VouRelation (cGUID, cTimeStamp) values ('b2', 't2')");
        Map first = new HashMap();
        // The second entry joins the key and timestamp of the b2 relation row with an underscore
        // and matches it, so the empty first key alone must produce the message.
        first.put("billGUID", "");
        Map second = new HashMap();
        second.put("billGUID", "b2_t2");
        Map vou = VoucherRows.voucher("100");
        vou.put("billList", Arrays.asList(first, second));
        assertEquals("业务数据被删除或修改，请重新生成", new VoucherValidateService().checkVoucher(db, vou, new HashMap()));
    }

    @Test
    public void taxAccountLookupByHelpCodeOrNameFindsOnlyTaxAccounts() {
        // Every existing account gets help code vat and is marked non-tax, so a2221 is the only
        // tax account among all the accounts sharing that code.
        db.update("update GL_Account set cHelpCode='vat', iTaxAccount=0");
        db.update("insert into GL_Account (cGUID, cCode, cFullCode, cName, cFullName, cHelpCode, iBalanceDir, iLevel, iLeaf, iStatus, iTaxAccount)"
                + " values ('a2221', '2221', '2221', 'VAT', 'VAT', 'vat', -1, 1, 1, 1, 1)");
        Map p = new HashMap();
        p.put("kmCode", "vat");
        // With ftc "true", the lookup by help code returns a2221 under KM; a value that no tax
        // account carries returns the msg entry instead.
        p.put("ftc", "true");
        assertEquals("a2221", ((Map) new VoucherValidateService().getKmById(p).get("KM")).get("cGUID"));
        p.put("kmCode", "Cash");
        assertEquals("无此涉税科目", new VoucherValidateService().getKmById(p).get("msg"));
    }

    @Test
    public void theLauncherPicksTheSameCheckWhateverOrderTheMethodsComeIn() throws Exception {
        // Reaches Launcher's private static method(Method[], String, int) by reflection.
        Method pick = Launcher.class.getDeclaredMethod("method", Method[].class, String.class, int.class);
        pick.setAccessible(true);
        // Each case holds the class, the name or signature to resolve, the int argument, and the
        // parameter types the chosen method must have. A bare checkVoucher with 0 selects the
        // three-argument overload, and the signature form selects the two-Map one.
        Object[][] cases = { { VoucherValidateService.class, "checkVoucher", 0, Arrays.asList(DbSvr.class, Map.class, Map.class) },
                { VoucherValidateService.class, "checkVoucher(Map,Map)", 0, Arrays.asList(Map.class, Map.class) },
                { VouQueryService.class, "checkVoucher", 1, Arrays.asList(String.class) } };
        for (Object[] c : cases) {
            List<Method> methods = new ArrayList<Method>(Arrays.asList(((Class<?>) c[0]).getMethods()));
            // Runs each case twice, reversing the method array in the loop update between runs;
            // getMethods() gives no fixed order, so the choice must not depend on it.
            for (int i = 0; i < 2; i++, Collections.reverse(methods)) {
                Method m = (Method) pick.invoke(null, methods.toArray(new Method[0]), c[1], c[2]);
                assertEquals(c[1].toString(), c[3], Arrays.asList(m.getParameterTypes()));
            }
        }
    }

    @Test
    public void auditSetsTheAuditorAndUnauditClearsIt() {
        String id = VoucherRows.audited(db);
        assertEquals("2", VoucherRows.row(db, "select cAuditorGUID from GL_Voucher where cGUID=?", id).get("cAuditorGUID"));

        Map p = new HashMap();
        p.put("cGUID", id);
        p.put("ctimestamp", VoucherRows.row(db, "select cTimeStamp from GL_Voucher where cGUID=?", id).get("cTimeStamp"));
        // Unaudit needs the current timestamp with the key; afterwards cAuditorGUID is null.
        new VouAuditService().unAuditVoucher(p);
        assertNull(VoucherRows.row(db, "select cAuditorGUID from GL_Voucher where cGUID=?", id).get("cAuditorGUID"));
    }

    @Test
    public void auditPostsAtOnceWhenVouchersPostOnAudit() {
        // With GL_IsVoucherAutoPost set to y, auditing also posts: the poster is the auditor, and
        // a6001's credit in the period's ledger row is 100.
        db.update("update AOS_PREF_VALUE set cValue='y' where cCode='GL_IsVoucherAutoPost'");
        String id = VoucherRows.audited(db);
        assertEquals("2", VoucherRows.row(db, "select cPosterGUID from GL_Voucher where cGUID=?", id).get("cPosterGUID"));
        assertEquals(amount(100), amount(VoucherRows.row(db,
                "select iCreditAMT from GL_AccountBook where cAcctGUID='a6001' and iYear=2026 and iMonth=12").get("iCreditAMT")));

        // The second voucher is saved as user 1 and batch-audited as user 2 through cGUIDArr; it
        // posts into the same ledger row, so the credit grows from 100 to 200.
        System.setProperty("session.userId", "1");
        String second = VoucherRows.save(db);
        System.setProperty("session.userId", "2");
        Map p = new HashMap();
        p.put("cGUIDArr", java.util.Arrays.asList(second));
        new VouAuditService().batchAuditVoucher(p);
        assertEquals("2", VoucherRows.row(db, "select cPosterGUID from GL_Voucher where cGUID=?", second).get("cPosterGUID"));
        assertEquals(amount(200), amount(VoucherRows.row(db,
                "select iCreditAMT from GL_AccountBook where cAcctGUID='a6001' and iYear=2026 and iMonth=12").get("iCreditAMT")));
    }

    @Test
    public void postWritesTheLedgerOfBothAccountsAndUnpostTakesItBack() {
        String id = VoucherRows.posted(db);
        assertEquals("2", VoucherRows.row(db, "select cPosterGUID from GL_Voucher where cGUID=?", id).get("cPosterGUID"));
        // The posted voucher debits a1001 and credits a6001 by 100 each, as the two ledger rows
        // show.
        Map cash = VoucherRows.row(db, "select iDebitAMT, iCreditAMT from GL_AccountBook where cAcctGUID='a1001' and iYear=2026 and iMonth=12");
        Map sales = VoucherRows.row(db, "select iDebitAMT, iCreditAMT from GL_AccountBook where cAcctGUID='a6001' and iYear=2026 and iMonth=12");
        assertEquals(amount(100), amount(cash.get("iDebitAMT")));
        assertEquals(amount(100), amount(sales.get("iCreditAMT")));

        Map p = new HashMap();
        p.put("cGUID", id);
        p.put("ctimestamp", VoucherRows.row(db, "select cTimeStamp from GL_Voucher where cGUID=?", id).get("cTimeStamp"));
        // Unposting clears the poster and takes the 100 back out, leaving a1001's debit at 0.
        new VouPostService().unPostVoucher(p);
        assertNull(VoucherRows.row(db, "select cPosterGUID from GL_Voucher where cGUID=?", id).get("cPosterGUID"));
        assertEquals(amount(0), amount(VoucherRows.row(db,
                "select iDebitAMT from GL_AccountBook where cAcctGUID='a1001'").get("iDebitAMT")));
    }

    @Test
    public void postAndUnpostTouchOnlyTheLedgerRowOfTheLineUnit() {
        // a1403 tracks quantity; its two ledger rows share account, period and currency and differ
        // only in unit, kg for bk and t for bt.
        db.update("insert into GL_Account (cGUID, cCode, cFullCode, cName, cFullName, iBalanceDir, iLevel, iLeaf, iStatus, iBank, iCash,"
                + " iContact, iCashFlow, iQuantity) values ('a1403', '1403', '1403', 'Materials', 'Materials', 1, 1, 1, 1, 0, 0, 0, 0, 1)");
        db.update("insert into GL_AccountBook (cGUID, iYear, iMonth, cAcctGUID, cCurGUID, cUomGUID, iDebitAMT, iCreditAMT, iYearDebitAMT,"
                + " iYearCreditAMT, iDebitAMT_F, iCreditAMT_F, iYearDebitAMT_F, iYearCreditAMT_F, iDebitQTY, iCreditQTY, iYearDebitQTY,"
                + " iYearCreditQTY) values ('bk', 2026, 12, 'a1403', 'rmb', 'kg', 50, 0, 50, 0, 50, 0, 50, 0, 5, 0, 5, 0),"
                + " ('bt', 2026, 12, 'a1403', 'rmb', 't', 900, 0, 900, 0, 900, 0, 900, 0, 1, 0, 1, 0)");
        db.update("insert into GL_Voucher (cGUID, cVouTypeGUID, cCode, dVouDate, iYear, iMonth, iDebitTotal, iCreditTotal, cSysType, iTranType,"
                + " cCreatorGUID, iStatus, iReverse) values ('v1', 'vt1', '1', '2026-12-17', 2026, 12, 100, 100, 'GL', '0', '1', 1, 0)");
        // Line l1 debits 100 and 10 units in kg, so posting must reach only bk: 50 + 100 = 150,
        // while bt keeps 900 and quantity 1; unposting returns bk to 50.
        db.update("insert into GL_VoucherLine (cGUID, cVouGUID, iRows, cAcctGUID, cSummary, cCurGUID, cUOMGUID, iDebitAMT, iCreditAMT,"
                + " iDebitAMT_F, iCreditAMT_F, iDebitQTY, iCreditQTY, iStatus) values ('l1', 'v1', 1, 'a1403', 'steel', 'rmb', 'kg', 100, 0,"
                + " 100, 0, 10, 0, 1), ('l2', 'v1', 2, 'a6001', 'steel', 'rmb', null, 0, 100, 0, 100, 0, 0, 1)");
        System.setProperty("session.userId", "2");
        Map p = new HashMap();
        p.put("cGUID", "v1");
        new VouPostService().postVoucher(p);
        String book = "select iDebitAMT, iDebitQTY from GL_AccountBook where cGUID=?";
        assertEquals(amount(150), amount(VoucherRows.row(db, book, "bk").get("iDebitAMT")));
        assertEquals(amount(900), amount(VoucherRows.row(db, book, "bt").get("iDebitAMT")));
        assertEquals(amount(1), amount(VoucherRows.row(db, book, "bt").get("iDebitQTY")));

        // Unposting, unlike posting here, is passed the stored timestamp.
        p.put("ctimestamp", VoucherRows.row(db, "select cTimeStamp from GL_Voucher where cGUID='v1'").get("cTimeStamp"));
        new VouPostService().unPostVoucher(p);
        assertEquals(amount(50), amount(VoucherRows.row(db, book, "bk").get("iDebitAMT")));
        assertEquals(amount(900), amount(VoucherRows.row(db, book, "bt").get("iDebitAMT")));
    }

    @Test
    public void postWritesOffOnlyTheChequesOfBankLines() {
        // Cheque control is on, and a1002 is a bank account (iBank 1); line l1 debits a1002 with
        // settle number C1, and line l2 credits a1001 with C2.
        db.update("update AOS_PREF_VALUE set cValue='y' where cCode='GL_ChaqueControl'");
        db.update("insert into GL_Account (cGUID, cCode, cFullCode, cName, cFullName, iBalanceDir, iLevel, iLeaf, iStatus, iBank, iCash,"
                + " iContact, iCashFlow, iQuantity) values ('a1002', '1002', '1002', 'Bank', 'Bank', 1, 1, 1, 1, 1, 0, 0, 0, 0)");
        db.update("insert into CA_ChequeMgt (cGUID, cChequeNo, cAccountGUID, iAmount, iWriteOffAmount, iChequeStatus) values"
                + " ('q1', 'C1', 'a1002', 500, 0, 0), ('q2', 'C2', 'a1001', 300, 0, 0)");
        db.update("insert into GL_Voucher (cGUID, cVouTypeGUID, cCode, dVouDate, iYear, iMonth, iDebitTotal, iCreditTotal, cSysType, iTranType,"
                + " cCreatorGUID, iStatus, iReverse) values ('v1', 'vt1', '1', '2026-12-17', 2026, 12, 100, 100, 'GL', '0', '1', 1, 0)");
        db.update("insert into GL_VoucherLine (cGUID, cVouGUID, iRows, cAcctGUID, cSummary, cCurGUID, iDebitAMT, iCreditAMT, iDebitAMT_F,"
                + " iCreditAMT_F, cSettleNo, iStatus) values ('l1', 'v1', 1, 'a1002', 'deposit', 'rmb', 100, 0, 100, 0, 'C1', 1),"
                + " ('l2', 'v1', 2, 'a1001', 'deposit', 'rmb', 0, 100, 0, 100, 'C2', 1)");
        System.setProperty("session.userId", "2");
        Map p = new HashMap();
        p.put("cGUID", "v1");
        new VouPostService().postVoucher(p);

        // Only the bank line's cheque is written off, by the line's 100 out of its 500; q2 keeps
        // write-off 0 and status 0.
        assertEquals(amount(100), amount(VoucherRows.row(db, "select iWriteOffAmount from CA_ChequeMgt where cGUID='q1'").get("iWriteOffAmount")));
        Map other = VoucherRows.row(db, "select iWriteOffAmount, iChequeStatus from CA_ChequeMgt where cGUID='q2'");
        assertEquals(amount(0), amount(other.get("iWriteOffAmount")));
        assertEquals(0, ((Number) other.get("iChequeStatus")).intValue());
    }

    @Test
    public void postAndUnpostKeepTheAssistBookOfEachCurrencyApart() {
        db.update("insert into GL_Currency (cGUID, cCode, cName, iNative, iPrecision) values ('usd', 'USD', 'Dollar', 0, 2)");
        db.update("insert into GL_Account (cGUID, cCode, cFullCode, cName, cFullName, iBalanceDir, iLevel, iLeaf, iStatus, iBank, iCash,"
                + " iContact, iCashFlow, iQuantity) values ('a1122', '1122', '1122', 'Receivables', 'Receivables', 1, 1, 1, 1, 0, 0, 0, 0, 0)");
        db.update("insert into GL_AcctItemType (cGUID, cCode, cName, cSQLTableName, cIDFieldName, iStatus) values ('it1', '01', 'Customer', 'CM_Customer', 'cCustGUID', 1)");
        db.update("insert into GL_AccountLine (cGUID, cAcctGUID, cAcctItemTypeGUID, iStatus) values ('al1', 'a1122', 'it1', 1)");
        db.update("insert into CM_Customer (cGUID, cCode, cName, iStatus) values ('c1', '01', 'Buyer', 1)");
        db.update("insert into GL_Voucher (cGUID, cVouTypeGUID, cCode, dVouDate, iYear, iMonth, iDebitTotal, iCreditTotal, cSysType, iTranType,"
                + " cCreatorGUID, iStatus, iReverse) values ('v1', 'vt1', '1', '2026-12-17', 2026, 12, 170, 170, 'GL', '0', '1', 1, 0)");
        // Two customer-c1 debits on a1122 in different currencies: rmb 100 at rate 1, and usd 10
        // at rate 7, booked as 70 in native money.
        db.update("insert into GL_VoucherLine (cGUID, cVouGUID, iRows, cAcctGUID, cSummary, cCurGUID, iCurRate, iDebitAMT, iCreditAMT, iDebitAMT_F,"
                + " iCreditAMT_F, cCustGUID, iStatus) values ('l1', 'v1', 1, 'a1122', 'sale', 'rmb', 1, 100, 0, 100, 0, 'c1', 1),"
                + " ('l2', 'v1', 2, 'a1122', 'sale', 'usd', 7, 70, 0, 10, 0, 'c1', 1), ('l3', 'v1', 3, 'a6001', 'sale', 'rmb', 1, 0, 170, 0, 170, null, 1)");
        System.setProperty("session.userId", "2");
        Map p = new HashMap();
        p.put("cGUID", "v1");
        new VouPostService().postVoucher(p);
        String book = "select iDebitAMT, iDebitAMT_F from GL_AssistBook where cCustGUID='c1' and cCurGUID=?";
        // Posting yields a separate assist row per currency for c1: an rmb debit of 100, and a usd
        // debit of 70 with a foreign debit of 10; unposting brings both native debits back to 0.
        assertEquals(amount(100), amount(VoucherRows.row(db, book, "rmb").get("iDebitAMT")));
        assertEquals(amount(70), amount(VoucherRows.row(db, book, "usd").get("iDebitAMT")));
        assertEquals(amount(10), amount(VoucherRows.row(db, book, "usd").get("iDebitAMT_F")));

        p.put("ctimestamp", VoucherRows.row(db, "select cTimeStamp from GL_Voucher where cGUID='v1'").get("cTimeStamp"));
        new VouPostService().unPostVoucher(p);
        assertEquals(amount(0), amount(VoucherRows.row(db, book, "rmb").get("iDebitAMT")));
        assertEquals(amount(0), amount(VoucherRows.row(db, book, "usd").get("iDebitAMT")));
    }

    @Test
    public void batchUnpostTakesEachVoucherOutOfItsOwnPeriod() {
        // v11 sits in month 11 and v12 in month 12, both already posted; the ledger rows b1 and b2
        // hold exactly their a1001 debits, 100 and 40.
        db.update("insert into GL_Voucher (cGUID, cVouTypeGUID, cCode, dVouDate, iYear, iMonth, iDebitTotal, iCreditTotal, cSysType, iTranType,"
                + " cCreatorGUID, cPosterGUID, dPostDate, iStatus, iReverse) values ('v11', 'vt1', '1', '2026-11-20', 2026, 11, 100, 100, 'GL', '0', '1', '2',"
                + " '2026-11-20', 1, 0), ('v12', 'vt1', '1', '2026-12-17', 2026, 12, 40, 40, 'GL', '0', '1', '2', '2026-12-17', 1, 0)");
        db.update("insert into GL_VoucherLine (cGUID, cVouGUID, iRows, cAcctGUID, cSummary, cCurGUID, iDebitAMT, iCreditAMT, iStatus) values"
                + " ('l1', 'v11', 1, 'a1001', 'paid', 'rmb', 100, 0, 1), ('l2', 'v11', 2, 'a6001', 'paid', 'rmb', 0, 100, 1),"
                + " ('l3', 'v12', 1, 'a1001', 'paid', 'rmb', 40, 0, 1), ('l4', 'v12', 2, 'a6001', 'paid', 'rmb', 0, 40, 1)");
        db.update("insert into GL_AccountBook (cGUID, iYear, iMonth, cAcctGUID, cCurGUID, iDebitAMT, iCreditAMT) values"
                + " ('b1', 2026, 11, 'a1001', 'rmb', 100, 0), ('b2', 2026, 12, 'a1001', 'rmb', 40, 0)");
        System.setProperty("session.userId", "2");
        Map p = new HashMap();
        p.put("cGUIDArr", Arrays.asList("v11", "v12"));
        // Batch unposting takes the voucher keys as a list under cGUIDArr.
        new VouPostService().batchUnPostVoucher(p);

        String book = "select iDebitAMT from GL_AccountBook where cAcctGUID='a1001' and iMonth=?";
        // Both rows return to 0 only if each voucher leaves its own month: had v12's 40 come out
        // of month 11, b1 would read 60 and b2 40.
        assertEquals(amount(0), amount(VoucherRows.row(db, book, 11).get("iDebitAMT")));
        assertEquals(amount(0), amount(VoucherRows.row(db, book, 12).get("iDebitAMT")));
    }

    @Test
    public void redVoucherReversesAPostedVoucher() {
        String id = VoucherRows.posted(db);
        // redVoucher returns the key of the new reversing voucher.
        String red = new VouCrudExcludeRService().redVoucher(db, "1", id);

        Map redMain = VoucherRows.row(db, "select cOrignalVouGUID, iDebitTotal, cCode from GL_Voucher where cGUID=?", red);
        assertEquals(id, redMain.get("cOrignalVouGUID"));
        // The reversal mirrors the original with negated amounts, so 100 becomes -100 on both the
        // total and the a1001 line, and it takes a code of its own.
        assertEquals(amount(-100), amount(redMain.get("iDebitTotal")));
        assertTrue(!redMain.get("cCode").equals(VoucherRows.row(db, "select cCode from GL_Voucher where cGUID=?", id).get("cCode")));
        assertEquals(amount(-100), amount(VoucherRows.row(db,
                "select iDebitAMT from GL_VoucherLine where cVouGUID=? and cAcctGUID='a1001'", red).get("iDebitAMT")));
        // The original is marked iReverse 1, and checkRedVoucher then returns a non-empty message
        // for it.
        assertEquals(1, ((Number) VoucherRows.row(db, "select iReverse from GL_Voucher where cGUID=?", id).get("iReverse")).intValue());
        assertTrue(new VouRedService().checkRedVoucher(id, db).length() > 0);
    }

    @Test
    public void redVoucherIsDatedTheLoginDate() {
        String id = VoucherRows.posted(db);
        // Adds a leaf period for month 11 and sets a login date on its last day; the red voucher
        // takes that date and month even though the original was posted into month 12.
        db.update("insert into GL_Period (iYear, iMonth, dBeginDate, dEndDate, iLeaf) values (2026, 11, '2026-11-01', '2026-11-30', 1)");
        System.setProperty("session.loginDate", "2026-11-30");
        String red = new VouCrudExcludeRService().redVoucher(db, "1", id);

        Map redMain = VoucherRows.row(db, "select dVouDate, iMonth from GL_Voucher where cGUID=?", red);
        assertTrue(redMain.get("dVouDate").toString().startsWith("2026-11-30"));
        assertEquals(11, ((Number) redMain.get("iMonth")).intValue());
    }

    @Test
    public void auditWithAutoCheckWritesOffTheContactLines() {
        // Time checking is switched on, and a1122 is a contact account (iContact 1) carrying a
        // customer item.
        db.update("update AOS_PREF_VALUE set cValue='y' where cCode='GL_IsTimeCheck'");
        db.update("insert into GL_Account (cGUID, cCode, cFullCode, cName, cFullName, iBalanceDir, iLevel, iLeaf, iStatus, iBank, iCash,"
                + " iContact, iCashFlow, iQuantity) values ('a1122', '1122', '1122', 'Receivables', 'Receivables', 1, 1, 1, 1, 0, 0, 1, 0, 0)");
        db.update("insert into GL_AcctItemType (cGUID, cCode, cName, cSQLTableName, cIDFieldName, iStatus) values ('it1', '01', 'Customer', 'CM_Customer', 'cCustGUID', 1)");
        db.update("insert into GL_AccountLine (cGUID, cAcctGUID, cAcctItemTypeGUID, iStatus) values ('al1', 'a1122', 'it1', 1)");
        db.update("insert into CM_Customer (cGUID, cCode, cName, iStatus) values ('c1', '01', 'Buyer', 1), ('c2', '02', 'Other', 1)");
        db.update("insert into GL_Voucher (cGUID, cVouTypeGUID, cCode, dVouDate, iYear, iMonth, iDebitTotal, iCreditTotal, cSysType, iTranType,"
                + " cCreatorGUID, iStatus, iReverse) values ('v1', 'vt1', '1', '2026-12-01', 2026, 12, 100, 100, 'GL', '0', '1', 1, 0),"
                + " ('v2', 'vt1', '2', '2026-12-10', 2026, 12, 100, 100, 'GL', '0', '1', 1, 0)");
        // v1 holds customer debits of 60 for c1 (l1) and 40 for c2 (l0); v2, dated later, credits
        // c1 by 100 (l4).
        db.update("insert into GL_VoucherLine (cGUID, cVouGUID, iRows, cAcctGUID, cSummary, cCurGUID, iDebitAMT, iCreditAMT, cCustGUID, iStatus) values"
                + " ('l1', 'v1', 1, 'a1122', 'sale', 'rmb', 60, 0, 'c1', 1), ('l0', 'v1', 2, 'a1122', 'sale', 'rmb', 40, 0, 'c2', 1),"
                + " ('l2', 'v1', 3, 'a6001', 'sale', 'rmb', 0, 100, null, 1),"
                + " ('l3', 'v2', 1, 'a1001', 'paid', 'rmb', 100, 0, null, 1), ('l4', 'v2', 2, 'a1122', 'paid', 'rmb', 0, 100, 'c1', 1)");
        System.setProperty("session.userId", "2");
        Map p = new HashMap();
        p.put("cGUID", "v2");
        p.put("auditPass", "1");
        // Auditing v2 with auditPass "1" matches l4 only against c1's earlier debit: 60 is all c1
        // has open, so l1 and l4 both get iCheckAMT 60, and c2's l0 stays null.
        new VouAuditService().auditVoucher(p);

        assertEquals(amount(60), amount(VoucherRows.row(db, "select iCheckAMT from GL_VoucherLine where cGUID='l1'").get("iCheckAMT")));
        assertEquals(amount(60), amount(VoucherRows.row(db, "select iCheckAMT from GL_VoucherLine where cGUID='l4'").get("iCheckAMT")));
        assertNull(VoucherRows.row(db, "select iCheckAMT from GL_VoucherLine where cGUID='l0'").get("iCheckAMT"));
    }
}
