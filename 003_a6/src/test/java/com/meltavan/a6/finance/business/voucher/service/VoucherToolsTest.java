/*
 * Exercises the voucher utility services on the VoucherRows fixture plus rows each test inserts.
 * It covers renumbering by date and by code, the binding register, attachment counting and
 * upgrading on files under a temporary web root, balance pop-ups, templates, the print range,
 * drill-down to bills, display-name updates, cashier sign, unposted amounts, print gathering and
 * tax templates. setUp opens the database, file() points web.realPath at the TemporaryFolder root,
 * and tearDown clears both system properties. vouchers() lays down three vouchers numbered 1, 3
 * and 6 with a sequence value of 6, which the renumbering and binding tests start from. Most
 * assertions read the tables back directly to see what a service wrote.
 */
package com.meltavan.a6.finance.business.voucher.service;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.meltavan.platform.db.DbSvr;

/** Renumbering, binding register, attachments, balances, templates, print, drill-down. */
public class VoucherToolsTest {

    /**
     * Fresh folder for each test, removed by JUnit afterwards, used as the web root for attachment
     * files.
     */
    @Rule
    public TemporaryFolder web = new TemporaryFolder();

    private DbSvr db;

    @Before
    public void setUp() {
        db = VoucherRows.open();
    }

    @After
    public void tearDown() {
        System.clearProperty("session.userId");
        System.clearProperty("web.realPath");
    }

    /** A file under the web root; the code's backslashes are part of the folder's name here. */
    private void file(String folder, String name) throws Exception {
        // The property is set before writing so the service resolves folders under the temporary
        // root. Each file's text is its own name, so no file is empty.
        System.setProperty("web.realPath", web.getRoot().getPath());
        File dir = new File(web.getRoot(), folder);
        dir.mkdirs();
        FileWriter w = new FileWriter(new File(dir, name));
        w.write(name);
        w.close();
    }

    /**
     * Builds a HashMap from alternating keys and values. An odd number of arguments throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static Map map(Object... kv) {
        Map m = new HashMap();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    private void vouchers() {
        // Codes run 1, 3, 6 while dates run backwards (v1 on the 3rd, v3 on the 2nd, v6 on the
        // 1st), so ordering by date and ordering by code give opposite results.
        db.update("insert into GL_Voucher (cGUID, cVouTypeGUID, cCode, dVouDate, iYear, iMonth, iStatus, iAffix, iDebitTotal, iCreditTotal, cCreatorGUID) values"
                + " ('v1', 'vt1', '1', '2026-12-03', 2026, 12, 1, 1, 10, 10, '1'), ('v3', 'vt1', '3', '2026-12-02', 2026, 12, 1, 1, 30, 30, '1'),"
                + " ('v6', 'vt1', '6', '2026-12-01', 2026, 12, 1, 1, 60, 60, '1')");
        // The sequence key for vt1 in 202612 starts at 6, the highest code in use.
        db.update("insert into PT_SequenceKeyTable (cName, currValue) values ('pzcode_vt1_202612', 6)");
    }

    @Test
    public void tidyRenumbersTheVouchersOfThePeriodByDate() throws Exception {
        vouchers();
        // With the fixture's tidy rule "1", renumbering by date returns an empty map and numbers
        // the oldest voucher first: v6 becomes 1, v3 2 and v1 3. The sequence then drops to 3, the
        // count of vouchers.
        assertEquals(new HashMap(), new VouTidyService().tidyPzCode(map("iYear", "2026", "iMonth", "12", "pzlx", "vt1")));

        assertEquals("[{cGUID=v6}, {cGUID=v3}, {cGUID=v1}]", db.getListResult("select cGUID from GL_Voucher order by cCode").toString());
        assertEquals(3, db.getNumberResult("select currValue from PT_SequenceKeyTable where cName='pzcode_vt1_202612'").intValue());
    }

    @Test
    public void tidyByCodeClosesTheGapsAndThenFindsNoneLeft() throws Exception {
        vouchers();
        // With the rule set to 'code', the existing order is kept and only the gaps close, so 1,
        // 3, 6 become 1, 2, 3 in the same order.
        db.update("update AOS_PREF_VALUE set cValue='code' where cCode='GL_VouCodeTidyRule'");
        Map p = map("iYear", "2026", "iMonth", "12", "pzlx", "vt1");
        new VouTidyService().tidyPzCode(p);
        assertEquals("[{cGUID=v1}, {cGUID=v3}, {cGUID=v6}]", db.getListResult("select cGUID from GL_Voucher order by cCode").toString());

        // A second run finds no gaps left and returns a message in place of renumbering.
        assertEquals("所选的凭证字在该期间内不存在凭证断号！", new VouTidyService().tidyPzCode(p).get("msg"));
    }

    /** Binds the vouchers numbered from..to as the register's form does: its figures, then save. */
    private Map binding(String from, String to) {
        // getPzzs supplies the figures for the range, which are merged into b. The range is then
        // put back so the merged figures cannot replace the requested bounds before save.
        Map b = map("cVoutypeGUID", "vt1", "iYear", "2026", "iMonth", "12", "cCodeFrom", from, "cCodeTo", to, "ddate", "2026-12-17");
        b.putAll(new VouBookinService().getPzzs(b));
        b.put("cCodeFrom", from);
        b.put("cCodeTo", to);
        new VouBookinService().save(b);
        return b;
    }

