/*
 * Stand-in for the platform's view of a form while it is set up (plug-ins' onInitialize): the
 * widgets of the form (com.meltavan.platform.view.AbstractForm).
 */
package com.meltavan.platform.veng.core;

import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.basicHelp.BasicWidget;

public class FormAgent {

    private final AbstractForm form;

    public FormAgent(AbstractForm form) {
        this.form = form;
    }

    /** The form's widget of that name; null when it has none. */
    public BasicWidget getBasicWidget(String name) {
        return form.getClonedWidget(name);
    }
}
