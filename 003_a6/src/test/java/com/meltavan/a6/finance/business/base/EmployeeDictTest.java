/*
 * Tests that drive the employee dictionary through the dictionary service and a dealing service,
 * then read the tables directly to check the effect. Each test seeds its rows with freshDb, sends
 * parameter pairs through call and checks the sucflag entry of the returned map. It then queries
 * CM_Employee, CM_EmployeeLine and WA_Data to see what was written. The add returns the new row's
 * key under AccountGUID, and the later edit and delete pass that key back as the last element of
 * dictItemArr, so they depend on the add running first.
 */
package com.meltavan.a6.finance.business.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;

/** Employees (CM_EmployeeWADealing): pay accounts checked and kept, changes reaching the open pay data, the delete, the warnings before a change. */
public class EmployeeDictTest extends BaseDataCalls {

    /**
     * Builds one add or edit request. dictItemArr holds eight positional fields: the department is
     * at index 2, the stop-pay flag at index 4 and the row key last, empty for an add.
     * myWarehouseArr carries one pair of bank key and account number, which ends up in
     * CM_EmployeeLine.
     */
    private Map emp(String func, String dept, String stop, String guid, String account) {
        return call("dictService_zzx", func, "dict", "CM_Employee", "depChangFlagValue", "1",
                "dictItemArr", new String[] {"001", "Ann", dept, "0", stop, "0", "1", guid},
                "myWarehouseArr", Collections.singletonList(Arrays.asList("bk", account)));
    }

    @Test
    public void payAccountsAndChangesFollowTheEmployee() {
        // The bank row sets iFixLength 1 with iLength 6, the rule the next two adds exercise; the
        // pay class and data group give WA_Data a group to hang the employee on.
        freshDb("insert into CM_Department (cGUID,cCode,cName) values ('d1','01','Sales'), ('d2','02','Finance')",
                "insert into WA_Bank (cGUID,cBankName,iFixLength,iLength) values ('bk','City Bank',1,6)",
                "insert into WA_Class (cGUID,cCode,cName,iCurYear,iCurMonth,iStatus) values ('k1','01','Staff',2026,1,1)",
                "insert into WA_DataGroup (cGUID,cClassGUID,iYear,iMonth) values ('g1','k1',2026,1)");
        // An account of five digits against the fixed length of six is refused.
        Map bad = emp("addDictItem", "d1", "0", "", "12345");
        assertEquals("false", bad.get("sucflag"));
        Map r = emp("addDictItem", "d1", "0", "", "123456");
        assertEquals(r.toString(), "true", r.get("sucflag"));
        String g = (String) r.get("AccountGUID");
        assertEquals("123456", one("select cBankAccount from CM_EmployeeLine where cEmployeeGUID=?", g));
        assertEquals("c1", one("select ccompguid from CM_Employee where cGUID=?", g));

        // A pay data row in state 0 gives the edit below a WA_Data row to carry the department and
        // stop-pay change into; the two checks that follow read it.
        db.update("insert into WA_Data (cGUID,cGroupGUID,cEmployeeGUID,cDeptGUID,iState,iStopPayment) values ('w1','g1',?,'d1',0,0)", g);
        // The edit moves the employee to d2, sets stop-pay to 1 and swaps the account to 654321.
        Map e = emp("editDictItem", "d2", "1", g, "654321");
        assertEquals(e.toString(), "true", e.get("sucflag"));
        assertEquals("d2", one("select cDeptGUID from WA_Data where cGUID='w1'"));
        assertEquals(1, ((Number) one("select iStopPayment from WA_Data where cGUID='w1'")).intValue());
        assertEquals("654321", one("select cBankAccount from CM_EmployeeLine where cEmployeeGUID=?", g));

        // Delete takes a list of rows, each with the same eight fields as the add and the key
        // last; both the employee and its account lines must go.
        Map d = call("dictService_zzx", "delDictItem", "dict", "CM_Employee",
                "dictItemArr", Arrays.asList(Arrays.asList("001", "Ann", "d2", "0", "1", "0", "1", g)));
        assertEquals(d.toString(), "true", d.get("sucflag"));
        assertTrue(rows("select * from CM_Employee").isEmpty());
        assertTrue(rows("select * from CM_EmployeeLine").isEmpty());
    }

    @Test
    public void stopPayAndDepartmentChangeWarnOnlyWhenThePayDataHoldsTheEmployee() {
        freshDb("insert into CM_Employee (cGUID,cCode,cName,cDeptGUID,iStatus,iStopPayment,iDimission) values ('e1','001','Ann','d1',1,0,0)",
                "insert into CO_SYSINIT (cSubSysCode,iYear,iMonth) values ('WA',2026,1)");
        assertEquals("true", call("CM_EmployeeWADealing", "onclickiStopPay", "id", "e1", "field", "iStopPayment", "flag", "1").get("sucflag"));
        db.update("insert into WA_Data (cGUID,cGroupGUID,cEmployeeGUID,iState) values ('w1','g1','e1',0)");
        Map stop = call("CM_EmployeeWADealing", "onclickiStopPay", "id", "e1", "field", "iStopPayment", "flag", "1");
        assertEquals("false", stop.get("sucflag"));
        // The refusal carries a message with the checked text, not only a false flag.
        assertTrue(String.valueOf(stop.get("msg")).contains("暂停发放"));
        // Flag 0, which lifts the stop, is still accepted with pay data present, while moving the
        // department to d2 is refused.
        assertEquals("true", call("CM_EmployeeWADealing", "onclickiStopPay", "id", "e1", "field", "iStopPayment", "flag", "0").get("sucflag"));
        assertEquals("false", call("CM_EmployeeWADealing", "onchangeDep", "id", "e1", "field", "cDeptGUID", "flag", "d2").get("sucflag"));
    }
}