    @Test
    public void bindingRegistersARangeAndSuggestsTheNextFromTheCodeAfterIt() {
        vouchers();
        binding("1", "3");

        // After binding 1..3 (vouchers 1 and 3), the suggestion is expected to show a current
        // count of 2 and a next range of 6..6, the only code after it, with a begin date of
        // 2026-12-01.
        Map next = new VouBookinService().getZdxx(map("cVoutypeGUID", "vt1", "iYear", "2026", "iMonth", "12"));
        assertEquals(2, next.get("iCurrentCount"));
        assertEquals(6, next.get("cCodeFrom"));
        assertEquals(6, next.get("cCodeTo"));
        assertEquals("2026-12-01", next.get("dBeginDate"));
        assertEquals(1, new VouBookinService().queryVouBookinList().size());
    }

    @Test
    public void onlyTheLastBindingOfAPeriodMayBeDeleted() {
        vouchers();
        // Two bindings share the period and type, 1..1 then 3..3. Deleting the earlier one is
        // refused with a message, and both stay in the register.
        Map first = binding("1", "1");
        binding("3", "3");

        assertEquals("同一期间，同一凭证类型，只能从最后一张删起！", new VouBookinService().deleteBookin(first).get("msg"));
        assertEquals(2, new VouBookinService().queryVouBookinList().size());
    }

    @Test
    public void attachmentsAreCountedInTheVouchersFolderAndTheCountIsStored() throws Exception {
        vouchers();
        // Two files in v1's folder give a real count of 2, which updateVouAffixNum stores and
        // returns. v3 has no folder and counts 0.
        file("gl\\pz\\affixUploaded\\\\v1", "scan1.pdf");
        file("gl\\pz\\affixUploaded\\\\v1", "scan2.jpg");
        VouAffixService affix = new VouAffixService();

        Long n = affix.getVouAffixRealNum(map("cVouGUID", "v1")).get("affixRealNum");
        assertEquals(2L, n.longValue());
        assertEquals(2L, affix.updateVouAffixNum(map("cVouGUID", "v1", "affixNum", n)).get("affixNum"));
        assertEquals(0L, affix.getVouAffixRealNum(map("cVouGUID", "v3")).get("affixRealNum").longValue());
    }

