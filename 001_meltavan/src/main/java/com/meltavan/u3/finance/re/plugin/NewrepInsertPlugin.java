/*
 * Creates an empty report on submit. It inserts a row with a freshly generated key, the submitted
 * "repname" and an empty report buffer, then sends the configured message to the form.
 */
package com.meltavan.u3.finance.re.plugin;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

public class NewrepInsertPlugin extends SqlPlugin implements SubmitListener {
    /**
     * Stays empty unless configuration supplies "message"; that key is matched case-sensitively.
     */
    private String message = "";

    public void setValue(String key, String value) {

        if(key.equals("message")) {
            this.message = value;
        }
    }

    public void doSubmitAction(AbstractForm listener, DataMsgBus bus) {
        // 插入新报表
        String guid = SimpleKey.getInstance().genKey();
        String cReportName = (String) bus.getValue("repname");

        String cRptBuf = "";
        String sql = "insert into re_prireport (cGUID,cReportName,cRptBuf) values (?,?,?)";

        this.getDbService().update(sql, new Object[]{guid, cReportName, cRptBuf});

        listener.sendMessage(message);
    }
}
