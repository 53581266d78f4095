/*
 * Builds a two-level material class tree through the dictionary service, then disables the child
 * and checks that both the class and a material under it change state.
 */
package com.meltavan.a6.finance.business.base;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

/** Material classes: full codes through the tree, and a disabled class disabling its materials. */
public class MaterialClassDictTest extends BaseDataCalls {

    /**
     * Adds one class from positional fields: code, name, parent key, level, then a status of 1.
     * 000000 as the parent marks a top-level class. It returns the new key so the next add can use
     * it as a parent.
     */
    private String add(String code, String parent, String level) {
        Map r = call("dictService_zzx", "addDictItem", "dict", "CM_MatClass",
                "dictItemArr", new String[] {code, "Class " + code, parent, level, "1", "", ""});
        assertEquals(r.toString(), "true", r.get("sucflag"));
        return (String) r.get("AccountGUID");
    }

    @Test
    public void fullCodesFollowTheTreeAndADisabledClassDisablesItsMaterials() {
        freshDb();
        String top = add("01", "000000", "1");
        String sub = add("0101", top, "2");
        // The child's full code joins the parent's code and its own with a dot: 01 and 0101 give
        // 01.0101.
        assertEquals("01.0101", one("select cFullCode from CM_MatClass where cGUID=?", sub));
        assertEquals(1, ((Number) one("select iStatus from CM_MatClass where cGUID=?", sub)).intValue());
        db.update("insert into CM_Material (cGUID,cMatCode,cMatName,cMatCGUID,iStatus) values ('m1','M1','Steel',?,1)", sub);

        // Disabling takes just the class key and sets the class's iValid and its material's
        // iStatus to 2.
        Map r = call("dictService_zzx", "invDictTreeItem", "dict", "CM_MatClass", "dictItemArr", new String[] {sub});
        assertEquals(r.toString(), "true", r.get("sucflag"));
        assertEquals(2, ((Number) one("select iValid from CM_MatClass where cGUID=?", sub)).intValue());
        assertEquals(2, ((Number) one("select iStatus from CM_Material where cGUID='m1'")).intValue());
    }
}
