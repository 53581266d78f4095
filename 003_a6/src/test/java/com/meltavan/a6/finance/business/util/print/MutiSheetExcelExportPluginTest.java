/*
 * Tests MutiSheetExcelExportPlugin with a mounted query extension that lists items, gives each
 * item's sheet map and names the file. The extension classes implement no interface and Object
 * works as a mount, so the plugin must find these methods at run time. The export is read back
 * from the bus: pt_exportlist holds the sheets and printtitle the file name.
 */
package com.meltavan.a6.finance.business.util.print;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

/** One spreadsheet sheet for each item the mounted query extension lists. */
public class MutiSheetExcelExportPluginTest {

    /** A query extension: two accounts, one of them without rows. */
    public static class AccountSheets {
        public List getExcelList(DataMsgBus bus) {
            // Two items, of which only 1001 will get a row.
            return Arrays.asList("1001", "1002");
        }

        /**
         * Each sheet map holds data, the row list, and name, the item. Only 1001 gets a row, so
         * 1002's sheet is empty.
         */
        public Map getExcelDataMap(Object acct, AbstractForm form, DataMsgBus bus) {
            Map sheet = new HashMap();
            List rows = new ArrayList();
            if ("1001".equals(acct)) {
                rows.add(acct);
            }
            sheet.put("data", rows);
            sheet.put("name", acct);
            return sheet;
        }

        public String getExcelFileName(DataMsgBus bus) {
            return "Journals";
        }
    }

    /** A query extension that finds no accounts. */
    public static class NoSheets extends AccountSheets {
        /**
         * Overrides the list so there are no items; the other two methods are inherited.
         */
        public List getExcelList(DataMsgBus bus) {
            return new ArrayList();
        }
    }

    private static DataMsgBus export(Object mounted) {
        MutiSheetExcelExportPlugin plugin = new MutiSheetExcelExportPlugin();
        // With null nothing is mounted; the bus carries the same form that doSubmitAction
        // receives.
        if (mounted != null) {
            plugin.mountPlugin(mounted);
        }
        DataMsgBus bus = new DataMsgBus();
        AbstractForm form = new AbstractForm("f");
        bus.setForm(form);
        plugin.doSubmitAction(form, bus);
        return bus;
    }

    @Test
    public void eachItemWithRowsIsASheetAndNothingGivesOneBlankSheet() {
        DataMsgBus bus = export(new AccountSheets());
        List<Map> sheets = (List<Map>) bus.get("pt_exportlist");
        // 1002's sheet has no rows and is dropped, leaving one sheet named 1001 and the title
        // Journals.
        assertEquals(1, sheets.size());
        assertEquals("1001", sheets.get(0).get("name"));
        assertEquals("Journals", bus.get("printtitle"));

        sheets = (List<Map>) export(new NoSheets()).get("pt_exportlist");
        // An empty item list still yields one sheet, whose data list is empty, instead of an empty
        // sheet list.
        assertEquals(1, sheets.size());
        assertEquals(0, ((List) sheets.get(0).get("data")).size());
    }

    /** A mounted query without the export methods fails the export instead of sending a blank sheet. */
    @Test(expected = CodeException.class)
    public void aQueryWithoutTheExportMethodsFailsTheExport() {
        // Object has none of getExcelList, getExcelDataMap or getExcelFileName.
        export(new Object());
    }
}