    @Test
    public void upgradeCopiesOldAttachmentsIntoTheStoreOnce() throws Exception {
        // The slash makes v1 a subfolder of the folder named "gl\pz\affixUploaded\". Running the
        // upgrade twice is expected to leave one AOS_FILE_FILES record. The file is expected under
        // its generated cFileName in that folder, with one GL_VoucherAffix row keyed 'upgraded'.
        file("gl\\pz\\affixUploaded\\/v1", "old.pdf");
        VouAffixService affix = new VouAffixService();
        affix.upgradeHistoryAffix();
        affix.upgradeHistoryAffix();

        Map f = db.getOneRecorder("select cFileName, cFileType, cFileRealName from AOS_FILE_FILES where cGroupGuid='v1'");
        assertEquals("old.pdf", f.get("cFileRealName"));
        assertEquals("pdf", f.get("cFileType"));
        assertEquals(true, new File(web.getRoot(), "gl\\pz\\affixUploaded\\" + f.get("cFileName")).isFile());
        assertEquals(1L, affix.getVouAffixNumFromPT(map("cVouGUID", "v1")).get("affixRealNum").longValue());
        assertEquals(1, db.getListResult("select cGUID from GL_VoucherAffix where cVouGUID='upgraded'").size());
    }

    @Test
    public void balancePopUpAddsTheUnpostedVouchersToTheBook() {
        // The quantity decimal length is not among the fixture's PREFS, so it is added here for
        // the balance path.
        db.update("insert into AOS_PREF_VALUE (cCode, cValue) values ('GL_Param_QtyDecLen', '2')");
        // Book row for a1001 in 2026/12: opening 500, period debit 100, period credit 40, with
        // every foreign and quantity column at 0.
        db.update("insert into GL_AccountBook (cGUID, iYear, iMonth, cAcctGUID, cCurGUID, iInitAMT, iDebitAMT, iCreditAMT,"
                + " iYearDebitAMT, iYearCreditAMT, iInitAMT_F, iDebitAMT_F, iCreditAMT_F, iYearDebitAMT_F, iYearCreditAMT_F,"
                + " iInitQTY, iDebitQTY, iCreditQTY, iYearDebitQTY, iYearCreditQTY)"
                + " values ('b1', 2026, 12, 'a1001', 'rmb', 500, 100, 40, 900, 400, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)");
        VoucherRows.save(db);

        // Including unposted vouchers adds the saved voucher's debit of 100 to a1001. The debit
        // becomes 100 + 100 = 200 and the balance 500 + 200 - 40 = 660 on the debit side, and the
        // xml shows the closing row as 660.00.
        Map ye = new VouBalanceService().getKmYe(map("cGUID", "a1001", "dVouDate", "2026-12-17", "bhwjzpz", "true", "pzGUID", ""));
        assertEquals("借", ye.get("balDir"));
        assertEquals(0, new java.math.BigDecimal("660").compareTo((java.math.BigDecimal) ye.get("balance")));
        assertEquals(0, new java.math.BigDecimal("200").compareTo((java.math.BigDecimal) ye.get("iDebitAMT")));
        assertEquals(true, ((String) ye.get("xml")).contains("<cell>期末余额</cell><cell><![CDATA[借]]></cell><cell>660.00</cell>"));
    }

    @Test
    public void assistBalancesOfAForeignCurrencyAccountKeepTheirForeignAmounts() {
        // usd is a non-native currency and a1122 is kept in usd. The assist row has a foreign
        // opening of 100, debit 20 and credit 10, so the foreign balance is 100 + 20 - 10 = 110.
        // The result is keyed "a" plus the account key, "aa1122".
        db.update("insert into GL_Currency (cGUID, cCode, cName, iNative, iPrecision) values ('usd', 'USD', 'Dollar', 0, 2)");
        db.update("insert into GL_Account (cGUID, cCode, cName, iBalanceDir, iLeaf, iStatus, cCurGUID) values ('a1122', '1122', 'Receivables', 1, 1, 1, 'usd')");
        db.update("insert into GL_AssistBook (cGUID, iYear, iMonth, cAcctGUID, cCurGUID, cCustGUID, iInitAMT, iDebitAMT, iCreditAMT, iInitAMT_F,"
                + " iDebitAMT_F, iCreditAMT_F) values ('ab1', 2026, 12, 'a1122', 'usd', 'c1', 700, 140, 70, 100, 20, 10)");

        Map row = (Map) ((java.util.List) new VouAcctService().getAllAcctAssistBalanceM("2026", "12").get("aa1122")).get(0);
        assertEquals(0, new java.math.BigDecimal("20").compareTo(new java.math.BigDecimal(row.get("iDebitAMT_NF").toString())));
        assertEquals(0, new java.math.BigDecimal("110").compareTo(new java.math.BigDecimal(row.get("balance_NF").toString())));
    }

