/*
 * Edits accounts through the dictionary service and checks that names spread to descendants' full
 * names and to voucher lines' display names. It then probes the two use checks when only the cash
 * tables reference an account. The setup holds bank parent a1 (1002) with child a2 (100201), and
 * one voucher line showing a2 as "100201-City".
 */
package com.meltavan.a6.finance.business.base;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/** Accounts: an edit carried to full names and voucher lines, and the use checks over the cash part's tables. */
public class AccountEditTest extends BaseDataCalls {

    @Before
    public void setUp() {
        freshDb("insert into CO_SYSINIT (cSubSysCode,iYear,iMonth) values ('GL',2026,1)",
                "insert into GL_Currency (cGUID,cCode,cName,iNative,iPrecision,iStatus) values ('rmb','RMB','RMB',1,2,1)",
                "insert into CO_ClassData (cGUID, cCode, cName, iMaxLevel, iMaxLength) values ('cdAcc','Account','\u79d1\u76ee',3,8)",
                "insert into CO_ClassDataCodeLength (cGUID, cClassDataGUID, iLevel, iLength, iStatus, ccompguid) values ('al1','cdAcc',1,4,1,null), ('al2','cdAcc',2,2,1,null)",
                "insert into GL_AccountType (cGUID,cCode,cName,iLeaf,cParentID,iStatus) values ('t1','1','Assets',1,'000000',1)",
                "insert into GL_Account (cGUID,cCode,cName,cParentID,iLevel,iLeaf,iBalanceDir,iStatus,cFullCode,cFullName,cAcctTypeGUID) values"
                        + " ('a1','1002','Bank','000000',1,0,1,1,'1002.','Bank','t1'),"
                        + " ('a2','100201','City','a1',2,1,1,1,'1002.01.','Bank-City','t1')",
                "insert into GL_VoucherLine (cGUID,cVouGUID,cAcctGUID,cAcctDispName) values ('vl1','v1','a2','100201-City')");
    }

    @Test
    public void renameReachesFullNamesAndVoucherLines() {
        // The last array element names the account being edited. The others follow the same layout
        // as an add, here with a1's current parent, level and leaf flag.
        Map r = call("dictService_zzx", "editDictItem", "dict", "GL_Account", "AccountLine", "",
                "dictItemArr", new String[] {"1002", "Banks", "000000", "1", "0", "1", "t1", "", "", "1", "", "a1"});
        assertEquals(r.toString(), "true", r.get("sucflag"));
        // Renaming the parent rewrites the child's full name, so "Bank-City" becomes "Banks-City".
        assertEquals("Banks-City", one("select cFullName from GL_Account where cGUID='a2'"));
        call("dictService_zzx", "editDictItem", "dict", "GL_Account", "AccountLine", "",
                "dictItemArr", new String[] {"100201", "City Bank", "a1", "2", "1", "1", "t1", "", "", "1", "", "a2"});
        // The display name is rebuilt as the code, a hyphen, and the new name.
        assertEquals("100201-City Bank", one("select cAcctDispName from GL_VoucherLine where cGUID='vl1'"));
    }

    @Test
    public void useChecksSeeTheCashPart() {
        // Removing the voucher line leaves a2 referenced nowhere, so the first two checks see it
        // as unused.
        db.update("delete from GL_VoucherLine");
        Map free = call("dictService_zzx", "checkUse_GL_Account", "id", "a2");
        assertEquals("true", free.get("otherString_0"));
        // checkUse_GL_AccountAdd reports its result in msgCA as the string "true" or "false".
        assertEquals("false", call("dictService_zzx", "checkUse_GL_AccountAdd", "id", "a2").get("msgCA"));
        // A bank statement row and an initial bank book row now name a2 through cAccountGUID, and
        // both checks flip.
        db.update("insert into CA_BankStatement (cGUID,iYear,iPeriod,cAccountGUID,iAmount) values ('bs1',2026,1,'a2',100)");
        db.update("insert into CA_InitBankBookPara (cGUID,cAccountGUID,iFlag) values ('ip1','a2',1)");
        Map used = call("dictService_zzx", "checkUse_GL_Account", "id", "a2");
        assertEquals("false", used.get("otherString_0"));
        assertEquals("true", call("dictService_zzx", "checkUse_GL_AccountAdd", "id", "a2").get("msgCA"));
    }
}
