/*
 * Drives the FA_CAlterMode dictionary through the same forwarded call the client makes. It checks
 * that the comma-separated field list is stored as lines under the mode and replaced on edit, that
 * the edit grid shows the field as an option and a cell, and that a tree delete empties both
 * tables.
 */
package com.meltavan.a6.finance.business.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

/** Fixed-asset change modes (FA_CAlterModeDealing): the changed fields kept with the mode, its grid, the tree delete. */
public class AlterModeDictTest extends BaseDataCalls {

    /**
     * The mode item has a fixed code and name; fields go as valueparameter, and guid is empty for
     * an add or the mode's key for an edit.
     */
    private Map mode(String func, String fields, String guid) {
        return call("dictService_zzx", func, "dict", "FA_CAlterMode", "valueparameter", fields,
                "dictItemArr", new String[] {"01", "Transfer", "000000", "1", "1", "1", guid});
    }

    @Test
    public void changedFieldsFollowTheModeAndGoWithIt() {
        freshDb("insert into FA_ChangeField (cGUID,cFieldCode,cFieldName,isChange) values ('f1','cDeptGUID','Department',1)");
        // cDeptGUID is named twice, yet only two lines are expected, so the repeated field is
        // stored once.
        String g = (String) mode("addDictItem", "cDeptGUID,cUseStatus,cDeptGUID", "").get("AccountGUID");
        assertEquals(2, rows("select * from FA_CAlterModeLine where cHeadGUID=?", g).size());
        assertEquals("true", mode("editDictItem", "cDeptGUID", g).get("sucflag"));
        assertEquals("cDeptGUID", one("select cAlterItem from FA_CAlterModeLine where cHeadGUID=?", g));
        String xml = (String) call("FA_CAlterModeDealing", "productLineXml", "id", g, "addeditflag", "edit").get("xml");
        assertTrue(xml, xml.contains("<option value=\"cDeptGUID\">Department</option>") && xml.contains("<cell><![CDATA[cDeptGUID]]></cell>"));

        // The delete takes just the key, and both the line table and the head table must end up
        // empty with no filter.
        Map d = call("dictService_zzx", "delDictTreeItem", "dict", "FA_CAlterMode", "dictItemArr", new String[] {g});
        assertEquals(d.toString(), "true", d.get("sucflag"));
        assertTrue(rows("select * from FA_CAlterModeLine").isEmpty());
        assertTrue(rows("select * from FA_CAlterMode").isEmpty());
    }
}