    @Test
    public void aVoucherSavedAsTemplateOpensAsANewVoucherUntilTheTemplateIsDeleted() {
        Map vou = VoucherRows.voucher("100");
        // saveTpl stores the map as a template named Sales, and tpl_choice marks every listed
        // field as kept. The saved key is then used to open the template.
        vou.put("saveWhat", "saveTpl");
        vou.put("tpl_name", "Sales");
        vou.put("dVouDate", "2026-12-17 00:00:00");
        vou.put("vouType", "vt1");
        vou.put("iAffix", "1");
        Map choice = new HashMap();
        for (String k : new String[] { "summary", "acctitem", "currate", "bwbje", "wbje", "voutype", "affix", "jsh", "qty", "jsfs" }) {
            choice.put(k, "true");
        }
        vou.put("tpl_choice", choice);
        String tpl = (String) new VouSaveDirectService().saveVoucher(vou).get("cVouGUID");
        assertEquals(true, new VouTplService().checkTplName(map("name", "Sales")).get("flag"));

        // Opening the template for a date gives a new voucher map with type vt1 and a credit line
        // on 6001 for 100.
        Map opened = new ImportVouService().importTpl(map("cGUID", tpl, "dVouDate", "2026-12-17"));
        assertEquals("vt1", opened.get("cVouTypeGUID"));
        java.util.List<Map> lines = (java.util.List<Map>) opened.get("voucherLine");
        assertEquals("6001", lines.get(1).get("cAcctCode"));
        assertEquals(0, new java.math.BigDecimal("100").compareTo((java.math.BigDecimal) lines.get(1).get("iCreditAMT")));

        // After deleteTpl, opening the same key returns a message, and no template lines are left.
        new VouTplService().deleteTpl(map("cGUID", tpl));
        assertEquals("无此凭证模板", new ImportVouService().importTpl(map("cGUID", tpl, "dVouDate", "2026-12-17")).get("msg"));
        assertEquals(0, db.getListResult("select cGUID from GL_VoucherTplLine").size());
    }

    @Test
    public void printListTakesTheValidVouchersOfTheRangeAndCreator() {
        // Five vouchers in range 1..5: v2 has status 2, v3 was created by user 2, and v5 has
        // iForeignCur 1. With creator 1 and template pz_je, only v1 and v4 are expected, in code
        // order.
        db.update("insert into GL_Voucher (cGUID, cVouTypeGUID, cCode, dVouDate, iYear, iMonth, iStatus, cCreatorGUID, iForeignCur) values"
                + " ('v1', 'vt1', '1', '2026-12-01', 2026, 12, 1, '1', 0), ('v2', 'vt1', '2', '2026-12-02', 2026, 12, 2, '1', 0),"
                + " ('v3', 'vt1', '3', '2026-12-03', 2026, 12, 1, '2', 0), ('v4', 'vt1', '4', '2026-12-04', 2026, 12, 1, '1', 0),"
                + " ('v5', 'vt1', '5', '2026-12-05', 2026, 12, 1, '1', 1)");

        Map p = map("pzlx", "vt1", "mincode", "1", "maxcode", "5", "year_q", "2026", "month_q", "12", "year_z", "2026",
                "month_z", "12", "Creator", "1", "fanwei", "0", "templateType", "pz_je");
        assertEquals("[v1, v4]", java.util.Arrays.toString((String[]) new VouPrintService().pzPrint(p).get("cGUIDArr")));
    }

    @Test(expected = RuntimeException.class)
    public void drillDownToBillsStopsAtTheEditionCheck() {
        // A bill relation for v1 makes getPzRelation go on to bills. The test passes only if that
        // call throws a RuntimeException.
        db.update("insert into FAP_BILL_VOU_REL (cGUID, cVouGUID, cBillGUID, cBillType, cSysCode) values ('r1', 'v1', 'b1', 'otherout', 'IA')");
        new VouRelationService().getPzRelation(map("cGUID", "v1"));
    }

