/*
 * Covers named query projects saved and updated through ProjectUpdatePlugin, and the batch insert
 * of DbBatchService, on a database opened fresh before each test. submit builds a form and a
 * message bus, sends the given pairs, and runs the plugin's submit action; the form's return then
 * holds the saved project's key. The sent values are stored as JSON text in PT_PROJECT_SAVE, which
 * the assertions search for a key-value fragment.
 */
package com.meltavan.a6.finance.business.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

/** Saved query projects of a form, and the batch insert. */
public class ProjectAndBatchTest {

    private final DbSvr db = DbSvr.getDefaultDbService();

    @Before
    public void setUp() {
        HostDb.openFresh();
    }

    /**
     * keyValues alternate key and value; an odd count would index past the array on the last pair.
     */
    private AbstractForm submit(String action, String... keyValues) {
        AbstractForm form = new AbstractForm("acctbook");
        DataMsgBus bus = new DataMsgBus();
        bus.setForm(form);
        bus.setNewAction(action);
        for (int i = 0; i < keyValues.length; i += 2) {
            bus.send(keyValues[i], keyValues[i + 1]);
        }
        new ProjectUpdatePlugin().doSubmitAction(form, bus);
        return form;
    }

    @Test
    public void aProjectIsSavedOnceByNameAndUpdatedByItsKey() {
        // saveProj returns the new row's cGuid, and the later update uses it to address the same
        // row.
        String guid = (String) submit("saveProj", "projName", "March", "startAcct", "1001").getReturn();
        assertTrue(db.getStringResult("select thevalue from PT_PROJECT_SAVE where cGuid=?", guid).contains("\"startAcct\":\"1001\""));
        try {
            // A second save under the name March is refused even though its values differ, and the
            // CodeException message carries the duplicate-name key.
            submit("saveProj", "projName", "March", "startAcct", "1002");
            fail("saved twice");
        } catch (CodeException e) {
            assertTrue(e.getMessage().contains("project.Douplicated.name.Error"));
        }
        // updateProj finds the row by the key sent as proj, not by name, so reusing the name here
        // raises no error and the stored startAcct changes from 1001 to 1002.
        submit("updateProj", "proj", guid, "startAcct", "1002");
        assertTrue(db.getStringResult("select thevalue from PT_PROJECT_SAVE where cGuid=?", guid).contains("\"startAcct\":\"1002\""));
    }

    @Test
    public void batchInsertWritesEveryRowByTheFirstRowsFields() {
        // Each row is a LinkedHashMap with the same fields in the same order, cGUID then
        // cSubSysCode, as the test name says the columns come from the first row.
        List<Map> rows = new ArrayList<Map>();
        for (String[] r : new String[][] { { "x1", "GL" }, { "x2", "TX" } }) {
            Map row = new LinkedHashMap();
            row.put("cGUID", r[0]);
            row.put("cSubSysCode", r[1]);
            rows.add(row);
        }
        new DbBatchService().batchInsert("CO_SysClosing", rows);
        // Reading back x2, the second row, shows that rows after the first are written too, not
        // only the one whose fields set the columns.
        assertEquals("TX", db.getStringResult("select cSubSysCode from CO_SysClosing where cGUID='x2'"));
    }
}
