/*
 * Voids an output invoice on submit by setting iStatus to "2" on the TX_OutputVATInvoice row whose
 * cGUID is on the bus, then returns the updateInContion result to the form.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.service.EncryptService;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

public class CancelInvPlugin extends Plugin implements SubmitListener {


    @Override
    public void setValue(String name, String value){

    }

    @Override
    public void doSubmitAction(AbstractForm form, DataMsgBus bus) {

        EncryptService es = new EncryptService();

        DbSvr db =DbSvr.getDbService(null);
        String cguid = bus.getString("cGUID");
        bus.put("iStatus","2");
        // Single quotes in cguid are doubled for the condition; String.valueOf turns a null cguid
        // into the text null.
        int i = es.updateInContion(db, bus, "TX_OutputVATInvoice", "cGUID='" + String.valueOf(cguid).replace("'", "''") + "'", new String[]{"iStatus"});
        form.setReturn(i);


    }
}
