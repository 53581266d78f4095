/*
 * Stand-in for the platform's hook of its database-template plug-ins called when a save fails: it
 * turns the failure into the exception that is thrown to the page.
 */
package com.meltavan.platform.template.db;

import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

public interface IOnException {
    RuntimeException onException(AbstractForm form, DataMsgBus bus, RuntimeException e);
}