    private void linesWithADepartment() {
        // A department item type backed by CM_Department and cDeptGUID is attached to a6001. Line
        // l2 carries d1, and its display name ends in that department's name.
        db.update("insert into GL_AcctItemType (cGUID, cCode, cName, cSQLTableName, cIdFieldName, iStatus) values ('t1', '01', 'Dept', 'CM_Department', 'cDeptGUID', 1)");
        db.update("insert into GL_AccountLine (cGUID, cAcctGUID, cAcctItemTypeGUID, iStatus) values ('al1', 'a6001', 't1', 1)");
        db.update("insert into CM_Department (cGUID, cCode, cName, iLeaf) values ('d1', '01', 'North', 1), ('d2', '02', 'South', 1)");
        db.update("insert into GL_VoucherLine (cGUID, cVouGUID, iRows, cAcctGUID, cAcctDispName, cDeptGUID, iStatus) values"
                + " ('l1', 'v1', 1, 'a1001', '1001-Cash', null, 1), ('l2', 'v1', 2, 'a6001', '6001-Sales-North', 'd1', 1)");
    }

    @Test
    public void displayNamesFollowANewAccountCode() {
        linesWithADepartment();
        // a1001's code changes from 1001 to 1002, so the code prefix of its display name changes
        // and "1001-Cash" becomes "1002-Cash".
        Map acct = map("cAcctGUID", "a1001", "cAcctCode_ori", "1001", "cAcctCode_new", "1002");
        new PzModifyService().modifyAcctDispName(map("acctList", java.util.Collections.singletonList(acct)));

        assertEquals("1002-Cash", db.getStringResult("select cAcctDispName from GL_VoucherLine where cGUID='l1'"));
    }

    @Test
    public void displayNamesFollowEachChangedAssistItemEvenAfterOneThatNoLineUses() {
        linesWithADepartment();
        // fzhs lists two item fields, and the cEmpGUID change (e1 to e2) matches no line. The
        // cDeptGUID change still applies, so l2 gets d2 and the name "6001-Sales-South".
        new PzModifyService().modifyAcctDispName(map("fzhs", "cEmpGUID,cDeptGUID", "cEmpGUID_ori", "e1", "cEmpGUID_new", "e2",
                "cDeptGUID_ori", "d1", "cDeptGUID_new", "d2"));

        assertEquals("{cAcctDispName=6001-Sales-South, cDeptGUID=d2}",
                db.getOneRecorder("select cAcctDispName, cDeptGUID from GL_VoucherLine where cGUID='l2'").toString());
    }

    @Test
    public void cashierSignEntersTheCashLineInTheCashJournalAndUnsignTakesItOut() {
        // a1001 becomes a cash account, cash voucher tally is switched on, and the CA subsystem is
        // marked initialised for 2026/12 before signing.
        db.update("update GL_Account set iCash = 1 where cGUID = 'a1001'");
        db.update("update AOS_PREF_VALUE set cValue = 'y' where cCode = 'U3_CA_CashVoucherTally'");
        db.update("insert into CO_SysInit (cSubSysCode, iYear, iMonth, iInitYear, iInitMonth, iInitState) values ('CA', 2026, 12, 2026, 1, 1)");
        db.update("insert into GL_Voucher (cGUID, cVouTypeGUID, cCode, dVouDate, iYear, iMonth, iStatus, cSysType, cCreatorGUID) values"
                + " ('1001', 'vt1', '1', '2026-12-10', 2026, 12, 1, 'GL', '1')");
        db.update("insert into GL_VoucherLine (cGUID, cVouGUID, iRows, cAcctGUID, cSummary, cCurGUID, iDebitAMT, iCreditAMT, iDebitAMT_F,"
                + " iCreditAMT_F, iStatus, cOppAcctGUID) values ('2001', '1001', 1, 'a1001', 'sale', 'rmb', 100, 0, 100, 0, 1, 'a6001'),"
                + " ('2002', '1001', 2, 'a6001', 'sale', 'rmb', 0, 100, 0, 100, 1, 'a1001')");

        com.meltavan.a6.finance.business.voucher.util.Util.cashierVoucher("2", "1001", null);
        assertEquals("2", db.getStringResult("select cCashierGUID from GL_Voucher"));
        Map cash = db.getOneRecorder("select cAccountGUID, cToAcctGUID, cVoucherGUID, iDCDir, iAmount, iDataSource from CA_CashStatement");
        assertEquals("{cAccountGUID=a1001, cToAcctGUID=a6001, cVoucherGUID=2001, iDCDir=1, iAmount=100.000000000, iDataSource=4}", cash.toString());
        assertEquals("1", db.getStringResult("select iCAImport from GL_VoucherLine where cGUID='2001'"));

        // Unsigning is expected to remove the statement row and set iCAImport back to 0.
        com.meltavan.a6.finance.business.voucher.util.Util.unCashierVoucher("1001");
        assertEquals(0, db.getListResult("select cGUID from CA_CashStatement").size());
        assertEquals("0", db.getStringResult("select iCAImport from GL_VoucherLine where cGUID='2001'"));
    }

