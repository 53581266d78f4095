/*
 * Drives three encrypted-invoice entry points on a fresh database that holds one output invoice:
 * the save plugin, the load plugin and the query API. Each one is expected to throw
 * BusinessException with the permission message. After the refused save the table still holds only
 * the seeded row. After the refused load the bus has no cCode. Together these show that nothing is
 * written or read before the check stops the call.
 */
package com.meltavan.a6.finance.business.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.finance.business.invoice.service.EncryptDbSynchronizeUpdatePlugin;
import com.meltavan.a6.finance.business.invoice.service.EncryptService;
import com.meltavan.a6.finance.business.invoice.service.EncryptSqlLoadPlugin;
import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

/**
 * Bills saved and loaded with column encryption, and the encryption API.
 * Every path passes the edition check first, which stays in force: no edition here, so each
 * stops with the permission message before the database is touched.
 */
public class EncryptedInvoiceTest {

    /**
     * The permission check compares this text with the thrown message exactly.
     */
    private static final String NO_PERMISSION = "您没有使用该功能的权限，请联系管理员获取权限后再执行操作。";

    private final DbSvr db = DbSvr.getDefaultDbService();

    @Before
    public void setUp() {
        HostDb.openFresh();
        // out1 is the baseline row: the save test expects the count to stay at one, and the load
        // test looks the row up by its cGUID.
        db.update("insert into TX_OutputVATInvoice (cGUID, iYear, iMonth, cCode) values ('out1', 2026, 12, '0101')");
    }

    /**
     * Passes only when job throws BusinessException with NO_PERMISSION. A normal return fails the
     * test, a BusinessException with another message fails the assertEquals, and any other
     * exception propagates and errors the test.
     */
    private static void refused(Runnable job) {
        try {
            job.run();
            fail("the edition check lets the encrypted invoice through");
        } catch (BusinessException e) {
            assertEquals(NO_PERMISSION, e.getMessage());
        }
    }

    @Test
    public void saveStopsAtTheEditionCheck() {
        final EncryptDbSynchronizeUpdatePlugin plugin = new EncryptDbSynchronizeUpdatePlugin();
        // Table and mainPK tell the plugin where to write; out2 is a new key, so a save that went
        // through would add a second row.
        plugin.setValue("Table", "TX_OutputVATInvoice");
        plugin.setValue("mainPK", "cGUID");
        final DataMsgBus bus = new DataMsgBus();
        bus.send("cGUID", "out2");
        bus.send("iYear", "2026");
        bus.send("iNTaxAmount", "1234.50");
        refused(new Runnable() {
            public void run() {
                plugin.doSubmitInTransaction(new AbstractForm("f"), bus);
            }
        });
        // Still one row, so out2 was never inserted.
        assertEquals(1, db.getListResult("select cGUID from TX_OutputVATInvoice").size());
    }

    @Test
    public void loadStopsAtTheEditionCheck() {
        final EncryptSqlLoadPlugin plugin = new EncryptSqlLoadPlugin();
        // The {cGUID} placeholder names the bus key sent below, out1.
        plugin.setValue("mainsql", "select cGUID, cCode from TX_OutputVATInvoice where cGUID = {cGUID}");
        final DataMsgBus bus = new DataMsgBus();
        bus.send("cGUID", "out1");
        refused(new Runnable() {
            public void run() {
                plugin.doSubmitAction(new AbstractForm("f"), bus);
            }
        });
        // No cCode on the bus shows the load query did not run.
        assertEquals(null, bus.getValue("cCode"));
    }

    @Test
    public void apiQueryStopsAtTheEditionCheck() {
        refused(new Runnable() {
            public void run() {
                // An empty parameter map; the call is expected to throw before any query runs.
                new EncryptService().query(db, "select cGUID from TX_OutputVATInvoice", new HashMap());
            }
        });
    }
}
