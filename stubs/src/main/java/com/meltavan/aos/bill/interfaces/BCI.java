/* Stand-in for the platform's bill hook around the commit (workflow) and the check (audit) of a bill and their undoing. */
package com.meltavan.aos.bill.interfaces;

import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

public interface BCI {
    void beforeCommit(AbstractForm form, DataMsgBus bus);

    void afterCommit(AbstractForm form, DataMsgBus bus);

    void beforeCheck(AbstractForm form, DataMsgBus bus);

    void afterCheck(AbstractForm form, DataMsgBus bus);

    void beforeCancelCheck(AbstractForm form, DataMsgBus bus);

    void afterCancelCheck(AbstractForm form, DataMsgBus bus);
}
