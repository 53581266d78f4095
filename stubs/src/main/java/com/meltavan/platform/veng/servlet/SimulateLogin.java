/*
 * Stand-in for the platform's simulated sign-in (used by web services to act as a user): the
 * stand-in signs nobody in; doProcess runs the listener in the launcher's session
 * (com.meltavan.host.Session) on a form of the given id, with the sign-in values on the bus.
 */
package com.meltavan.platform.veng.servlet;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

public class SimulateLogin {

    private final String formId;
    private final String action;

    public SimulateLogin(String formId, Object formParam, String action) {
        this.formId = formId;
        this.action = action;
    }

    public void doProcess(HttpServletRequest request, HttpServletResponse response, Map<String, String> login,
            SubmitListener listener) {
        DataMsgBus bus = new DataMsgBus(login);
        bus.setNewAction(action);
        listener.doSubmitAction(new AbstractForm(formId), bus);
    }
}
