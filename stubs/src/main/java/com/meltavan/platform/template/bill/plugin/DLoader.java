/* Stand-in for the platform's base class of a loader of a bill's lines: the rows of the sub-table for the key values given. */
package com.meltavan.platform.template.bill.plugin;

import java.util.List;
import java.util.Map;

import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

public abstract class DLoader extends Plugin {

    public abstract List<Map> load(AbstractForm form, DataMsgBus bus, String name, String[] names, Object[] values);
}
