/*
 * Helpers that build a form and a bus the way the host hands them to a plugin, then run a submit,
 * an action or a create call on it. bus is shared by the other helpers, and each call works on a
 * new form with id "form".
 */
package com.meltavan.a6.ftc.invoice;

import java.util.Arrays;
import java.util.List;

import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.FormCreateListener;
import com.meltavan.platform.view.listener.SubmitListener;

/** Test helper: a form and a bus as the host hands them to a plug-in. */
final class Forms {

    private Forms() {
    }

    /**
     * keyValues alternates a String key and a value; an odd count fails on the missing value, and
     * a non-String key fails the cast.
     */
    static DataMsgBus bus(AbstractForm form, Object... keyValues) {
        DataMsgBus bus = new DataMsgBus();
        bus.setForm(form);
        for (int i = 0; i < keyValues.length; i += 2) {
            bus.send((String) keyValues[i], keyValues[i + 1]);
        }
        return bus;
    }

    static AbstractForm submit(SubmitListener plugin, Object... keyValues) {
        AbstractForm form = new AbstractForm("form");
        plugin.doSubmitAction(form, bus(form, keyValues));
        return form;
    }

    static AbstractForm action(SubmitListener plugin, String action, Object... keyValues) {
        AbstractForm form = new AbstractForm("form");
        DataMsgBus bus = bus(form, keyValues);
        // The action name is set on the bus before the submit, so the plugin dispatches on it.
        bus.setNewAction(action);
        plugin.doSubmitAction(form, bus);
        return form;
    }

    static AbstractForm create(FormCreateListener plugin, Object... keyValues) {
        AbstractForm form = new AbstractForm("form");
        plugin.onFormCreate(form, bus(form, keyValues));
        return form;
    }

    static List<Object> list(Object... items) {
        // Arrays.asList gives a fixed-size list over the arguments, so callers cannot add to it or
        // remove from it.
        return Arrays.asList(items);
    }
}
