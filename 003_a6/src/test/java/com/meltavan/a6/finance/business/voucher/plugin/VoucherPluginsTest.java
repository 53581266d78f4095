/*
 * Tests DeleteCSPlugin and GetProductVersionPlugin on a host database opened fresh before each
 * test.
 */
package com.meltavan.a6.finance.business.voucher.plugin;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

/** The small plug-ins (preference codes removed, product version). */
public class VoucherPluginsTest {

    private DbSvr db;

    @Before
    public void setUp() {
        HostDb.openFresh();
        db = DbSvr.getDefaultDbService();
    }

    @Test
    public void deleteRemovesThePreferenceCodesGiven() {
        // Each code is in both the definition and the value table, so the checks show removal from
        // both tables.
        db.update("insert into AOS_PREF_DEFINE (cCode) values ('U3_C1'), ('U3_C2'), ('U3_C3')");
        db.update("insert into AOS_PREF_VALUE (cCode, cValue) values ('U3_C1', 'a'), ('U3_C2', 'b'), ('U3_C3', 'c')");
        DataMsgBus bus = new DataMsgBus();
        // ids is a ready-made quoted, comma-separated list; U3_C2 is left out of it and must be
        // the only code left in each table.
        bus.send("ids", "'U3_C1','U3_C3'");
        new DeleteCSPlugin().doSubmitAction(new AbstractForm("cs"), bus);

        assertEquals("[{cCode=U3_C2}]", db.getListResult("select cCode from AOS_PREF_DEFINE").toString());
        assertEquals("[{cCode=U3_C2}]", db.getListResult("select cCode from AOS_PREF_VALUE").toString());
    }

    @Test
    public void productVersionIsTheFirstWordOfTheDataVersion() {
        // The stored data version has two words. The plugin returns the part before the space, A3,
        // under cProductVersion.
        db.update("insert into CO_VersionInfo (cDataVersion) values ('A3 3.5')");
        AbstractForm form = new AbstractForm("version");
        new GetProductVersionPlugin().doSubmitAction(form, new DataMsgBus());

        assertEquals("{cProductVersion=A3}", form.getReturn().toString());
    }
}
