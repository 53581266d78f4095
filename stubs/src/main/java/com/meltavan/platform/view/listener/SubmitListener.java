/* Stand-in for the platform's hook called when a form submits an action to a plug-in. */
package com.meltavan.platform.view.listener;

import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

public interface SubmitListener {
    void doSubmitAction(AbstractForm form, DataMsgBus bus);
}
