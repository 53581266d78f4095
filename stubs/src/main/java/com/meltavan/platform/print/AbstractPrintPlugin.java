/*
 * Stand-in for the platform's base class of printing by tables: on submit, the tables of orgData
 * (table name to its rows) go to the print engine, as the bus value pt_printdata.
 */
package com.meltavan.platform.print;

import java.util.Map;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

public abstract class AbstractPrintPlugin extends SqlPlugin implements SubmitListener {

    public abstract Map orgData(AbstractForm form, DataMsgBus bus);

    public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
        bus.put("pt_printdata", orgData(form, bus));
    }
}
