/*
 * Tests the department dictionary through the forwarded call: the session values the bridge adds,
 * paged grid loads and a tree node's children, path codes and company set on add, enable and
 * disable rules over the tree, search, renaming, and deletes blocked by employees. Setup installs
 * the department class data with one code-length row, giving level 1 a length of 2. The add helper
 * fails the test as soon as the service refuses, so later steps can rely on the key it returns.
 */
package com.meltavan.a6.finance.business.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.finance.business.base.dealing.CommonDealing;

/** The RPC bridge, and a department added, edited, refused deletion, deleted. */
public class DepartmentDictTest extends BaseDataCalls {

    private static final String DEPT = "CM_Department";

    @Before
    public void setUp() {
        freshDb("insert into CO_ClassData (cGUID, cCode, cName, iMaxLevel, iMaxLength) values ('cdDept','Department','dept',3,9)",
                "insert into CO_ClassDataCodeLength (cGUID, cClassDataGUID, iLevel, iLength, iStatus, ccompguid) values ('cl1','cdDept',1,2,1,'c1')");
    }

    /**
     * Item order is code, name, parent key ("000000" at the top), level, two flags of 1, and an
     * empty key for an add; returns the new row's AccountGUID.
     */
    private String add(String code, String name, String parent, String level) {
        Map r = call("dictService_zzx", "addDictItem", "dict", DEPT,
                "dictItemArr", new String[] {code, name, parent, level, "1", "1", ""});
        assertEquals(r.toString(), "true", r.get("sucflag"));
        return (String) r.get("AccountGUID");
    }

    @Test
    public void bridgeAddsTheSessionToTheAnswer() {
        Map r = call("dictService_zzx", "addDictItem", "dict", DEPT,
                "dictItemArr", new String[] {"01", "Finance", "000000", "1", "1", "1", ""});
        assertEquals("true", r.get("sucflag"));
        // userId 1 is the admin user freshDb inserts, and loginDate comes back in the form
        // yyyy-MM-dd.
        assertEquals("1", r.get("userId"));
        assertTrue(r.toString(), String.valueOf(r.get("loginDate")).matches("\\d{4}-\\d{2}-\\d{2}"));
    }

    @Test
    public void gridLoadsAPageAndTheChildrenOfATreeNode() {
        String top = add("01", "Finance", "000000", "1");
        add("0101", "Cashier", top, "2");
        add("02", "Sales", "000000", "1");
        Map all = call("dictService_zzx", "loadDict", "dict", DEPT, "current", "1", "pagesize", "20");
        assertEquals(3, all.get("totalrow"));
        assertTrue(String.valueOf(all.get("xml")).contains("<![CDATA[Cashier]]>"));
        // treeGUID, treeField cParentID and flag 1 limit the load to the node's children: Cashier
        // under Finance, not the top-level Sales.
        Map under = call("dictService_zzx", "loadDict", "dict", DEPT, "current", "1", "pagesize", "20",
                "treeGUID", top, "treeField", "cParentID", "flag", "1");
        assertEquals(1, under.get("totalrow"));
        assertTrue(String.valueOf(under.get("xml")).contains("Cashier"));
        assertTrue(!String.valueOf(under.get("xml")).contains("Sales"));
    }

    @Test
    public void gridLoadGivesDepartmentsAndEmployeesWithoutCompanyTheHeadOffice() {
        db.update("insert into CM_Department (cGUID,cCode,cName,cParentID,iLevel,iLeaf,iStatus) values ('d1','01','Finance','000000',1,1,1)");
        db.update("insert into CM_Employee (cGUID,cCode,cName,cDeptGUID,iStatus) values ('e1','001','Ann','d1',1)");
        // Only the load runs here, and its answer is not checked; afterwards the empty ccompguid
        // of both department and employee reads c1, the head office freshDb inserts.
        call("dictService_zzx", "loadDict", "dict", DEPT, "current", "1", "pagesize", "20");
        assertEquals("c1", one("select ccompguid from CM_Department where cGUID='d1'"));
        assertEquals("c1", one("select ccompguid from CM_Employee where cGUID='e1'"));
    }

    @Test
    public void addSetsPathAndCompanyAndRefusesARepeatedCode() {
        String top = add("01", "Finance", "000000", "1");
        String sub = add("0101", "Cashier", top, "2");
        // Each level adds a "000" segment to the path, so the top row gets 000 and its child
        // 000.000; adding the child also sets the parent's iLeaf to 0.
        assertEquals("000", one("select cPathCode from CM_Department where cGUID=?", top));
        assertEquals("000.000", one("select cPathCode from CM_Department where cGUID=?", sub));
        assertEquals("c1", one("select ccompguid from CM_Department where cGUID=?", sub));
        assertEquals(0, ((Number) one("select iLeaf from CM_Department where cGUID=?", top)).intValue());
        // Code 01 is already taken at the top level, so this add is refused.
        Map again = call("dictService_zzx", "addDictItem", "dict", DEPT,
                "dictItemArr", new String[] {"01", "Other", "000000", "1", "1", "1", ""});
        assertEquals("false", again.get("sucflag"));
    }

