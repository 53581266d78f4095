/*
 * Drives the dictionary service through adding, editing, showing and deleting one tax-rate table,
 * checking its bracket rows in WA_TaxRateTableLine after each step. The add call returns the
 * table's GUID, and every later query and call is keyed on it, so the steps must run in this
 * order. The show call finds the table through a pay class, which the test inserts directly with a
 * link to the table.
 */
package com.meltavan.a6.finance.business.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Payroll tax-rate tables (WA_TaxRateTableDealing): the brackets kept with the table, shown for a pay class, dropped with it. */
public class TaxRateTableDictTest extends BaseDataCalls {

    /**
     * Wraps each string array as a list, so the service receives the bracket grid as a list of
     * rows with one string per column.
     */
    private static List<List<String>> brackets(String[]... rows) {
        // The raw list lets the result be returned as List<List<String>> without a cast.
        List l = new java.util.ArrayList();
        for (String[] r : rows) {
            l.add(Arrays.asList(r));
        }
        return l;
    }

    @Test
    public void bracketsFollowTheTable() {
        freshDb();
        // In dictItemArr the last field is the table's GUID: it is empty on add and set to the
        // returned GUID on edit and delete.
        Map r = call("dictService_zzx", "addDictItem", "dict", "WA_TaxRateTable",
                "dictItemArr", new String[] {"Wages", "5000", "", ""},
                "myWarehouseArr", brackets(new String[] {"0", "3000", "3", ""}, new String[] {"3000", "", "10", "210"}));
        assertEquals(r.toString(), "true", r.get("sucflag"));
        // The new table's GUID is read from AccountGUID; the edit, the pay class and the delete
        // all use it.
        String g = (String) r.get("AccountGUID");
        // On a freshly opened database the first table gets rate ID 1.
        assertEquals(1, ((Number) one("select cTaxRateID from WA_TaxRateTable where cGUID=?", g)).intValue());
        // Two brackets were sent, so two lines are stored under the table.
        assertEquals(2, rows("select * from WA_TaxRateTableLine where cTaxGUID=?", g).size());
        // The second bracket is stored as level 2 and keeps its quick deduction of 210.
        assertEquals(210, ((Number) one("select iQuickDebuct from WA_TaxRateTableLine where cTaxGUID=? and iLevel=2", g)).intValue());

        // The edit sends a single bracket with rate 20.
        Map e = call("dictService_zzx", "editDictItem", "dict", "WA_TaxRateTable",
                "dictItemArr", new String[] {"Wages", "5000", "", g},
                "myWarehouseArr", brackets(new String[] {"0", "", "20", ""}));
        assertEquals(e.toString(), "true", e.get("sucflag"));
        // The edit replaces the lines rather than adding to them: there were 2 lines before it and
        // there is 1 after it.
        assertEquals(1, rows("select * from WA_TaxRateTableLine where cTaxGUID=?", g).size());

        // Pay class k1 points at the table through cTaxRateTableGUID, so the show call, which is
        // given the class id, can reach it.
        db.update("insert into WA_Class (cGUID,cCode,cName,cTaxRateTableGUID) values ('k1','01','Staff',?)", g);
        // The show call is given the pay class id, not the table GUID.
        Map show = call("dictService_zzx", "getTaxRateTableShow", "id", "k1");
        assertEquals("Wages", show.get("cTaxRateName"));
        // The brackets come back as grid XML, and the edited rate 20 must appear as a CDATA cell,
        // which proves the show reads the edited lines.
        assertTrue(String.valueOf(show.get("xml")).contains("<cell><![CDATA[20]]></cell>"));

        // Delete takes a list of item rows, each laid out like dictItemArr with the GUID last.
        Map d = call("dictService_zzx", "delDictItem", "dict", "WA_TaxRateTable",
                "dictItemArr", Arrays.asList(Arrays.asList("Wages", "5000", "", g)));
        assertEquals(d.toString(), "true", d.get("sucflag"));
        // Deleting the table drops its lines as well. No filter is needed because it was the only
        // table.
        assertTrue(rows("select * from WA_TaxRateTableLine").isEmpty());
    }
}
