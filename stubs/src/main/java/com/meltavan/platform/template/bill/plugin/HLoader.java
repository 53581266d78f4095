/* Stand-in for the platform's loader of a bill's header: the header row for the key values given. */
package com.meltavan.platform.template.bill.plugin;

import java.util.Map;

import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

public interface HLoader {
    Map<String, Object> load(AbstractForm form, DataMsgBus bus, String name, String[] names, Object[] values);
}
