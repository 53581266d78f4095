/*
 * Returns to the form, as a string, the "ileaf" value of the account whose code arrives as
 * "cacctcode".
 */
package com.meltavan.a6.finance.gl.base.cfoppacctset.plugin;

import com.meltavan.a6.finance.gl.base.cfoppacctset.util.AcctUtils;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import org.apache.commons.collections.MapUtils;

public class GetAcctILeafPlugin extends SqlPlugin implements SubmitListener {

    public GetAcctILeafPlugin() {
    }

    public void setValue(String name, String value) {
    }

    public void doSubmitAction(AbstractForm form, DataMsgBus data) {
        String cAcctCode = data.getString("cacctcode");

        // With no code, no return is set; if the lookup yields no map or no "ileaf" key, MapUtils
        // gives null and null is returned.
        if (cAcctCode != null) {
            String retStr = MapUtils.getString(AcctUtils.getAcctILeafByCode(cAcctCode), "ileaf");
            form.setReturn(retStr);
        }

    }
}
