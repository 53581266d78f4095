/*
 * Stand-in for the platform's base class of template printing: on submit, the data of orgData
 * (HEAD: the header values; other names: rows of a table) goes to the print engine, as the bus
 * value pt_printdata.
 */
package com.meltavan.platform.print;

import java.util.Map;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

public abstract class AbstractCommonPrintPlugin extends SqlPlugin implements SubmitListener {

    public abstract Map<String, Object> orgData(AbstractForm form, DataMsgBus bus);

    public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
        bus.put("pt_printdata", orgData(form, bus));
    }
}
