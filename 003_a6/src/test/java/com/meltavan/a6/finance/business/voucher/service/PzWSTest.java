/*
 * Calls PzWS through WebServiceHost.call, with null followed by an account id and the method's
 * arguments. setUp takes VoucherRows' prepared ledger and adds a V_VouRelation row for bill b1,
 * which the voucher XML cites. Replies are strings: XML with a gb2312 declaration, plain values,
 * or texts starting err and a number.
 */
package com.meltavan.a6.finance.business.voucher.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.finance.business.voucher.webservice.impl.PzWS;
import com.meltavan.host.WebServiceHost;
import com.meltavan.platform.db.DbSvr;

/** The voucher web service, called as its servlet calls it. */
public class PzWSTest {

    private DbSvr db;

    @Before
    public void setUp() {
        db = VoucherRows.open();
        // saveVoucher checks the bills in the XML against V_VouRelation; deleting this row later
        // turns a save into the changed-data error.
        db.update("insert into V_VouRelation (cGUID, cTimeStamp) values ('b1', '1')");
    }

    @After
    public void tearDown() {
        System.clearProperty("session.userId");
    }

    /**
     * One header with type vt1, system IA and bill b1, plus two entries: a debit of 8.00 to 1001
     * and a credit of 8.00 to creditAcct. The voucher therefore balances whatever account is
     * given.
     */
    private static String xml(String creditAcct) {
        return "<PzInfo><voucher><voucher_header><voucher_type>vt1</voucher_type><tran_type>50</tran_type>"
                + "<enter>1^admin</enter><date>2026-12-17</date><systype>IA</systype><remark>stock out</remark>"
                + "<bills><bill>b1</bill></bills></voucher_header><voucher_body>"
                + entry("1001", "8.00", "0") + entry(creditAcct, "0", "8.00")
                + "</voucher_body></voucher></PzInfo>";
    }

    /**
     * Each entry carries one empty auxiliary item named cDeptGUID and the currency rmb.
     */
    private static String entry(String acct, String debit, String credit) {
        return "<entry><abstract>stock out</abstract><account_code>" + acct + "</account_code><currency>rmb</currency>"
                + "<natural_debit_currency>" + debit + "</natural_debit_currency><natural_credit_currency>" + credit
                + "</natural_credit_currency><auxiliary_accounting><item name='cDeptGUID'></item></auxiliary_accounting></entry>";
    }

    /**
     * The arguments after null are the account id, "1" and the XML text; the reply is returned as
     * a String.
     */
    private static String save(String xml) throws Exception {
        return (String) WebServiceHost.call(new PzWS(), "saveVoucher", null, "0815", "1", xml);
    }

    @Test
    public void saveVoucherSavesTheVoucherTheClientSends() throws Exception {
        String rtn = save(xml("6001"));

        Map vou = db.getOneRecorder("select cGUID, cCode, iDebitTotal, cSysType from GL_Voucher");
        // A successful save answers with the new voucher's guid and code, with 0 as the element
        // text.
        assertEquals("<?xml version='1.0' encoding='gb2312' ?><root><vou guid='" + vou.get("cGUID") + "' code='" + vou.get("cCode") + "'>0</vou></root>", rtn);
        assertEquals("IA", vou.get("cSysType"));
        // The debit total is 8, and the second line's key a6001 comes from code 6001.
        assertEquals(0, new BigDecimal("8").compareTo(new BigDecimal(vou.get("iDebitTotal").toString())));
        List lines = db.getListResult("select cAcctGUID from GL_VoucherLine order by iRows");
        assertEquals("a6001", ((Map) lines.get(1)).get("cAcctGUID"));
    }

    @Test
    public void saveVoucherAnswersAnErrorForAnUnknownAccountOrABillGoneMeanwhile() throws Exception {
        // An unknown code gives an error element naming it. After the relation row is deleted, a
        // valid voucher is refused as well, and neither call leaves a voucher.
        assertTrue(save(xml("9999")).endsWith("<root><error>科目编码 9999 不存在</error></root>"));
        db.update("delete from V_VouRelation");
        assertTrue(save(xml("6001")).endsWith("<root><error>业务数据被删除或修改，请重新生成</error></root>"));
        assertEquals(0, db.getListResult("select cGUID from GL_Voucher").size());
    }

