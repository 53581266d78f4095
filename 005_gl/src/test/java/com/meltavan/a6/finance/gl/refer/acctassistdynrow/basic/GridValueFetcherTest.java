/*
 * Checks the SQL that GridValueFetcher builds for autocomplete and the script it returns to fill a
 * grid row. Each test seeds the database from assist.sql through Gl.open, then acSql turns a refer
 * template plus bus settings into SQL. The tests check that text directly, or run it through
 * names, which binds a typed code and collects the cName column. The last test calls
 * getReferContent instead, and checks the setCellValue script it produces for a found and a
 * missing code.
 */
package com.meltavan.a6.finance.gl.refer.acctassistdynrow.basic;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.meltavan.a6.finance.gl.Gl;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.basicWidget.grid.GridCommand;

/** The assist refer (autocomplete SQL, and the content of a code put into a grid row). */
public class GridValueFetcherTest {

    /**
     * The template has {top} and {code} placeholders and a literal tableName; the expected output
     * shows getAcSql putting 20 for {top}, the bus's cHsxmTName for tableName, and appending % to
     * the code pattern.
     */
    private static final String REFER = "select top {top} cGUID, cCode, cName from tableName where cCode like '{code}' order by cCode";

    /** The names the refer SQL lists for code, bound as the host binds it. */
    private static List<Object> names(String sql, String code) {
        // The SQL still carries the {code} placeholder, so the bus holds the typed code under that
        // key for the query to bind.
        DataMsgBus values = Gl.bus("code", code);
        List<Object> names = new ArrayList<Object>();
        for (Object row : DbSvr.getDefaultDbService().getListResult(sql, values)) {
            // Rows come back as maps, and only the display name is kept, in query order, so
            // assertions can compare a plain list.
            names.add(((Map) row).get("cName"));
        }
        return names;
    }

    private static String acSql(String referSql, String... bus) {
        // A fresh fetcher per call, so a referSql set in one test never reaches another.
        GridValueFetcher fetcher = new GridValueFetcher();
        fetcher.setValue("referSql", referSql);
        return fetcher.getAcSql(Gl.bus(bus));
    }

    @Test
    public void referListsTheLeafDepartmentsStartingWithTheCode() {
        Gl.open("assist.sql");
        String sql = acSql(REFER, "cHsxmTName", "CM_Department");
        // For CM_Department, the expected SQL also gains iLeaf=1, so only leaf departments are
        // offered.
        assertEquals("select top 20 cGUID, cCode, cName from CM_Department where cCode like '{code}%' and iLeaf=1 order by cCode", sql);
        // Code 01 becomes the pattern 01% and matches both leaf departments under it, ordered by
        // cCode.
        assertEquals("[Finance, Sales office]", names(sql, "01").toString());
    }

    @Test
    public void materialShowsItsSpecAndTheRemarkFilters() {
        Gl.open("assist.sql");
        // The expected material names carry the spec in parentheses when one exists ("Nut " has
        // none).
        assertEquals("[Bolt(M8), Nut ]", names(acSql(REFER, "cHsxmTName", "CM_Material"), "M").toString());
        // The cRemark bus value is added as an extra filter, so the material with no spec drops
        // out.
        assertEquals("[Bolt(M8)]", names(acSql(REFER, "cHsxmTName", "CM_Material", "cRemark", "cSpec is not null"), "M").toString());
    }

    @Test
    public void accountSetFormKeepsAccountsHoldingEveryItemType() {
        Gl.open("assist.sql");
        // With the account-book setup form id and two item types, the expected result keeps only
        // accounts carrying both t2 and t3.
        String sql = acSql("select top {top} acct.cGUID, acct.cCode, acct.cFullName as cName from GL_Account acct where acct.cCode like '{code}' order by acct.cCode",
                "pt_formid", "finance_gl_acctbook_multi_general_setup", "acctItemType", "t2,t3");
        // An empty code gives the pattern %, so every account passes the code test and only the
        // item-type rule filters.
        assertEquals("[Admin expenses]", names(sql, "").toString());
    }

    @Test
    public void controlAppliesTheUsersDataRight() {
        Gl.open("assist.sql");
        // Declares cDeptGUID as a data-right item over CM_Department, then gives user 1 the single
        // allowed value d2.
        DbSvr.getDefaultDbService().update("insert into PL_DataRightItem (cCode, cName) values ('cDeptGUID','CM_Department')");
        DbSvr.getDefaultDbService().update("insert into PL_DataRight (cGUID, cUserGUID, cTab, cDataItem, cDataValues) values ('r1','1','ASJQX','cDeptGUID','d2')");
        // With control true the same query as the first test narrows from two departments to the
        // one the right allows.
        assertEquals("[Finance]", names(acSql(REFER, "cHsxmTName", "CM_Department", "control", "true"), "01").toString());
    }

    @Test
    public void referContentFillsTheRowOrBlanksItsColumns() {
        Gl.open("assist.sql");
        GridValueFetcher fetcher = new GridValueFetcher();
        // The data SQL's ? takes the bus code, and its column aliases must match the referCols
        // names, which are separated by semicolons.
        fetcher.setValue("dataSql", "select cGUID as cHsxmGUID, cName as cHsxmName from tableName where cCode = ?");
        fetcher.setValue("referCols", "cHsxmGUID;cHsxmName");
        // Each refer column becomes one setCellValue call on the widget and row named on the bus,
        // in the order referCols lists them.
        assertEquals("w('hsxm').setCellValue('r1', 'cHsxmGUID', 'm1');\nw('hsxm').setCellValue('r1', 'cHsxmName', 'Bolt(M8)');\n",
                fetcher.getReferContent(new GridCommand("hsxm"), Gl.bus("cHsxmTName", "CM_Material", "code", "M01", "rowid", "r1")));
        // An unknown code (M99) still writes every refer column, each as an empty string, so stale
        // values from an earlier code are cleared.
        assertEquals("w('hsxm').setCellValue('r1', 'cHsxmGUID', '');\nw('hsxm').setCellValue('r1', 'cHsxmName', '');\n",
                fetcher.getReferContent(new GridCommand("hsxm"), Gl.bus("cHsxmTName", "CM_Material", "code", "M99", "rowid", "r1")));
    }
}
