/*
 * Form-creation listener that reads the current year from the default calendar when a form is
 * created.
 */
package com.meltavan.u3.finance.re.plugin;

import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.FormCreateListener;

import java.util.Calendar;

public class InitialPlugin implements FormCreateListener {

    public void onFormCreate(AbstractForm formListener, DataMsgBus bus) {
        int year = Calendar.getInstance().get(Calendar.YEAR);
    }

}
