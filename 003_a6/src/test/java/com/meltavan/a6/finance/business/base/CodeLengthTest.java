/*
 * Checks the code-length scheme stored per level in CO_ClassDataCodeLength: for accounts through
 * initAccountParameter, for departments through ParameterDealing.initParameter. Setup adds the
 * class data rows for both, each allowing three levels. The department test also checks that a
 * scheme too short for codes already in use is refused and leaves the stored one as it was.
 */
package com.meltavan.a6.finance.business.base;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/** Coding schemes (code length of each level) of accounts and other dictionaries. */
public class CodeLengthTest extends BaseDataCalls {

    @Before
    public void setUp() {
        freshDb("insert into CO_ClassData (cGUID, cCode, cName, iMaxLevel, iMaxLength) values ('cdAcc','Account','\u79d1\u76ee',3,8), ('cdDept','Department','dept',3,9)");
    }

    /**
     * Joins iLength in level order with commas, so levels of 4, 2 and 2 read "4,2,2"; no rows give
     * an empty string.
     */
    private String lengths(String classData) {
        StringBuilder s = new StringBuilder();
        for (Map row : rows("select iLength from CO_ClassDataCodeLength where cClassDataGUID=? order by iLevel", classData)) {
            s.append(s.length() == 0 ? "" : ",").append(row.get("iLength"));
        }
        return s.toString();
    }

    @Test
    public void accountSchemeIsSetThenShortened() {
        assertEquals("true", call("dictService_zzx", "initAccountParameter", "lengths", "4,2,2").get("sucflag"));
        assertEquals("4,2,2", lengths("cdAcc"));
        // The new scheme has two levels, so the earlier third-level row must be gone for the
        // result to read "4,3".
        assertEquals("true", call("dictService_zzx", "initAccountParameter", "lengths", "4,3").get("sucflag"));
        assertEquals("4,3", lengths("cdAcc"));
    }

    @Test
    public void departmentSchemeKeepsTheCompanyAndMustFitTheCodesInUse() {
        assertEquals("true", call("ParameterDealing", "initParameter", "dict", "CM_Department", "lengths", "2,2", "tableCnName", "dept").get("sucflag"));
        assertEquals("2,2", lengths("cdDept"));
        // c1 is the only company freshDb creates, and the new scheme rows are expected to carry
        // it.
        assertEquals("c1", one("select max(ccompguid) from CO_ClassDataCodeLength where cClassDataGUID='cdDept'"));

        // Code 0101 uses two levels of two digits, so the one-level scheme "2" cannot hold it;
        // after the refusal "2,2" is still stored.
        db.update("insert into CM_Department (cGUID,cCode,cName,cParentID,iLevel,iLeaf,iStatus,ccompguid) values ('d1','01','A','000000',1,0,1,'c1'), ('d2','0101','B','d1',2,1,1,'c1')");
        Map r = call("ParameterDealing", "initParameter", "dict", "CM_Department", "lengths", "2", "tableCnName", "dept");
        assertEquals("false", r.get("sucflag"));
        assertEquals("2,2", lengths("cdDept"));
    }
}
