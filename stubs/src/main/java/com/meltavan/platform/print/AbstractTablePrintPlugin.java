/* Stand-in for the platform's base class of table printing: on submit, the rows of orgData go to the print engine (Print.setPrintList). */
package com.meltavan.platform.print;

import java.util.List;
import java.util.Map;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

public abstract class AbstractTablePrintPlugin extends SqlPlugin implements SubmitListener {

    public abstract List<Map> orgData(AbstractForm form, DataMsgBus bus);

    public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
        Print.setPrintList(bus, orgData(form, bus));
    }
}
