/*
 * Tests of the material dictionary: adding, editing and deleting a material with its side rows,
 * building the class tree XML, and exporting the list. The add, edit and delete test runs in order
 * on one material and reuses the key the add returns, so the edit and delete checks assume the
 * add's side rows exist. The tree test parses the returned treeXML with dom4j, and the export test
 * searches the returned cell XML as text.
 */
package com.meltavan.a6.finance.business.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Test;

/** Materials (CM_MaterialDealing): the class tree; full code, stock limits, free items and extra units kept with the material and dropped with it; the export. */
public class MaterialDictTest extends BaseDataCalls {

    /**
     * Builds one material request. dictItemArr holds code, name, spec, class key, unit and the row
     * key, which is empty on add. myWarehouseArr gives one store with an upper limit of 100 and a
     * lower limit of 10. myMatUnitArr gives one extra unit, ton, at a rate of 1000, and
     * freeTypeLine names the free item ft1.
     */
    private Map mat(String func, String store, String guid) {
        return call("dictService_zzx", func, "dict", "CM_Material", "freeTypeLine", "ft1",
                "dictItemArr", new String[] {"M1", "Steel", "10mm", "mc", "kg", guid},
                "myWarehouseArr", Collections.singletonList(Arrays.asList(store, "100", "10", "", "", "")),
                "myMatUnitArr", Collections.singletonList(Arrays.asList("", "t", "ton", "1000")));
    }

    @Test
    public void stockLimitsFreeItemsAndUnitsFollowTheMaterial() {
        freshDb("insert into CM_MatClass (cGUID,cCode,cName,cParentID,iLevel,iLeaf,iStatus,cFullCode) values ('mc','01','Metal','000000',1,1,1,'01')",
                "insert into CM_Storehouse (cGUID,cCode,cName) values ('s1','01','North')");
        // A store key that is not in CM_Storehouse makes the whole add fail.
        assertEquals("false", mat("addDictItem", "nowhere", "").get("sucflag"));
        Map r = mat("addDictItem", "s1", "");
        assertEquals(r.toString(), "true", r.get("sucflag"));
        String g = (String) r.get("AccountGUID");
        // The full code is the class's full code 01, a dot and the material code M1.
        assertEquals("01.M1", one("select cFullCode from CM_Material where cGUID=?", g));
        assertEquals("M1", one("select cCode from CM_Material where cGUID=?", g));
        assertEquals(100, ((Number) one("select iTopQTY from CM_MatStkQTY where cMatGUID=? and cStoreGUID='s1'", g)).intValue());
        assertEquals("ft1", one("select cFreeTypeGUID from CM_MatFreeDefine where cMatGUID=?", g));
        assertEquals("ton", one("select cUnitName from CM_MatUnitRate where cMatGUID=?", g));

        // Editing with the same store again must leave one limit row, not add a second.
        Map e = mat("editDictItem", "s1", g);
        assertEquals(e.toString(), "true", e.get("sucflag"));
        assertEquals(1, rows("select * from CM_MatStkQTY where cMatGUID=?", g).size());

        Map d = call("dictService_zzx", "delDictItem", "dict", "CM_Material",
                "dictItemArr", Arrays.asList(Arrays.asList("M1", "Steel", "10mm", "mc", "kg", g)));
        assertEquals(d.toString(), "true", d.get("sucflag"));
        assertTrue(rows("select * from CM_MatStkQTY").isEmpty());
        assertTrue(rows("select * from CM_MatFreeDefine").isEmpty());
        assertTrue(rows("select * from CM_MatUnitRate").isEmpty());
    }

    @Test
    public void theClassTreeKeepsNamesWithAnAmpersandOrAQuote() throws Exception {
        // The doubled quote is SQL escaping, so the stored name is Tom's. Together with the
        // ampersand, these are characters XML must escape, and parsing the tree shows the names
        // still read back intact.
        freshDb("insert into CM_MatClass (cGUID,cCode,cName,cParentID,iLevel,iLeaf,iStatus,iValid,cFullCode) values ('mc','01','Nuts & Bolts','000000',1,0,1,1,'01'),"
                + " ('mc2','0101','Tom''s','mc',2,1,1,1,'01.0101')");
        String tree = (String) call("dictService_zzx", "loadDict", "dict", "CM_Material", "current", "1", "pagesize", "20").get("treeXML");
        // The tree has a root item above the classes, so the first class sits two item levels down
        // and its child one level further.
        Element top = DocumentHelper.parseText(tree).getRootElement().element("item").element("item");
        // Each node's text is the class code, a space and the name.
        assertEquals("01 Nuts & Bolts", top.attributeValue("text"));
        assertEquals("0101 Tom's", top.element("item").attributeValue("text"));
    }

    @Test
    public void exportListsMaterialsWithClassAndUnitNames() {
        freshDb("insert into CM_MatClass (cGUID,cCode,cName,cParentID,iLevel,iLeaf,iStatus,cFullCode) values ('mc','01','Metal','000000',1,1,1,'01')",
                "insert into CM_Unit (cGUID,cCode,cName,iBasicFlag,iStatus) values ('kg','01','kg',1,1)",
                "insert into CM_Material (cGUID,cMatCode,cMatName,cSpec,cMatCGUID,cUnitGUID,iTaxRate,iBatchFlag,iValid) values ('m1','M1','Steel','10mm','mc','kg',17,1,1)");
        // exportCell returns the table as XML rows of cells in the first otherString entry. The
        // row order checked is code, name, unit name, spec, class code and class name, and the tax
        // rate 17 appears as a cell as well.
        String xml = String.valueOf(call("CM_MaterialDealing", "exportCell").get("otherString_0"));
        assertTrue(xml, xml.contains("<row><cell>M1</cell><cell>Steel</cell><cell>kg</cell><cell>10mm</cell><cell>01</cell><cell>Metal</cell>"));
        assertTrue(xml, xml.contains("<cell>17</cell>"));
    }
}
