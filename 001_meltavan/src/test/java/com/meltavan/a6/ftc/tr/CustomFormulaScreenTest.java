/*
 * Drives the custom-formula screens' plug-ins against the rows of TrRows.open. FormulaGuidePlugin
 * builds parameter widgets and an insert script for a SQL formula. BeforeSaveFormulaPlugin checks
 * names, notes and parameter placeholders before a save, and FormulaPlugin saves.
 * FormulaTypePlugin numbers, renames and deletes categories. The list plug-ins fill drop-downs.
 * Each call gets a DataMsgBus whose action (insert, update, delete or none) selects the plug-in's
 * branch, and effects are read back from the database or the form's widget data.
 */
package com.meltavan.a6.ftc.tr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.ftc.tr.common.FormulaGuidePlugin;
import com.meltavan.a6.ftc.tr.plugin.BeforeSaveFormulaPlugin;
import com.meltavan.a6.ftc.tr.plugin.FormulaPlugin;
import com.meltavan.a6.ftc.tr.plugin.FormulaTypePlugin;
import com.meltavan.a6.ftc.tr.plugin.FunctionPlugin;
import com.meltavan.a6.ftc.tr.plugin.RegisterForgeBeforeCalcPlugin;
import com.meltavan.a6.ftc.tr.plugin.TaxMountPlugin;
import com.meltavan.a6.ftc.tr.plugin.UpdateParamPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

/** The custom-formula screens (guide, check, save, categories, lists). */
public class CustomFormulaScreenTest {

    private DbSvr db;

    private AbstractForm form;

    @Before
    public void setUp() throws Exception {
        db = TrRows.open();
        form = new AbstractForm("formula");
    }

    /**
     * Sets the action first, then sends key, value pairs. Values are Objects so a grid list can be
     * sent, and a null action stands for a call with no action.
     */
    private static DataMsgBus bus(String action, Object... kv) {
        DataMsgBus bus = new DataMsgBus();
        bus.setNewAction(action);
        for (int i = 0; i < kv.length; i += 2) {
            bus.send((String) kv[i], kv[i + 1]);
        }
        return bus;
    }

    /**
     * Builds one row of the parameter grid in the shape the save check reads. GRID_ROWID is always
     * "1".
     */
    private static Map<String, Object> row(String enName, String name, String type) {
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("cEnName", enName);
        m.put("cName", name);
        m.put("iType", type);
        m.put("GRID_ROWID", "1");
        return m;
    }

    /**
     * Returns the first column of the query as text. It is used for counts and for single values
     * alike.
     */
    private String count(String sql) {
        return db.getStringResult(sql);
    }

    @Test
    public void guideBuildsTheParameterWidgetsAndTheInsertScript() {
        new FormulaGuidePlugin().onFormCreate(form, bus(null, "cguid", "f1"));
        String events = form.getEvents().toString();
        // Formula f1 gets one widget per parameter, acct then month, in that order.
        assertTrue(events, events.contains("update layout paramsLayout: [acct, month]"));
        // The script quotes the acct value and leaves month bare, building FZJE("acct",month).
        assertTrue(events, events.contains("var value=\"FZJE(\"+\"\\\"\"+wg('acct')+\"\\\"\"+\",\"+wg('month')+\")\";"));
    }

    @Test
    public void guideRefusesAFormulaThatIsNoSqlFormula() {
        // Gain-data type 2 marks a formula the guide must refuse, even though it is enabled.
        db.execute("insert into CO_Formula (cGUID, cName, cEnName, iGainDataType, iStatus) values ('f2', 'View', 'VIEWF', 2, 1)");
        try {
            new FormulaGuidePlugin().onFormCreate(form, bus(null, "cguid", "f2"));
            fail("a view formula was opened");
        } catch (BusinessException e) {
            assertEquals("公式f2不存在、未启用或取数类型不是SQL", e.getMessage());
        }
    }

    @Test
    public void checkBeforeSavingAFormula() {
        BeforeSaveFormulaPlugin check = new BeforeSaveFormulaPlugin();
        check.setValue("sqlId", "formulaType.sameName");
        List<Map<String, Object>> grid = new ArrayList<Map<String, Object>>();
        grid.add(row("code", "科目", "1"));
        // A placeholder written with a suffix, {code:a}, still counts as the grid's code
        // parameter.
        assertTrue(check.doBeforeAction(bus("insert", "cEnName", "FZYE", "csql", "select 1 where 'x' = {code:a}", "formulaparamgrid", grid)));
        grid.add(row("", "", ""));
        // The all-blank row is removed from the caller's own list, so the grid shrinks back to one
        // row. With no csql sent, the placeholder check passes.
        assertTrue(check.doBeforeAction(bus("insert", "cEnName", "FZYE", "formulaparamgrid", grid)));
        assertEquals(1, grid.size());
        // Updating f1 under its own name FZJE passes, though inserting FZJE is refused below.
        assertTrue(check.doBeforeAction(bus("update", "cGUID", "f1", "cEnName", "FZJE")));
        // a blank row, and a name that starts another name
        grid.add(0, row("", "", ""));
        grid.add(row("codeb", "科目", "1"));
        // Both {code} and {codeb:0} resolve, so code is not taken as already matched just because
        // codeb starts with it.
        assertTrue(check.doBeforeAction(bus("insert", "cEnName", "FZYE", "csql", "select 1 where a = {code} and b = {codeb:0}", "formulaparamgrid", grid)));
        // Each row lists the action, name, SQL and the expected message: a duplicate name on
        // insert, a placeholder with no grid row, and a grid parameter absent from the SQL ({cod}
        // does not count as code).
        String[][] refused = {
            {"insert", "FZJE", "select 1", "公式名已存在!"},
            {"insert", "FZYE", "select 1 where a = {code} and b = {other}", "参数 other 未赋值!"},
            {"insert", "FZYE", "select 1 where a = {cod}", "sql中并无code参数"},
        };
        for (String[] r : refused) {
            // Each refused case gets its own grid, since the check can change the list it is
            // given.
            List<Map<String, Object>> g = new ArrayList<Map<String, Object>>();
            g.add(row("code", "科目", "1"));
            try {
                check.doBeforeAction(bus(r[0], "cEnName", r[1], "csql", r[2], "formulaparamgrid", g));
                fail(r[3]);
            } catch (BusinessException e) {
                assertEquals(r[3], e.getMessage());
            }
        }
        try {
            // 101 copies of a three-byte character make 303 bytes, three over the 300-byte limit.
            check.doBeforeAction(bus("insert", "cEnName", "FZYE", "cNote", new String(new char[101]).replace('\0', '注')));
            fail("a note of 303 bytes");
        } catch (BusinessException e) {
            assertEquals("备注必须在300字节以内", e.getMessage());
        }
    }

