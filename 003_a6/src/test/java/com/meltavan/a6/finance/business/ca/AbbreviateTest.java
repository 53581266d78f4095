/*
 * Configures an Abbreviate plugin with two date fields, a date layout and a bank field, then runs
 * its form-create hook against a database whose CO_VersionInfo holds the given data version. It
 * checks the events the hook records on the form. An A3 version gives a hide event for each date
 * field and then one for the layout, and an A6 version gives none; neither version records an
 * event for the bank field.
 */
package com.meltavan.a6.finance.business.ca;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.meltavan.a6.finance.business.ca.plugin.Abbreviate;
import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

/** Date widgets hidden on an A3 data version (the edition gives no abbreviation here). */
public class AbbreviateTest {

    /**
     * Each call opens a fresh database, so the hook sees only this call's version row.
     */
    private AbstractForm create(String version) {
        HostDb.openFresh();
        // The version row holds only cDataVersion.
        DbSvr.getDefaultDbService().update("insert into CO_VersionInfo (cDataVersion) values (?)", version);
        Abbreviate plugin = new Abbreviate();
        // The value is comma-separated, and one hide event is expected per field, in the order
        // listed.
        plugin.setValue("dateField", "dStart,dEnd");
        plugin.setValue("dateLayout", "dateBox");
        plugin.setValue("bField", "bankNo");
        AbstractForm form = new AbstractForm("f");
        // The hook runs with an empty bus; the version comes from the database only.
        plugin.onFormCreate(form, new DataMsgBus());
        return form;
    }

    @Test
    public void anA3DataVersionHidesTheDateWidgetsAndAnA6OneNothing() {
        AbstractForm form = create("A3 8.1");
        // The events run in order: the date fields first, then the layout.
        assertEquals("[hide dStart, hide dEnd, hide layout dateBox]", form.getEvents().toString());
        // The A6 version leaves the form without events.
        assertEquals("[]", create("A6 8.1").getEvents().toString());
    }
}
