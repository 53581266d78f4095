/*
 * Tests customer and supplier dictionaries against their class trees through the dictionary
 * service. Classes are added first, and their returned keys are fed as parents to child classes
 * and members, so each add depends on the one before. Deleting a class through the tree delete
 * also removes the members filed under it.
 */
package com.meltavan.a6.finance.business.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

/** Customers, suppliers and their classes: full codes through the class tree, and a class's delete taking its members along. */
public class PartnerDictTest extends BaseDataCalls {

    /**
     * Adds one row of the given dictionary from positional fields and fails the test unless the
     * service reports success; it returns the new key.
     */
    private String add(String dict, String... item) {
        Map r = call("dictService_zzx", "addDictItem", "dict", dict, "dictItemArr", item);
        assertEquals(r.toString(), "true", r.get("sucflag"));
        return (String) r.get("AccountGUID");
    }

    @Test
    public void customerFullCodeFollowsItsClassAndGoesWithIt() {
        freshDb();
        // Class fields are code, name, parent key, level and flags; 000000 marks a top class.
        String top = add("CM_CustomerClass", "01", "Trade", "000000", "1", "1", "1", "");
        String sub = add("CM_CustomerClass", "0101", "Retail", top, "2", "1", "1", "");
        assertEquals("01.0101", one("select cFullCode from CM_CustomerClass where cGUID=?", sub));
        String c = add("CM_CustomerNew", "C1", "Acme", sub, "1", "");
        // A customer's full code appends its own code to its class's: 01.0101 and C1 give
        // 01.0101.C1.
        assertEquals("01.0101.C1", one("select cFullCode from CM_Customer where cGUID=?", c));
        // The creation time is stored as a date string of the form year-month-day.
        assertTrue(String.valueOf(one("select cCreatTime from CM_Customer where cGUID=?", c)).matches("\\d{4}-\\d{2}-\\d{2}"));

        // Changing the code to C2 rebuilds the full code from the class's full code.
        Map e = call("dictService_zzx", "editDictItem", "dict", "CM_CustomerNew", "dictItemArr", new String[] {"C2", "Acme", sub, "1", c});
        assertEquals(e.toString(), "true", e.get("sucflag"));
        assertEquals("01.0101.C2", one("select cFullCode from CM_Customer where cGUID=?", c));

        Map d = call("dictService_zzx", "delDictTreeItem", "dict", "CM_CustomerClass", "dictItemArr", new String[] {sub});
        assertEquals(d.toString(), "true", d.get("sucflag"));
        assertTrue(rows("select * from CM_Customer").isEmpty());
        // With its only child gone, the top class becomes a leaf again.
        assertEquals(1, ((Number) one("select iLeaf from CM_CustomerClass where cGUID=?", top)).intValue());
    }

    @Test
    public void supplierClassDeleteTakesItsSuppliers() {
        freshDb();
        String cls = add("CM_SupplierClass", "01", "Steel", "000000", "1", "1", "1", "");
        String s = add("CM_SupplierNew", "S1", "Mill", cls, "1", "");
        assertEquals("01.S1", one("select cFullCode from CM_Supplier where cGUID=?", s));
        assertEquals("true", call("dictService_zzx", "delDictTreeItem", "dict", "CM_SupplierClass", "dictItemArr", new String[] {cls}).get("sucflag"));
        assertTrue(rows("select * from CM_Supplier").isEmpty());
    }
}