    @Test
    public void stateRedAndDeleteOfASavedVoucher() throws Exception {
        // VoucherRows.save stores an unposted voucher directly and returns its guid.
        String id = VoucherRows.save(db);
        PzWS ws = new PzWS();

        assertEquals("<?xml version='1.0' encoding='gb2312' ?><root><state><vou guid='" + id + "' voutype='General' code='"
                + db.getStringResult("select cCode from GL_Voucher") + "' date='2026-12-17'>0</vou></state></root>",
                WebServiceHost.call(ws, "getVoucherState", null, "0815", id));
        // Red reversal of a voucher that is not posted is answered with the err000 text, and the
        // voucher remains.
        assertEquals("err000_凭证未记账，不需要红冲！", WebServiceHost.call(ws, "redVoucher", null, "0815", "1", id));
        // A delete returns the voucher id; deleting it again answers with err001.
        assertEquals(id, WebServiceHost.call(ws, "deleteVoucher", null, "0815", "1", id));
        assertEquals(0, db.getListResult("select cGUID from GL_Voucher").size());
        assertEquals("err001_凭证已经被删除", WebServiceHost.call(ws, "deleteVoucher", null, "0815", "1", id));
    }

    @Test
    public void lookupsGiveTheKeysOfCodesAndTheVoucherTypes() throws Exception {
        PzWS ws = new PzWS();
        // getAcctGUID maps an account code to its key, and gives null for a code no account has.
        assertEquals("a6001", WebServiceHost.call(ws, "getAcctGUID", null, "0815", "6001"));
        assertEquals(null, WebServiceHost.call(ws, "getAcctGUID", null, "0815", "9999"));
        // Voucher types come back as an array of guid#name entries.
        assertEquals("[vt1#General]", java.util.Arrays.toString((String[]) WebServiceHost.call(ws, "getVoucherType", null, "0815")));
    }

    @Test
    public void syncHandsOverAreasSupplierClassesAndEnabledSuppliers() throws Exception {
        // The ACCINFO row is what getAccount reports, as id#name.
        db.update("insert into ACCINFO (ACCID, ACCNAME) values ('0815', 'Demo')");
        db.update("insert into CM_AreaClass (cGUID, cCode, cName, iLeaf) values ('ar1', '01', 'North', 1)");
        db.update("insert into CM_SupplierClass (cGUID, cCode, cName, iLeaf, iStatus) values ('sc1', '01', 'Materials', 1, 1)");
        // s2 has iStatus 0 and no reg code, so it is left out of the sync and getSupGUID for code
        // 002 returns null.
        db.update("insert into CM_Supplier (cGUID, cCode, cName, cClassGUID, cAreaGUID, cRegCode, iStatus, iLeaf) values"
                + " ('s1', '001', 'Steel', 'sc1', 'ar1', '9133', 1, 1), ('s2', '002', 'Old', 'sc1', 'ar1', null, 0, 1)");
        PzWS ws = new PzWS();

        // Areas, supplier classes and suppliers come in that order, each as Record elements;
        // cParentID is empty because neither class has a parent.
        assertEquals("<?xml version='1.0' encoding='gb2312' ?><SyncInfo><DistrictClass><Record><cGUID>ar1</cGUID><cCode>01</cCode>"
                + "<cName>North</cName><cParentID></cParentID><iLeaf>1</iLeaf></Record></DistrictClass><SupplierClass><Record>"
                + "<cGUID>sc1</cGUID><cCode>01</cCode><cName>Materials</cName><cParentID></cParentID><iLeaf>1</iLeaf></Record>"
                + "</SupplierClass><Supplier><Record><cGUID>s1</cGUID><cCode>001</cCode><cName>Steel</cName><cClassGUID>sc1</cClassGUID>"
                + "<cAreaGUID>ar1</cAreaGUID><cRegCode>9133</cRegCode></Record></Supplier></SyncInfo>",
                WebServiceHost.call(ws, "syncRzInfo", null, "0815"));
        assertEquals("[0815#Demo]", java.util.Arrays.toString((String[]) WebServiceHost.call(ws, "getAccount", null)));
        assertEquals(null, WebServiceHost.call(ws, "getSupGUID", null, "0815", "002"));
    }
}
