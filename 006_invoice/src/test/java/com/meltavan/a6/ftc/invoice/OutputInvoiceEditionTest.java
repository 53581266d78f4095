/*
 * Checks that the encrypted output invoice seeded in setUp cannot be loaded, voided, deleted or
 * used for master-data synchronisation while the encryption service's edition check refuses. Each
 * test drives a plugin through Forms or a loader call and wraps it in refused, which demands
 * exactly a BusinessException. It then reads state to show that the header status and the line
 * count are unchanged. setUp has to run first, because it opens a fresh host database and inserts
 * one header with one line.
 */
package com.meltavan.a6.ftc.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.ftc.invoice.plugin.BasicInformationSysPlugin;
import com.meltavan.a6.ftc.invoice.plugin.CancelInvPlugin;
import com.meltavan.a6.ftc.invoice.plugin.SqlDeletePlugin;
import com.meltavan.a6.ftc.invoice.plugin.SqlHLoader;
import com.meltavan.host.HostDb;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

/**
 * The encrypted output invoice is loaded, voided, deleted and
 * synchronised only through the encryption service, whose edition check stays in force.
 */
public class OutputInvoiceEditionTest {

    private final DbSvr db = DbSvr.getDefaultDbService();

    @Before
    public void setUp() {
        HostDb.openFresh();
        // Status 0 and the single line 'l1' under 'out1' are the baseline that state later
        // expects: [{iStatus=0, n=1}].
        db.update("insert into TX_OutputVATInvoice (cGUID, iYear, iMonth, cCode, cInvoiceCode, iStatus, iTaxInvoCat)"
                + " values ('out1', 2026, 12, '0101', '4400', 0, 1)");
        db.update("insert into TX_OutputVATInvoiceLine (cGUID, cHeadGUID, iNumber) values ('l1', 'out1', 1)");
    }

    /**
     * Passes only when the job throws an exception whose class is BusinessException itself. A
     * subclass or any other RuntimeException fails the assertEquals. If the job returns normally,
     * fail throws an AssertionError, which is not a RuntimeException, so it escapes the catch and
     * fails the test.
     */
    private static void refused(Runnable job) {
        try {
            job.run();
            fail("the edition check lets the encrypted output invoice through");
        } catch (RuntimeException e) {
            assertEquals(BusinessException.class, e.getClass());
        }
    }

    /**
     * The subquery counts every line in the table, not only those of out1, and puts that count
     * beside each header's status.
     */
    private String state() {
        return db.getListResult("select h.iStatus, (select count(*) from TX_OutputVATInvoiceLine) n"
                + " from TX_OutputVATInvoice h").toString();
    }

    @Test
    public void billIsLoadedVoidedAndDeletedOnlyPastTheEditionCheck() {
        final SqlDeletePlugin delete = new SqlDeletePlugin();
        // Before mainsql and subsql are set, the delete plugin returns 0 without throwing; once
        // they are set, the same submit must hit the edition check.
        assertEquals(0, Forms.submit(delete, "cGUID", "out1").getReturn());
        delete.setValue("mainsql", "main");
        delete.setValue("subsql", "sub");
        refused(new Runnable() {
            public void run() {
                Forms.submit(delete, "cGUID", "out1");
            }
        });
        refused(new Runnable() {
            public void run() {
                Forms.submit(new CancelInvPlugin(), "cGUID", "out1");
            }
        });
        final SqlHLoader loader = new SqlHLoader();
        loader.setValue("sqlid", "ftc_bi_outputinvline.searchByHeadId");
        refused(new Runnable() {
            public void run() {
                loader.load(new AbstractForm("form"), new DataMsgBus(), "main", new String[] { "cGUID" },
                        new Object[] { "out1" });
            }
        });
        // Shows that none of the three refused calls changed the status or removed the line.
        assertEquals("[{iStatus=0, n=1}]", state());
    }

    @Test
    public void masterDataSyncStopsAtTheEditionCheck() {
        final BasicInformationSysPlugin plugin = new BasicInformationSysPlugin();
        plugin.setValue("sqlid_getCustNull", "outputBasicInformationSys.getCustNull");
        refused(new Runnable() {
            public void run() {
                Forms.submit(plugin);
            }
        });
        assertEquals("[{iStatus=0, n=1}]", state());
    }
}
