/*
 * Runs ControlListData on a bus whose list holds rows of field values, using the form's getlinesql
 * attribute as a query template. Each {name} in the template is filled from a row's value of that
 * key, and the query's result rows replace the list. One row gives its matching account, and its
 * value is also left on the bus; two rows give their results one after the other, in row order.
 */
package com.meltavan.a6.finance.business.bm;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

/** The line data of a list body, queried with the values of its row. */
public class ControlListDataTest {

    @Test
    public void theLineQueryRunsWithTheRowsValuesAndItsRowsReplaceTheList() {
        // Each test opens its own fresh database.
        HostDb.openFresh();
        // Two accounts with distinct codes, so each filled query matches exactly one.
        DbSvr.getDefaultDbService().update("insert into GL_Account (cGUID,cCode,cName) values ('a1','6601','Selling'), ('a2','6602','Admin')");
        AbstractForm form = new AbstractForm("bill");
        // {cAcctCode} is replaced by the row's cAcctCode value.
        form.setAttribute("getlinesql", "select cGUID, cName from GL_Account where cCode = {cAcctCode}");
        DataMsgBus bus = new DataMsgBus();
        // The action is set empty, yet the list is still reloaded, as the assertions show.
        bus.setNewAction("");
        Map row = new HashMap();
        row.put("cAcctCode", "6602");
        // The list sent holds one row carrying only the key the query needs.
        bus.send("list", Arrays.asList(row));
        // After the call the bus list holds query results instead of the rows sent.
        new ControlListData().doSubmitAction(form, bus);
        // The list comes back under the same bus key.
        List<Map> lines = (List<Map>) bus.get("list");
        // Code 6602 yields only the Admin account.
        assertEquals(1, lines.size());
        assertEquals("Admin", lines.get(0).get("cName"));
        // The row's value is also left on the bus under its own key.
        assertEquals("6602", bus.get("cAcctCode"));
    }

    @Test
    public void eachRowsLineQueryKeepsItsRowsInTheList() {
        HostDb.openFresh();
        DbSvr.getDefaultDbService().update("insert into GL_Account (cGUID,cCode,cName) values ('a1','6601','Selling'), ('a2','6602','Admin')");
        AbstractForm form = new AbstractForm("bill");
        form.setAttribute("getlinesql", "select cGUID, cName from GL_Account where cCode = {cAcctCode}");
        DataMsgBus bus = new DataMsgBus();
        bus.setNewAction("");
        Map first = new HashMap();
        first.put("cAcctCode", "6601");
        Map second = new HashMap();
        second.put("cAcctCode", "6602");
        // Two rows, each with a different code, in this order.
        bus.send("list", Arrays.asList(first, second));
        new ControlListData().doSubmitAction(form, bus);
        List<Map> lines = (List<Map>) bus.get("list");
        // Each row's result is kept: 2 accounts, not only the last row's.
        assertEquals(2, lines.size());
        assertEquals("Selling", lines.get(0).get("cName"));
        assertEquals("Admin", lines.get(1).get("cName"));
    }
}
