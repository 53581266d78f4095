/*
 * Tells the form whether the account given as "cAcctGUID" has assist accounting, returning "1"
 * when AcctUtils.getAcctAssists reports true and "0" otherwise.
 */
package com.meltavan.a6.finance.gl.base.cfoppacctset.plugin;

import com.meltavan.a6.finance.gl.base.cfoppacctset.util.AcctUtils;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

public class IsAcctAssistPlugin extends SqlPlugin implements SubmitListener {

    public IsAcctAssistPlugin() {
    }

    public void setValue(String name, String value) {
    }

    public void doSubmitAction(AbstractForm form, DataMsgBus data) {
        String cAcctGUID = data.getString("cAcctGUID");

        boolean hasAssists = false;

        String result = "0";

        // The GUID is passed on unchecked, so a null or empty value reaches the lookup as is.
        hasAssists = AcctUtils.getAcctAssists(cAcctGUID);

        if (hasAssists) {
            result = "1";
        }

        form.setReturn(result);
    }
}
