/*
 * Runs ParamPlugin's getParam and checkBill actions against two preference rows and reads each
 * answer from the form's return. getParam looks up the preference code it is sent. checkBill is
 * expected to read the row that combines the sent type name with the form's cBusCode, so 'Status'
 * with AP01 gives the value of A6_BM_Status_AP01.
 */
package com.meltavan.a6.finance.business.bm;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

/** Budget parameters and a bill's budget setting. */
public class ParamPluginTest {

    /**
     * Each call sends one key and value and returns whatever the plugin set as the form's return.
     */
    private Object submit(String action, String key, String value) {
        AbstractForm form = new AbstractForm("bill");
        // checkBill's lookup uses this bus code.
        form.setAttribute("cBusCode", "AP01");
        DataMsgBus bus = new DataMsgBus();
        bus.setNewAction(action);
        bus.send(key, value);
        new ParamPlugin().doSubmitAction(form, bus);
        return form.getReturn();
    }

    @Test
    public void parametersComeFromThePreferencesByCodeOrByBillType() {
        HostDb.openFresh();
        // One preference row is read by plain code, the other through type name and bus code.
        DbSvr.getDefaultDbService().update("insert into AOS_PREF_VALUE (cCode,cValue) values ('A6_BM_Ctrl','1'), ('A6_BM_Status_AP01','saved')");
        assertEquals("1", submit("getParam", "code", "A6_BM_Ctrl"));
        // An empty code gives the Integer 0, not a string or null.
        assertEquals(0, submit("getParam", "code", ""));
        // Type name 'Status' with bus code AP01 reads 'saved'.
        assertEquals("saved", submit("checkBill", "typeName", "Status"));
    }
}
