/*
 * Drives the dictionary service for GL_Account through BaseDataCalls.call. The chart starts with
 * one leaf cash account, 1001, of type t1, under a two-level coding scheme of 4 then 2 digits.
 * Accounts added under 1001 are checked for their derived full code, full name and book row, for
 * refusal on a bad code, and for deletion. Later cases check how the export and tree XML place
 * them.
 */
package com.meltavan.a6.finance.business.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/** The chart of accounts (tree, export), an account added under a parent. */
public class AccountDictTest extends BaseDataCalls {

    @Before
    public void setUp() {
        freshDb("insert into CO_SYSINIT (cSubSysCode,iYear,iMonth) values ('GL',2026,1)",
                "insert into GL_Currency (cGUID,cCode,cName,iNative,iPrecision,iStatus) values ('rmb','RMB','RMB',1,2,1)",
                "insert into CO_ClassData (cGUID, cCode, cName, iMaxLevel, iMaxLength) values ('cdAcc','Account','\u79d1\u76ee',3,8)",
                "insert into CO_ClassDataCodeLength (cGUID, cClassDataGUID, iLevel, iLength, iStatus, ccompguid) values ('al1','cdAcc',1,4,1,null), ('al2','cdAcc',2,2,1,null)",
                "insert into GL_Account (cGUID,cCode,cName,cParentID,iLevel,iLeaf,iBalanceDir,iStatus,cFullCode,cFullName)"
                        + " values ('a1001','1001','Cash','000000',1,1,1,1,'1001.','Cash')",
                "insert into GL_AccountType (cGUID,cCode,cName,iLeaf,cParentID,iStatus) values ('t1','1','Assets',1,'000000',1)",
                "update GL_Account set cAcctTypeGUID='t1'");
    }

    /**
     * Adds a child under a1001 at level 2 with type t1; only the code and name vary between calls.
     * The reply map carries sucflag, msg and the new AccountGUID.
     */
    private Map add(String code, String name) {
        return call("dictService_zzx", "addDictItem", "dict", "GL_Account", "AccountLine", "",
                "dictItemArr", new String[] {code, name, "a1001", "2", "1", "1", "t1", "", "", "1", "", ""});
    }

    @Test
    public void accountAddedUnderAParentGetsFullCodeNameAndBook() {
        Map r = add("100101", "Petty cash");
        assertEquals(r.toString(), "true", r.get("sucflag"));
        String g = (String) r.get("AccountGUID");
        // The full code appends the child's own segment to the parent's, so "1001." plus "01."
        // gives "1001.01.".
        assertEquals("1001.01.", one("select cFullCode from GL_Account where cGUID=?", g));
        // The full name joins the parent's name and the child's name with a hyphen.
        assertEquals("Cash-Petty cash", one("select cFullName from GL_Account where cGUID=?", g));
        // The parent stops being a leaf once it has a child.
        assertEquals(0, ((Number) one("select iLeaf from GL_Account where cGUID='a1001'")).intValue());
        // The new account's book row takes rmb, the only currency set up.
        assertEquals("rmb", one("select cCurGUID from GL_AccountBook where cAcctGUID=?", g));
    }

    @Test
    public void codeMustFollowTheParentAndTheCodingScheme() {
        // 100201 does not start with its parent's code 1001, and the reply message names 1001.
        Map wrongParent = add("100201", "Bank");
        assertEquals("false", wrongParent.get("sucflag"));
        assertTrue(String.valueOf(wrongParent.get("msg")).contains("1001"));
        // 1001011 gives a level-2 segment of three digits where the scheme allows two.
        Map wrongLength = add("1001011", "Bank");
        assertEquals("false", wrongLength.get("sucflag"));
        // Only a1001 remains, so neither refused add left a row behind.
        assertEquals(1, rows("select * from GL_Account").size());
    }

    @Test
    public void anUnusedAccountIsDeletedAndOneInAVoucherRefused() {
        String used = (String) add("100101", "Petty cash").get("AccountGUID");
        String unused = (String) add("100102", "Float").get("AccountGUID");
        // One voucher line naming the account is enough to mark it as used; no GL_Voucher row is
        // inserted.
        db.update("insert into GL_VoucherLine (cGUID,cVouGUID,cAcctGUID) values ('vl1','v1',?)", used);
        Map refused = call("dictService_zzx", "delDictTreeItem", "dict", "GL_Account", "dictItemArr", new String[] {used});
        // The refusal is checked by its exact message text.
        assertEquals("该数据被凭证引用，不能删除！", refused.get("msg"));
        Map r = call("dictService_zzx", "delDictTreeItem", "dict", "GL_Account", "dictItemArr", new String[] {unused});
        assertEquals(r.toString(), "true", r.get("sucflag"));
        // a1001 and the used child remain, and the deleted account's book row goes with it.
        assertEquals(2, rows("select * from GL_Account").size());
        assertTrue(rows("select * from GL_AccountBook where cAcctGUID=?", unused).isEmpty());
    }

    @Test
    public void exportListsTheTreeUnderItsAccountType() {
        add("100101", "Petty cash");
        String xml = String.valueOf(call("dictService_zzx", "exportCell", "dict", "GL_Account").get("otherString_0"));
        // Each exported row starts with cells for the code and the name.
        assertTrue(xml, xml.contains("<row><cell>1001</cell><cell>Cash</cell><cell>\u501f</cell>"));
        // The child's code must appear after the parent's name, that is, after the parent's row.
        assertTrue(xml, xml.indexOf("100101") > xml.indexOf("Cash"));
        // The type name from GL_AccountType also appears in the export.
        assertTrue(xml, xml.contains("Assets"));
    }

    @Test
    public void treeNestsTheChildUnderItsParentUnderItsType() {
        String g = (String) add("100101", "Petty cash").get("AccountGUID");
        String xml = String.valueOf(call("dictService_zzx", "loadTreeXml", "dict", "GL_Account").get("xml"));
        // Account rows use the account GUID as their id, and the type's row id is GL_AccountType
        // followed by its GUID.
        int type = xml.indexOf("<row id=\"GL_AccountTypet1\"");
        int parent = xml.indexOf("<row id=\"a1001\"");
        int child = xml.indexOf("<row id=\"" + g + "\"");
        assertTrue(xml, type >= 0 && parent > type && child > parent);
        // The first closing tag after the parent opens comes after the child's row starts, so the
        // child is nested inside the parent.
        assertTrue(xml, xml.indexOf("</row>", parent) > child);
    }
}
