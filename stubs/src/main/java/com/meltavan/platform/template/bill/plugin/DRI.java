/*
 * Stand-in for the platform's base class of a row filler of a bill grid: when the field named by
 * the setting "onField" changes, fillRow fills the row's other fields.
 */
package com.meltavan.platform.template.bill.plugin;

import java.util.Map;

import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.wtool.RowCmd;

public abstract class DRI extends Plugin {

    private String onField;

    public void setValue(String name, String value) {
        super.setValue(name, value);
        if ("onField".equalsIgnoreCase(name)) {
            onField = value;
        }
    }

    /** The bus value of the field that triggered the fill. */
    public String getOnFieldValue(DataMsgBus bus) {
        return onField == null ? null : bus.getString(onField);
    }

    public abstract void fillRow(AbstractForm form, DataMsgBus bus, RowCmd cmd, Map<String, Object> row);
}
