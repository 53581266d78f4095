/* Stand-in for the platform's hook called when a form is created. */
package com.meltavan.platform.view.listener;

import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

public interface FormCreateListener {
    void onFormCreate(AbstractForm form, DataMsgBus bus);
}
