/*
 * Adds, edits and deletes units of one unit class through the dictionary service and checks which
 * unit carries the basic flag and which rates materials get. The unit helper builds the item
 * array, so each call only varies code, basic flag, rate and GUID. The GUIDs returned by the add
 * calls key the later edits and deletes, so the steps depend on their order.
 */
package com.meltavan.a6.finance.business.base;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/** Units (CM_UnitDealing): one basic unit per class, the materials' unit rates, the basic flag handed on at delete. */
public class UnitDictTest extends BaseDataCalls {

    @Before
    public void setUp() {
        // There is one unit class with iRateFlag 1, and every unit in these tests is added to it.
        freshDb("insert into CM_UnitClass (cGUID,cCode,cName,iStatus,iRateFlag) values ('uc','01','Weight',1,1)");
    }

    /**
     * The dictItemArr order is: code, name ('u' plus the code), class GUID, basic flag, rate, a
     * constant 1, then the GUID, which is empty on add.
     */
    private Map unit(String func, String code, String basic, String rate, String guid) {
        return call("dictService_zzx", func, "dict", "CM_UnitNew",
                "dictItemArr", new String[] {code, "u" + code, "uc", basic, rate, "1", guid});
    }

    /**
     * Reads a unit's basic flag as an int: 1 for the class's basic unit, 0 otherwise.
     */
    private int basic(String guid) {
        return ((Number) one("select iBasicFlag from CM_Unit where cGUID=?", guid)).intValue();
    }

    @Test
    public void basicFlagMovesAndMaterialsGetTheNewUnitsRate() {
        // kg is sent with flag 0, yet as the class's first unit it must come out basic.
        String kg = (String) unit("addDictItem", "01", "0", "1", "").get("AccountGUID");
        assertEquals(1, basic(kg));
        // A material on kg exists before the next add, so that add has a material to write a rate
        // for.
        db.update("insert into CM_Material (cGUID,cCode,cName,cUnitGUID) values ('m1','M1','Steel',?)", kg);
        // The second unit, sent non-basic, stays non-basic while kg is basic.
        String t = (String) unit("addDictItem", "02", "0", "1000", "").get("AccountGUID");
        assertEquals(0, basic(t));
        // Material m1 gets a CM_MatUnitRate row for the new unit at its rate of 1000. compareTo
        // ignores BigDecimal scale, so 1000.0000 would also pass.
        assertEquals(0, new BigDecimal("1000").compareTo((BigDecimal) one(
                "select iChangeRate from CM_MatUnitRate where cMatGUID='m1' and cUnitGUID=?", t)));

        // Editing t with flag 1 makes it basic.
        Map e = unit("editDictItem", "02", "1", "1000", t);
        assertEquals(e.toString(), "true", e.get("sucflag"));
        assertEquals(1, basic(t));
        assertEquals(0, basic(kg));

        // A third, non-basic unit is added only to be deleted.
        String g = (String) unit("addDictItem", "03", "0", "0.001", "").get("AccountGUID");
        // Deleting a non-basic unit leaves both flags as they were: kg 0, t 1.
        call("dictService_zzx", "delDictItem", "dict", "CM_UnitNew",
                "dictItemArr", Arrays.asList(Arrays.asList("03", "u03", "uc", "0", "0.001", "1", g)));
        assertEquals(0, basic(kg));
        assertEquals(1, basic(t));

        // Deleting the basic unit t must succeed.
        Map d = call("dictService_zzx", "delDictItem", "dict", "CM_UnitNew",
                "dictItemArr", Arrays.asList(Arrays.asList("02", "u02", "uc", "1", "1000", "1", t)));
        assertEquals(d.toString(), "true", d.get("sucflag"));
        // The flag is handed back to kg, the unit that remains in the class.
        assertEquals(1, basic(kg));
    }

    @Test
    public void aUnitWhoseMaterialRatesFailIsNotKept() {
        // Here kg is added as basic with rate 1, and then a material is put on it.
        String kg = (String) unit("addDictItem", "01", "1", "1", "").get("AccountGUID");
        // The material makes the next add write a material rate.
        db.update("insert into CM_Material (cGUID,cCode,cName,cUnitGUID) values ('m1','M1','Steel',?)", kg);
        // The second unit, sent with an empty rate and flag 1, fails at its material-rate step,
        // and the add answers false.
        assertEquals("false", unit("addDictItem", "02", "1", "", "").get("sucflag"));
        // The failed unit is not kept: only kg remains.
        assertEquals(1, ((Number) one("select count(*) from CM_Unit")).intValue());
        assertEquals(1, basic(kg));
    }
}
