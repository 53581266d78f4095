/*
 * Tests the payroll item dictionary: the number given to a new item, and a rename carried to class
 * items, format captions and current pay data. Each test seeds WA_Item with existing numbers so
 * the number chosen for the add is known in advance.
 */
package com.meltavan.a6.finance.business.base;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

/** Payroll items (WA_ItemDealing): the next free item number (999 kept free), a rename carried to the pay classes, captions and pay data. */
public class PayItemDictTest extends BaseDataCalls {

    /**
     * dictItemArr holds the item name first and the row key last, empty on add; the middle fields
     * are the same for both tests.
     */
    private Map item(String func, String name, String guid) {
        return call("dictService_zzx", func, "dict", "WA_Item",
                "dictItemArr", new String[] {name, "1", "12", "2", "1", "0", "0", "0", "", guid});
    }

    @Test
    public void newItemTakesTheNextNumberAndARenameReachesTheClasses() {
        // Items 1 and 2 exist, so the next free number is 3. The WA_Data row starts in state 1 and
        // the caption row names Bonus, so the test can see the rename reach both.
        freshDb("insert into WA_Item (cGUID,iItemID,cItemName,iDataType) values ('w1',1,'Base',1), ('w2',2,'Tax',1)",
                "insert into WA_Class (cGUID,cCode,cName,iCurYear,iCurMonth,iTaxSetting) values ('k1','01','Staff',2026,1,1)",
                "insert into WA_DataGroup (cGUID,cClassGUID,iYear,iMonth) values ('g1','k1',2026,1)",
                "insert into WA_Data (cGUID,cGroupGUID,iState) values ('d1','g1',1)",
                "insert into CM_FormatConfig (cGUID,cItemName,cItemVName,cDefine1) values ('f1','Bonus','Bonus','wa')");
        Map r = item("addDictItem", "Bonus", "");
        assertEquals(r.toString(), "true", r.get("sucflag"));
        String g = (String) r.get("AccountGUID");
        assertEquals(3, ((Number) one("select iItemID from WA_Item where cGUID=?", g)).intValue());

        // Ties item 3 to pay class k1 so the rename has a class item to update.
        db.update("insert into WA_ClassItem (cGUID,cClassGUID,cItemGUID,cClassItemName,iItemID,iDataType) values ('ci1','k1',?,'Bonus',3,1)", g);
        Map e = item("editDictItem", "Award", g);
        assertEquals(e.toString(), "true", e.get("sucflag"));
        assertEquals("Award", one("select cClassItemName from WA_ClassItem where cGUID='ci1'"));
        assertEquals("Award", one("select cItemVName from CM_FormatConfig where cGUID='f1'"));
        // After the rename, the current pay data is set back to state 0.
        assertEquals(0, ((Number) one("select iState from WA_Data where cGUID='d1'")).intValue());
    }

    /**
     * A run longer than 20 seconds fails, which bounds the large seed and lookup below.
     */
    @Test(timeout = 20000)
    public void itemNumberSkips999() {
        StringBuilder values = new StringBuilder();
        // Builds 998 value tuples for one insert, numbered 1 to 998, so the next number in
        // sequence would be 999.
        for (int i = 1; i <= 998; i++) {
            values.append(i > 1 ? "," : "").append("('w").append(i).append("',").append(i).append(",'i").append(i).append("',1)");
        }
        freshDb("insert into WA_Item (cGUID,iItemID,cItemName,iDataType) values " + values);
        String g = (String) item("addDictItem", "Bonus", "").get("AccountGUID");
        // 999 is skipped, so the add lands on 1000.
        assertEquals(1000, ((Number) one("select iItemID from WA_Item where cGUID=?", g)).intValue());
    }
}
