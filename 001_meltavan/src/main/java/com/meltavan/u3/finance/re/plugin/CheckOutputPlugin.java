/*
 * Submit listener whose action has no body, so a submit through it is neither checked nor changed.
 */
package com.meltavan.u3.finance.re.plugin;

import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

public class CheckOutputPlugin implements SubmitListener {
    public void doSubmitAction(AbstractForm formListener, DataMsgBus bus) {
    }
}