    @Test
    public void disableWaitsForTheChildrenAndEnableForTheParent() {
        String top = add("01", "Finance", "000000", "1");
        String sub = add("0101", "Cashier", top, "2");
        // A parent cannot be disabled while its child is enabled; once the child is disabled, the
        // parent goes to iStatus 2. Enabling runs the other way round: the child is refused while
        // its parent is disabled.
        assertEquals("false", call("dictService_zzx", "invDictTreeItem", "dict", DEPT, "dictItemArr", new String[] {top}).get("sucflag"));
        assertEquals("true", call("dictService_zzx", "invDictTreeItem", "dict", DEPT, "dictItemArr", new String[] {sub}).get("sucflag"));
        assertEquals("true", call("dictService_zzx", "invDictTreeItem", "dict", DEPT, "dictItemArr", new String[] {top}).get("sucflag"));
        assertEquals(2, ((Number) one("select iStatus from CM_Department where cGUID=?", top)).intValue());
        assertEquals("false", call("dictService_zzx", "unInvDictTreeItem", "dict", DEPT, "dictItemArr", new String[] {sub}).get("sucflag"));
        assertEquals("true", call("dictService_zzx", "unInvDictTreeItem", "dict", DEPT, "dictItemArr", new String[] {top}).get("sucflag"));
        assertEquals(1, ((Number) one("select iStatus from CM_Department where cGUID=?", top)).intValue());
    }

    @Test
    public void searchFindsByCodeAndName() {
        add("01", "Finance", "000000", "1");
        add("02", "Sales", "000000", "1");
        // The empty code filter does not narrow the search, and "Sal" matches only Sales as part
        // of its name.
        Map r = call("dictService_zzx", "searchCell", "dict", DEPT, "findcCode", "", "findcName", "Sal",
                "cCodeField", "cCode", "cNameField", "cName");
        String xml = String.valueOf(r.get("xml"));
        assertTrue(xml, xml.contains("Sales"));
        assertTrue(xml, !xml.contains("Finance"));
    }

    @Test
    public void editRenames() {
        String g = add("01", "Finance", "000000", "1");
        Map r = call("dictService_zzx", "editDictItem", "dict", DEPT,
                "dictItemArr", new String[] {"01", "Finance and accounts", "000000", "1", "1", "1", g});
        assertEquals(r.toString(), "true", r.get("sucflag"));
        assertEquals("Finance and accounts", one("select cName from CM_Department where cGUID=?", g));
        // The second name contains a single quote, which must reach the stored value unchanged.
        r = call("dictService_zzx", "editDictItem", "dict", DEPT,
                "dictItemArr", new String[] {"01", "Buyers' office", "000000", "1", "1", "1", g});
        assertEquals(r.toString(), "true", r.get("sucflag"));
        assertEquals("Buyers' office", one("select cName from CM_Department where cGUID=?", g));
    }

    @Test
    public void deleteIsRefusedWhileAnEmployeeUsesTheDepartment() {
        String g = add("01", "Finance", "000000", "1");
        db.update("insert into CM_Employee (cGUID,cCode,cName,cDeptGUID,iStatus) values ('e1','001','Ann',?,1)", g);
        // The check names the blocking employee in msg; the delete is refused too, and goes
        // through once CM_Employee is empty.
        Map check = call("dictService_zzx", "checkAfterDelButtonClicked", "dict", DEPT, "dictItemArr", new String[] {g});
        assertEquals("false", check.get("sucflag"));
        assertTrue(String.valueOf(check.get("msg")).contains("Ann"));
        Map refused = call("dictService_zzx", "delDictTreeItem", "dict", DEPT, "dictItemArr", new String[] {g});
        assertEquals("false", refused.get("sucflag"));
        assertEquals(1, rows("select * from CM_Department").size());

        db.update("delete from CM_Employee");
        Map r = call("dictService_zzx", "delDictTreeItem", "dict", DEPT, "dictItemArr", new String[] {g});
        assertEquals(r.toString(), "true", r.get("sucflag"));
        assertTrue(rows("select * from CM_Department").isEmpty());
    }

    @Test
    public void relatedDataOfADepartmentIsOnlyWhatRefersToIt() {
        db.update("insert into CM_Employee (cGUID,cCode,cName,cDeptGUID,iStatus) values ('e1','001','Ann','d1',1), ('e2','002','Bob','d2',1)");
        // Called directly with no departments present, deleteRefData removes only the employee
        // whose cDeptGUID is d1, and Bob of d2 stays.
        new CommonDealing().deleteRefData(DEPT, "d1", db);
        assertEquals("[{cGUID=e2}]", rows("select cGUID from CM_Employee").toString());
    }
}