    @Test
    public void unpostedAmountsOfAPeriodTakeTheVouchersDatedInIt() {
        VoucherRows.save(db);
        // A voucher dated 2027-01-05 in period 2027/1 debits a1001 by 7. The 2026/12 query is
        // expected to return one entry for a1001, the saved voucher's 100, so the January voucher
        // is left out.
        db.update("insert into GL_Voucher (cGUID, cVouTypeGUID, cCode, dVouDate, iYear, iMonth, iStatus) values ('n1', 'vt1', '1', '2027-01-05', 2027, 1, 1)");
        db.update("insert into GL_VoucherLine (cGUID, cVouGUID, iRows, cAcctGUID, iDebitAMT, iCreditAMT, iStatus) values ('n1l', 'n1', 1, 'a1001', 7, 0, 1)");

        java.util.List<Map> cash = (java.util.List<Map>) new VouAcctService().getAllWjzJeM("2026", "12", "").get("aa1001");
        assertEquals(1, cash.size());
        assertEquals(0, new java.math.BigDecimal("100").compareTo((java.math.BigDecimal) cash.get(0).get("debit")));
    }

    @Test
    public void gatheringForPrintReplacesTheFormerSetting() {
        // a1001 starts gathered into a6001. Saving a6001 gathered into a1001 is expected to clear
        // a1001's setting, not keep both.
        db.update("update GL_Account set cPrintGatherGUID = 'a6001' where cGUID = 'a1001'");
        com.meltavan.a6.finance.business.voucher.util.Util.saveGatherAccts(
                java.util.Collections.singletonList(map("cacctid", "a6001", "cgatheracctid", "a1001")));

        assertEquals("[{cGUID=a1001, cPrintGatherGUID=null}, {cGUID=a6001, cPrintGatherGUID=a1001}]",
                db.getListResult("select cGUID, cPrintGatherGUID from GL_Account order by cCode").toString());
    }

    @Test
    public void aTaxTemplateOpensWithItsLinesInTheNativeCurrency() {
        db.update("insert into TX_TaxVoucherTpl (cGUID, cCode, cName, cVouTypeGUID, iAffix) values ('tt1', '01', 'Input VAT', 'vt1', 0)");
        // The tax template lines are inserted out of row order (row 2 first) and with an empty
        // currency.
        db.update("insert into TX_TaxVoucherTplLine (cGUID, cTAXVTplGUID, iRowNumber, cAcctGUID, cSummary, iDCDir, cCurGUID, iStatus)"
                + " values ('l2', 'tt1', 2, 'a6001', 'tax', -1, '', 1), ('l1', 'tt1', 1, 'a1001', 'tax', 1, '', 1)");

        // With ftc set, the key is looked up as a tax template. Lines are expected in iRowNumber
        // order, with the empty currency filled with the native rmb.
        Map opened = new ImportVouService().importTpl(map("ftc", "true", "cGUID", "tt1", "dVouDate", "2026-12-17"));
        java.util.List<Map> lines = (java.util.List<Map>) opened.get("voucherLine");
        assertEquals("1001", lines.get(0).get("cAcctCode"));
        assertEquals("rmb", lines.get(1).get("cCurGUID"));
    }
}
