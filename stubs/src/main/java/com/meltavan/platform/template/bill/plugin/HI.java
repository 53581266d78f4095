/* Stand-in for the platform's bill hook: called around the load, save, delete and actions of a bill form. */
package com.meltavan.platform.template.bill.plugin;

import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

public interface HI {
    void onNew(AbstractForm form, DataMsgBus bus);

    void afterLoad(AbstractForm form, DataMsgBus bus);

    void beforeSave(AbstractForm form, DataMsgBus bus);

    void afterSave(AbstractForm form, DataMsgBus bus);

    void beforeDelete(AbstractForm form, DataMsgBus bus);

    void afterDelete(AbstractForm form, DataMsgBus bus);

    void afterBatchDelete(AbstractForm form, DataMsgBus bus);

    boolean beforeDo(AbstractForm form, DataMsgBus bus);

    void afterDo(AbstractForm form, DataMsgBus bus);
}
