/*
 * Tests the invoice-authentication settings: saving the chosen sub-system and program path, then
 * reading them back through the other plugins on fresh data. submit runs any SubmitListener on a
 * new ftc_bi_authSystemSet form, with the given key/value pairs put on the bus.
 */
package com.meltavan.a6.ftc.invoice;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.ftc.invoice.plugin.GetImportSystem;
import com.meltavan.a6.ftc.invoice.plugin.GetInfo;
import com.meltavan.a6.ftc.invoice.plugin.GetZXTPath;
import com.meltavan.a6.ftc.invoice.plugin.SaveImportInfo;
import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

/** The invoice-authentication system settings, saved and read back. */
public class AuthSettingsTest {

    private final DbSvr db = DbSvr.getDefaultDbService();

    @Before
    public void setUp() {
        // Each test starts from an empty database holding one auth record (sub-system rz, no path)
        // and one company with its tax number.
        HostDb.openFresh();
        db.update("insert into TX_InputAuthInfo (cSystemType, cSubSysType, cPath) values (1, 'rz', null)");
        db.update("insert into co_corporationinfo (cAccName, cTAXNo) values ('Demo Co', '913100009Z')");
    }

    private AbstractForm submit(SubmitListener plugin, String... keyValues) {
        AbstractForm form = new AbstractForm("ftc_bi_authSystemSet");
        DataMsgBus bus = new DataMsgBus();
        bus.setForm(form);
        // keyValues alternates key and value; each pair is sent on the bus before the plugin runs.
        for (int i = 0; i < keyValues.length; i += 2) {
            bus.send(keyValues[i], keyValues[i + 1]);
        }
        plugin.doSubmitAction(form, bus);
        return form;
    }

    @Test
    public void savedSystemAndPathAreReadBack() {
        AbstractForm form = submit(new SaveImportInfo(), "cSubSysType", "zxt", "cpath", "C:\\zxt\\Invoice.exe");
        assertEquals("[保存成功!]", form.getMessages().toString());
        // The save also shows the company's tax number on the form.
        assertEquals("913100009Z", form.getWidgetValues().get("cTaxRegNo"));
        // GetImportSystem returns the saved sub-system as its return value rather than as a
        // widget.
        assertEquals("zxt", submit(new GetImportSystem()).getReturn());
        form = submit(new GetInfo(), "pt_control_action", "GetInfo");
        assertEquals("zxt", form.getWidgetValues().get("cSubSysType"));
        assertEquals("C:\\zxt\\Invoice.exe", form.getWidgetValues().get("cpath"));
        // The data path is built from the program's folder, the tax number and a fixed file name:
        // C:\zxt\Invoice.exe gives C:\zxt\dat\913100009Z\Invoice.mdb.
        assertEquals("C:\\zxt\\dat\\913100009Z\\Invoice.mdb", submit(new GetZXTPath()).getReturn());
    }

    @Test
    public void withoutAnAuthRecordTheCompanyIsStillShown() {
        db.update("delete from TX_InputAuthInfo");
        AbstractForm form = submit(new GetInfo(), "pt_control_action", "GetInfo");
        // With the auth table empty, GetInfo still fills the company name and tax number, and sets
        // no sub-system or path widgets.
        assertEquals("{cAccname=Demo Co, cTaxRegNo=913100009Z}", form.getWidgetValues().toString());
    }
}
