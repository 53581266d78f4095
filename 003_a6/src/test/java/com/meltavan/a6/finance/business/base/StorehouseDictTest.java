/*
 * Tests storehouses and their positions through the dictionary service. A storehouse added with
 * its position flag set gets a default position, an edit rewrites the row, and a delete removes
 * the storehouse's positions. Further tests check that a name the table will not take gives a
 * false result instead of a reported save, and that a position cannot be added to a disabled
 * storehouse.
 */
package com.meltavan.a6.finance.business.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

/** Storehouses (CM_StoreDealing) and their positions: a storehouse that keeps positions gets a default one; edit and delete drop them. */
public class StorehouseDictTest extends BaseDataCalls {

    /**
     * dictItemArr holds code, name, the position flag, a status of 1 and empty fields, with the
     * row key last and empty on add; it returns the new key.
     */
    private String add(String code, String positions) {
        Map r = call("dictService_zzx", "addDictItem", "dict", "CM_Storehouse",
                "dictItemArr", new String[] {code, "Store " + code, positions, "1", "", "", "", ""});
        assertEquals(r.toString(), "true", r.get("sucflag"));
        return (String) r.get("AccountGUID");
    }

    @Test
    public void addMakesTheDefaultPositionEditAndDeleteDropIt() {
        freshDb();
        String north = add("01", "1");
        String south = add("02", "0");
        // The default position's code is the storehouse code followed by 0000: 01 gives 010000.
        assertEquals("010000", one("select cCode from CM_Position where cStoreGUID=? and iDefaultFlag=1", north));
        // Flag 0 means no positions, so south gets none.
        assertTrue(rows("select * from CM_Position where cStoreGUID=?", south).isEmpty());

        // Turns south's position flag on and renames it.
        Map e = call("dictService_zzx", "editDictItem", "dict", "CM_Storehouse",
                "dictItemArr", new String[] {"02", "South", "1", "1", "", "", "", south});
        assertEquals(e.toString(), "true", e.get("sucflag"));
        assertEquals("South", one("select cName from CM_Storehouse where cGUID=?", south));

        Map d = call("dictService_zzx", "delDictItem", "dict", "CM_Storehouse",
                "dictItemArr", Arrays.asList(Arrays.asList("01", "Store 01", "1", "1", "", "", "", north)));
        // Deleting north leaves south as the only storehouse, and no position rows remain.
        assertEquals(d.toString(), "true", d.get("sucflag"));
        assertTrue(rows("select * from CM_Position").isEmpty());
        assertEquals(1, rows("select * from CM_Storehouse").size());
    }

    @Test
    public void aStorehouseThatIsNotWrittenIsNotReportedSaved() {
        freshDb();
        String north = add("01", "1");
        // A 120-character name, built by filling a char array's null chars with N.
        String tooLong = new String(new char[120]).replace('\0', 'N');
        Map a = call("dictService_zzx", "addDictItem", "dict", "CM_Storehouse",
                "dictItemArr", new String[] {"02", tooLong, "1", "1", "", "", "", ""});
        // A failed write must show as false on the add and, below, on the edit.
        assertEquals("false", a.get("sucflag"));
        Map e = call("dictService_zzx", "editDictItem", "dict", "CM_Storehouse",
                "dictItemArr", new String[] {"01", tooLong, "1", "1", "", "", "", north});
        assertEquals("false", e.get("sucflag"));
    }

    @Test
    public void noNewPositionInADisabledStorehouse() {
        // s1 is active and s2 has iStatus 2; both keep positions.
        freshDb("insert into CM_Storehouse (cGUID,cCode,cName,iPositionFlag,iStatus) values ('s1','01','North',1,1), ('s2','02','South',1,2)");
        Map ok = call("dictService_zzx", "addDictItem", "dict", "CM_Position",
                "dictItemArr", new String[] {"A1", "Aisle 1", "s1", "000000", "1", "1", "1", ""});
        assertEquals(ok.toString(), "true", ok.get("sucflag"));
        // The same position request aimed at s2 is refused, which leaves only the first position.
        Map refused = call("dictService_zzx", "addDictItem", "dict", "CM_Position",
                "dictItemArr", new String[] {"B1", "Aisle 1", "s2", "000000", "1", "1", "1", ""});
        assertEquals("false", refused.get("sucflag"));
        assertEquals(1, rows("select * from CM_Position").size());
    }
}
