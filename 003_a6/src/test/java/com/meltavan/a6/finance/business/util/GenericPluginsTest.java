/*
 * Tests three generic plug-ins on a database seeded with a currency decimal preference and three
 * accounts. SqlLoadReturnPlugin runs a configured query whose brace placeholders are filled from
 * the bus. PreferValueGetter gives a preference value as its only option. WidgetValueAutoMatching
 * adds client script to the form that links start and end widgets.
 */
package com.meltavan.a6.finance.business.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.finance.business.plugin.SqlLoadReturnPlugin;
import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

/** A configured query, a preference as option, start/end widget pairs. */
public class GenericPluginsTest {

    private final DbSvr db = DbSvr.getDefaultDbService();

    @Before
    public void setUp() {
        HostDb.openFresh();
        db.update("insert into AOS_PREF_VALUE (cCode, cValue) values ('GL_Param_CurrDecLen','2')");
        // a2 and a3 are bank accounts and a1 is not, so bank 1 matches two rows and bank 0 matches
        // one.
        db.update("insert into GL_Account (cGUID,cCode,cName,iBank) values ('a1','1001','Cash',0), ('a2','1002','Bank',1), ('a3','1003','Bank B',1)");
    }

    private Object load(String bank) {
        SqlLoadReturnPlugin plugin = new SqlLoadReturnPlugin();
        // {bank} is replaced by the value sent on the bus under bank.
        plugin.setValue("sql", "select cCode from GL_Account where iBank = {bank} order by cCode");
        AbstractForm form = new AbstractForm("f");
        DataMsgBus bus = new DataMsgBus();
        bus.send("bank", bank);
        plugin.doSubmitAction(form, bus);
        return form.getReturn();
    }

    @Test
    public void theConfiguredQueryReturnsItsRowsOrTheOnlyRow() {
        // Two matching rows come back as a List, but a single row comes back as its own Map rather
        // than as a one-element list.
        assertEquals(2, ((List) load("1")).size());
        assertEquals("1001", ((Map) load("0")).get("cCode"));
    }

    @Test
    public void thePreferenceIsTheOnlyOption() {
        PreferValueGetter getter = new PreferValueGetter();
        getter.setValue("code", "GL_Param_CurrDecLen");
        // The preference value 2 sits in the first option's map under the empty-string key.
        assertEquals("2", getter.getOptions(new DataMsgBus()).get(0).get(""));
    }

    @Test
    public void eachStartEndPairIsWiredBothWays() {
        WidgetValueAutoMatching plugin = new WidgetValueAutoMatching();
        // Each setting pairs a start widget with an end widget as start=end. The events text holds
        // autoFillReferEditForEnd for the refer-edit pair and autoFillComboxForStart for the combo
        // pair once onFormCreate has run.
        plugin.setValue("referEdit", "startAcct=endAcct");
        plugin.setValue("combox", "startLevel=endLevel");
        AbstractForm form = new AbstractForm("f");
        plugin.onFormCreate(form, new DataMsgBus());
        String events = form.getEvents().toString();
        assertTrue(events, events.contains("CW.autoFillReferEditForEnd('startAcct','endAcct');"));
        assertTrue(events, events.contains("CW.autoFillComboxForStart('startLevel','endLevel');"));
    }
}
