/*
 * Tests revenue and expenditure items held in GL_ReveOutAcctType, where dict2 picks the kind and a
 * parent of 000000 marks a top item. The first test adds, nests and deletes items. The second
 * builds a two-sheet xls in a temporary folder and imports it, and the third exports one kind as
 * cell XML. The import reads its file relative to the web.realPath system property, which the test
 * sets only around the call.
 */
package com.meltavan.a6.finance.business.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Revenue and expenditure items (ItemGL_ReveOutAcctTypeDealing): kinds, sub-items, the checks on the parent, the tree delete, the export. */
public class ReveOutAcctTypeDictTest extends BaseDataCalls {

    /**
     * parent is either a dict2 name, for a top item, or the key of an existing item. dictItemArr
     * holds code, name, year and flags, with the row key last.
     */
    private Map add(String parent, String code, String name) {
        return call("dictService_zzx", "addDictItem", "dict", "GL_ReveOutAcctType", "dict2", "GL_ReveOutAcctType2",
                "parentID", parent, "dictItemArr", new String[] {code, name, "2026", "", "1", ""});
    }

    @Test
    public void itemsOfAKindNestAndGoTogether() {
        freshDb();
        String top = (String) add("GL_ReveOutAcctType2", "01", "Wages").get("AccountGUID");
        // A top item is stored with parent 000000, and the kind GL_ReveOutAcctType2 gives
        // iRecGiveType 2.
        assertEquals("000000", one("select cParentID from GL_ReveOutAcctType where cGUID=?", top));
        assertEquals(2, ((Number) one("select iRecGiveType from GL_ReveOutAcctType where cGUID=?", top)).intValue());
        // A second top item of the same kind named Wages is refused, even though its code differs.
        assertEquals("false", add("GL_ReveOutAcctType2", "02", "Wages").get("sucflag"));
        String sub = (String) add(top, "0101", "Bonus").get("AccountGUID");
        assertEquals(top, one("select cParentID from GL_ReveOutAcctType where cGUID=?", sub));
        // Adding a child sets the parent's iLeaf to 0.
        assertEquals(0, ((Number) one("select iLeaf from GL_ReveOutAcctType where cGUID=?", top)).intValue());

        // A voucher line pointing at sub puts it in use, so a child under it is refused with a
        // message naming the voucher.
        db.update("insert into GL_VoucherLine (cGUID,cVouGUID,CFuntionOutGUID) values ('vl1','v1',?)", sub);
        Map refused = add(sub, "010101", "Overtime");
        assertEquals("false", refused.get("sucflag"));
        assertTrue(String.valueOf(refused.get("msg")).contains("[凭证]"));

        // Deleting the top item removes its child too, which leaves the table empty.
        Map d = call("dictService_zzx", "delDictItem", "dict", "GL_ReveOutAcctType",
                "dictItemArr", Arrays.asList(Arrays.asList("01", "Wages", "2026", "", "1", top)));
        assertEquals(d.toString(), "true", d.get("sucflag"));
        assertTrue(rows("select * from GL_ReveOutAcctType").isEmpty());
    }

    @Rule
    public TemporaryFolder web = new TemporaryFolder();

    /**
     * Writes each comma-separated string as a row of text cells. split with limit -1 keeps
     * trailing empty fields, so every row has the same cell count.
     */
    private static void sheet(WritableSheet s, String... rows) throws Exception {
        for (int r = 0; r < rows.length; r++) {
            String[] cells = rows[r].split(",", -1);
            for (int c = 0; c < cells.length; c++) {
                s.addCell(new Label(c, r, cells[c]));
            }
        }
    }

    @Test
    public void importReadsEachSheetByItsOwnTitles() throws Exception {
        freshDb();
        // The workbook must sit at the path the import resolves from web.realPath and the file
        // name items.xls.
        WritableWorkbook wb = Workbook.createWorkbook(new File(web.getRoot(), "uploads\\items.xls"));
        String titles = "cCode,cName,iYear,cSummy,cParentCode";
        // Each sheet has two title rows and then data; the first sheet puts code first.
        sheet(wb.createSheet("收入数据", 0), titles, titles, "01,Sales,2026,,");
        String moved = "cName,cCode,iYear,cSummy,cParentCode";
        // The second sheet swaps name and code, so the import must map columns by each sheet's own
        // titles, not by position.
        sheet(wb.createSheet("支出功能数据", 1), moved, moved, "Wages,02,2026,,");
        wb.write();
        wb.close();
        System.setProperty("web.realPath", web.getRoot().getPath());
        try {
            Map r = call("ItemGL_ReveOutAcctTypeDealing", "importExcel", "fileName", "items.xls", "id", "");
            assertEquals(r.toString(), "true", r.get("sucflag"));
        } finally {
            System.clearProperty("web.realPath");
        }
        assertEquals("Sales", one("select cName from GL_ReveOutAcctType where cCode='01'"));
        assertEquals("Wages", one("select cName from GL_ReveOutAcctType where cCode='02'"));
    }

    @Test
    public void exportListsTheItemsOfTheKind() {
        freshDb("insert into GL_ReveOutAcctType (cGUID,cCode,cName,iYear,cParentID,iLeaf,iStatus,iRecGiveType) values"
                + " ('r1','01','Wages',2026,'000000',1,1,2), ('r2','02','Sales',2026,'000000',1,1,1)");
        // Only items of the kind named by dict2 are listed: Wages, with iRecGiveType 2, is
        // exported and Sales, with 1, is not.
        String xml = String.valueOf(call("ItemGL_ReveOutAcctTypeDealing", "exportCell", "dict", "GL_ReveOutAcctType2", "id", "100000").get("otherString_0"));
        assertTrue(xml, xml.contains("<row><cell>01</cell><cell>Wages</cell><cell>2026</cell>"));
        assertTrue(xml, !xml.contains("Sales"));
    }
}
