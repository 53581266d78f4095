/*
 * Marks a report as verified by the current user, then shows that user's name in the "verifyName"
 * widget.
 */
package com.meltavan.u3.finance.re.plugin;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.system.security.service.SecurityService;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

public class HistoryRptVerify extends SqlPlugin implements SubmitListener {
    private SqlInfo verifysql;

    public HistoryRptVerify() {

    }

    public void setValue(String key, String value) {
        if ("sqlid".equalsIgnoreCase(key)) {
            verifysql = createSqlWithId(value);
        }
    }

    public void doSubmitAction(AbstractForm listener, DataMsgBus bus) {
        // The user id goes onto the bus as "cUserName" before getEso, so the update statement can
        // use it.
        bus.send("cUserName", SecurityService.getId());
        DbSvr db = getDbService();
        Eso eso = verifysql.getEso(bus);
        // Runs the statement text with its bound parameters; the widget is updated only after this
        // returns.
        db.update(eso.getSql(), eso.getParams());
        listener.updateWidgetValue("verifyName", SecurityService.getName(), bus);
    }

}
