/*
 * Tests AccountService's flag, validity, currency and child-code lookups on a small chart. The
 * chart has bank parent 1002 with two children, one of them disabled, and cash account 1001. The
 * code-length rows give level 1 four digits and level 2 two digits, which set the width of new
 * child codes.
 */
package com.meltavan.a6.finance.business.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.finance.business.base.service.AccountService;

/** The account API other modules call (IAccount and the coding helpers). */
public class AccountApiTest extends BaseDataCalls {

    @Before
    public void setUp() {
        freshDb("insert into GL_Currency (cGUID,cCode,cName,iNative,iPrecision,iStatus) values ('rmb','RMB','Yuan',1,2,1), ('usd','USD','Dollar',0,4,1)",
                "insert into CO_ClassData (cGUID, cCode, cName, iMaxLevel, iMaxLength) values ('cdAcc','Account','\u79d1\u76ee',3,8)",
                "insert into CO_ClassDataCodeLength (cGUID, cClassDataGUID, iLevel, iLength, iStatus, ccompguid) values ('al1','cdAcc',1,4,1,null), ('al2','cdAcc',2,2,1,null)",
                "insert into GL_Account (cGUID,cCode,cName,cParentID,iLevel,iLeaf,iStatus,iBank,iCash,cCurGUID) values"
                        + " ('a1002','1002','Bank','000000',1,0,1,1,0,'usd'), ('a100201','100201','Bank A','a1002',2,1,1,1,0,null),"
                        + " ('a100202','100202','Bank B','a1002',2,1,2,1,0,null), ('a1001','1001','Cash','000000',1,1,1,0,1,null)");
    }

    @Test
    public void accountFlagsAndCurrency() {
        AccountService s = new AccountService();
        assertTrue(s.isBankAccount("a100201"));
        assertFalse(s.isBankAccount("a1001"));
        assertTrue(s.isCashAccount("a1001"));
        // a100202 has iStatus 2 and counts as not valid; a100201, with status 1, is valid.
        assertFalse(s.isValid("a100202"));
        assertTrue(s.isValid("a100201"));
        // a1002 names usd itself. a100201 has no currency and gets rmb, the row with iNative 1.
        assertEquals("usd", s.currencyByAcct("a1002"));
        assertEquals("rmb", s.currencyByAcct("a100201"));
    }

    @Test
    public void nextChildCodeFollowsTheLastChildAndTheSchemeWidth() {
        AccountService s = new AccountService();
        // After 100202 the next code is 100203. 1001 has no children, so its first child starts at
        // 01, using the level-2 width of two digits.
        assertEquals("100203", s.getNewChildCode("1002", 1));
        assertEquals("100101", s.getNewChildCode("1001", 1));
        // The disabled child a100202 is still counted.
        assertEquals(2, s.getChildCount("a1002"));
    }
}