    @Test
    public void saveUpdatesTheFormulaAndDropsItsParameters() {
        FormulaPlugin save = new FormulaPlugin();
        save.setValue("sqlid", "formulaType.updateFormula");
        // No parameter grid is sent, so after the update CO_FormulaParam holds no rows.
        save.doSubmitAction(form, bus("update", "cGUID", "f1", "cName", "借方", "cEnName", "FZJE", "cNote", "n",
                "cSql", "select 1", "iregister", "1"));
        assertEquals("select 1", count("select cSql from CO_Formula where cGUID = 'f1'"));
        assertEquals("0", count("select count(*) from CO_FormulaParam"));
    }

    @Test
    public void categoriesNumberedRenamedAndDeletedWhenEmpty() {
        FormulaTypePlugin type = new FormulaTypePlugin();
        // The new category gets the largest existing cGUID plus one: only 7 exists, so it becomes
        // 8.
        type.doSubmitAction(form, bus("insert", "cName", "Tax"));
        assertEquals("Tax", count("select cName from CO_FormulaCategory where cGUID = 8"));
        type.doSubmitAction(form, bus("update", "cGUID", "8", "cName", "Taxes"));
        assertEquals("Taxes", count("select cName from CO_FormulaCategory where cGUID = 8"));
        type.doSubmitAction(form, bus("delete", "cGUID", "8"));
        // Deleting the empty category 8 leaves category 7 alone in the table.
        assertEquals("1", count("select count(*) from CO_FormulaCategory"));
        try {
            // Category 7 still has formulas, so the delete is refused with a CodeException whose
            // code carries the message.
            type.doSubmitAction(form, bus("delete", "cGUID", "7"));
            fail("a category with formulas was deleted");
        } catch (CodeException e) {
            assertEquals("该类型下面有公式!!不能删除.", e.getCode());
        }
        // the first category of an empty table
        db.execute("delete from CO_FormulaCategory");
        type.doSubmitAction(form, bus("insert", "cName", "First"));
        assertEquals("First", count("select cName from CO_FormulaCategory where cGUID = 1"));
    }

    @Test
    public void functionDropDownOfACategory() {
        FunctionPlugin functions = new FunctionPlugin();
        functions.setValue("functionsqlid", "formulaType.functions");
        functions.doSubmitAction(form, bus(null, "cCategoryGUID", "7"));
        assertEquals("FZJE", ((Map) ((List) form.getWidgetData().get("functionname")).get(0)).get("code"));
        functions.doSubmitAction(form, bus(null, "cCategoryGUID", "9"));
        // A category with no functions gives an empty list, not a missing entry.
        assertTrue(((List) form.getWidgetData().get("functionname")).isEmpty());
    }

    @Test
    public void taxItemListsByFetchType() {
        // With fetch type SHM the options carry item names, with SM they carry item codes. Both
        // plug-ins write to the seachParam widget.
        new TaxMountPlugin().doSubmitAction(form, bus(null, "taxCategoryCode", "增值税", "fetchtype", "SHM"));
        assertEquals("成品油", ((Map) ((List) form.getWidgetData().get("seachParam")).get(0)).get("name"));
        new UpdateParamPlugin().doSubmitAction(form, bus(null, "taxCategoryCode", "增值税", "fetchtype", "SM"));
        List items = (List) form.getWidgetData().get("seachParam");
        assertEquals(2, items.size());
        assertEquals("0102", ((Map) items.get(1)).get("code"));
        try {
            // A tax kind with no rates is refused instead of giving an empty list.
            new TaxMountPlugin().doSubmitAction(form, bus(null, "taxCategoryCode", "消费税", "fetchtype", "SHM"));
            fail("a tax without rates");
        } catch (BusinessException e) {
            assertEquals("该税种未设置税额!!", e.getMessage());
        }
    }

    @Test
    public void preCalculationHookLetsTheCalculationGoOn() {
        // The hook returns true, so the calculation goes on.
        assertTrue(new RegisterForgeBeforeCalcPlugin().doBeforeAction(bus(null)));
    }
}
