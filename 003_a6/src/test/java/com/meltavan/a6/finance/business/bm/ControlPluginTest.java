/*
 * Seeds four budget-book rows and runs ControlPlugin's delete paths, checking which rows remain by
 * their GUIDs. The rows are u1 for bill p1 and u2 for bill p2, both ap, plus u3 and u4 for lines
 * vl1 and vl2 of voucher v1, both gl. bmDelete removes a bill's rows by its cguid, or a voucher's
 * rows by the line GUIDs in the list. bmDeleteCheck on a bill type with no control set up removes
 * nothing.
 */
package com.meltavan.a6.finance.business.bm;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

/** A bill's or voucher line's budget use taken back; no check where the bill type is not controlled (delete paths). */
public class ControlPluginTest {

    private final DbSvr db = DbSvr.getDefaultDbService();

    @Before
    public void setUp() {
        // Both tests start from these four rows.
        HostDb.openFresh();
        // Voucher v1's two lines are booked separately, so a line delete can take one without the
        // other.
        db.update("insert into BM_BudgetBook (cGUID,cBillGUID,cBillLineGUID,cDataSource,iAMT) values"
                + " ('u1','p1','pl1','ap',100), ('u2','p2','pl2','ap',50), ('u3','v1','vl1','gl',30), ('u4','v1','vl2','gl',20)");
    }

    /**
     * keyValues alternates key and value; an odd count would fail on the missing value.
     */
    private DataMsgBus submit(String busCode, String action, Object... keyValues) {
        AbstractForm form = new AbstractForm("bill");
        form.setAttribute("cbuscode", busCode);
        form.setAttribute("listname", "lines");
        DataMsgBus bus = new DataMsgBus();
        bus.setForm(form);
        bus.setNewAction(action);
        // Each pair is sent to the bus before the plugin runs.
        for (int i = 0; i < keyValues.length; i += 2) {
            bus.send((String) keyValues[i], keyValues[i + 1]);
        }
        new ControlPlugin().doSubmitAction(form, bus);
        return bus;
    }

    /**
     * Lists the remaining GUIDs comma-joined in GUID order, so the comparisons do not depend on
     * row order.
     */
    private String left() {
        // With no rows left, group_concat gives null.
        return db.getStringResult("select group_concat(cGUID order by cGUID) from BM_BudgetBook");
    }

    @Test
    public void deletingABillOrVoucherLinesTakesBackTheirBudgetUse() {
        // The bill is deleted by its cguid.
        submit("ap", "bmDelete", "cguid", "p1");
        // Only p1's row u1 goes.
        assertEquals("u2,u3,u4", left());
        Map line = new HashMap();
        line.put("voulineguid", "vl2");
        // For gl the list is read under the form's list name, and each line's voulineguid selects
        // its row.
        submit("gl", "bmDelete", "lines", Arrays.asList(line));
        // Only vl2's row u4 goes; vl1's u3 stays, although both belong to voucher v1.
        assertEquals("u2,u3", left());
    }

    @Test
    public void anUncontrolledBillTypeIsNotCheckedBeforeDelete() {
        // No BM_BudgetControl rows exist, so 'ap' is not controlled, and listing p1 and p2 neither
        // refuses nor deletes anything.
        submit("ap", "bmDeleteCheck", "listData", "p1,p2");
        // All four rows remain.
        assertEquals("u1,u2,u3,u4", left());
    }
}
