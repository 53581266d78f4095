/*
 * Tests for small lookups used by the dictionary forms: the currency and unit lists, the edit form
 * filled from one row, and the duplicate-name check. A shared setUp seeds currencies, units and
 * departments before each test, and every test reads only the returned map.
 */
package com.meltavan.a6.finance.business.base;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/** The small form helpers of the dictionary screens. */
public class FormHelpersTest extends BaseDataCalls {

    @Before
    public void setUp() {
        // The rows are chosen so each filter shows. rmb is native, and eur and box have iStatus 2,
        // which leaves usd and kg as the only active non-native entries.
        freshDb("insert into GL_Currency (cGUID,cCode,cName,iNative,iPrecision,iStatus) values ('rmb','RMB','Yuan',1,2,1), ('usd','USD','Dollar',0,2,1), ('eur','EUR','Euro',0,2,2)",
                "insert into CM_Unit (cGUID,cCode,cName,iStatus) values ('u1','01','kg',1), ('u2','02','box',2)",
                "insert into CM_Department (cGUID,cCode,cName,cParentID,iLevel,iLeaf,iStatus) values ('d1','01','Finance','000000',1,1,1), ('d2','02','Sales','000000',1,1,1)");
    }

    @Test
    public void currenciesAndUnitsOfferOnlyActiveForeignOnes() {
        // Results come back as numbered otherString entries: the foreign currency key and name in
        // 0 and 1, the unit key and name in 2 and 3.
        Map r = call("dictService_zzx", "getCurrAndCUOM", "dict", "GL_Account");
        assertEquals("usd", r.get("otherString_0"));
        assertEquals("Dollar", r.get("otherString_1"));
        assertEquals("u1", r.get("otherString_2"));
        assertEquals("kg", r.get("otherString_3"));
    }

    @Test
    public void editFormIsFilledFromTheRowAndNamesAreCheckedAgainstOthers() {
        Map form = call("dictService_zzx", "getHform", "dict", "CM_Department", "id", "d2");
        assertEquals("Sales", form.get("cName"));
        assertEquals("02", form.get("cCode"));
        // Sales belongs to d2, so checking it while editing d1 is a clash and gives false.
        // Checking it for d2 itself passes.
        assertEquals("false", call("dictService_zzx", "checkNameInfo", "name", "Sales", "table", "CM_Department", "nameField", "cName", "guid", "d1").get("sucflag"));
        assertEquals("true", call("dictService_zzx", "checkNameInfo", "name", "Sales", "table", "CM_Department", "nameField", "cName", "guid", "d2").get("sucflag"));
    }
}
