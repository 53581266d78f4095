/*
 * Imports a chart of accounts through GL_AccountDealing.importExcel, from a workbook that
 * AccountWorkbook writes into a temporary web root. The setup supplies account types and cash flow
 * items for trade codes, plus a corporation row. An import with id "07" is expected to create
 * accounts, their books and cash flow items, and to set the corporation's code. Further cases
 * cover a repeated code, a child listed before its parent, a parent row cut short, and a parent
 * loop.
 */
package com.meltavan.a6.finance.business.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The chart of accounts imported from an uploaded Excel workbook. */
public class AccountExcelImportTest extends BaseDataCalls {

    /**
     * Each test gets its own folder, which setUp sets as web.realPath.
     */
    @Rule
    public TemporaryFolder web = new TemporaryFolder();

    @Before
    public void setUp() {
        freshDb("insert into CO_SYSINIT (cSubSysCode,iYear,iMonth) values ('GL',2026,1)",
                "insert into GL_Currency (cGUID,cCode,cName,iNative,iPrecision,iStatus) values ('rmb','RMB','Yuan',1,2,1)",
                "insert into CO_CorporationInfo (cGUID, cName, cTradeFinCode) values ('corp','Demo Ltd','00')",
                "insert into CO_AccountTypeInit (cGUID, cTradeFinCode, cCode, cName, cNameEn, iLeaf, iRight, iProLo) values ('t1','07','1','Assets','Assets',1,1,0), ('t2','07','2','Liabilities','Liabilities',1,1,0)",
                "insert into GL_AcctItemType (cGUID,cCode,cName,cSQLTableName,iStatus) values ('it1','00001','Customer','CM_Customer',1), ('it2','00002','Supplier','CM_Supplier',1)",
                "insert into CO_CashflowItemInit (cGUID, cTradeFinCode, cCode, cName, cParentCode, iAppend, iLeaf, iCashFlow, iflowDirect) values ('f1','00','01','Operating',null,0,0,1,null), ('f2','00','0101','Sales receipts','01',0,1,1,1)");
        System.setProperty("web.realPath", web.getRoot().getPath());
    }

    @After
    public void tearDown() {
        // The property is cleared so that later tests do not see this test's folder.
        System.clearProperty("web.realPath");
    }

    /**
     * Builds an 18-column row in this order: code, name, the dir value (1 or -1 here), three
     * zeros, the type code, level, "1.0", the parent code, then fixed fillers.
     */
    private static String[] account(String code, String name, String dir, String type, String level, String parent) {
        return new String[] {code, name, dir, "0", "0", "0", type, level, "1.0", parent, "", "", "0", "", "0", "0", "0", "1"};
    }

    private Map importWorkbook(String[]... accounts) throws Exception {
        // the upload folder is named with the backslash the code appends to the web root
        AccountWorkbook.write(new File(web.getRoot(), "uploads\\acc.xls"), accounts, new String[0][]);
        // The id 07 matches the cTradeFinCode of both account type rows and is expected to end up
        // on the corporation row.
        return call("GL_AccountDealing", "importExcel", "fileName", "acc.xls", "id", "07");
    }

    @Test
    public void accountsTypesBooksAndCashFlowItemsComeFromTheWorkbook() throws Exception {
        Map r = importWorkbook(account("1002", "Bank", "1", "1", "1", ""), account("100201", "Bank A", "1", "1", "2", "1002"),
                account("2001", "Loans", "-1", "2", "1", ""));
        assertEquals(r.toString(), "true", r.get("sucflag"));
        // Three accounts give three book rows. 1002 becomes a non-leaf because 100201 names it as
        // parent, and its child's full code is "1002." plus "01.".
        assertEquals(3, rows("select * from GL_Account").size());
        assertEquals("1002.01.", one("select cFullCode from GL_Account where cCode='100201'"));
        assertEquals(0, ((Number) one("select iLeaf from GL_Account where cCode='1002'")).intValue());
        assertEquals(3, rows("select * from GL_AccountBook").size());
        // The cash flow items are imported even though their trade code is '00'. The child item's
        // full name joins its parent's name with a hyphen.
        assertEquals("Operating-Sales receipts", one("select cFullName from GL_CashflowItem where cCode='0101'"));
        assertEquals("07", one("select cTradeFinCode from CO_CorporationInfo"));
    }

    @Test
    public void aRepeatedCodeIsRefusedBeforeAnythingIsWritten() throws Exception {
        Map r = importWorkbook(account("1002", "Bank", "1", "1", "1", ""), account("1002", "Bank again", "1", "1", "1", ""));
        // Neither row is written when a code repeats, not even the first one.
        assertEquals("false", r.get("sucflag"));
        assertTrue(String.valueOf(r.get("msg")), String.valueOf(r.get("msg")).contains("\u91cd\u590d"));
        assertTrue(rows("select * from GL_Account").isEmpty());
    }

    @Test(timeout = 20000)
    public void aChildAboveItsParentIsImportedAndAParentLoopIsRefused() throws Exception {
        // 100201 comes first and names 1002, which appears only on the next row; the import still
        // succeeds with both accounts.
        Map r = importWorkbook(account("100201", "Bank A", "1", "1", "2", "1002"), account("1002", "Bank", "1", "1", "1", ""));
        assertEquals(r.toString(), "true", r.get("sucflag"));
        assertEquals(2, rows("select * from GL_Account").size());
        // a parent row that ends before its cParentID column, as a spreadsheet saves it
        Map shortRow = importWorkbook(account("100201", "Bank A", "1", "1", "2", "1002"),
                new String[] {"1002", "Bank", "1", "1", "0", "1", "1", "1", "1.0"});
        // The shorter row still imports, and the count stays at two after this second import.
        assertEquals(shortRow.toString(), "true", shortRow.get("sucflag"));
        assertEquals(2, rows("select * from GL_Account").size());

        // 1001 names 1003, 1003 names 1002, and 1002 names 1001, so no row reaches the top level.
        // The import must fail, and the 20-second timeout fails the test if resolving the loop
        // never ends.
        Map loop = importWorkbook(account("1001", "A", "1", "1", "1", "1003"), account("1002", "B", "1", "1", "1", "1001"),
                account("1003", "C", "1", "1", "1", "1002"));
        assertEquals("false", loop.get("sucflag"));
    }
}
