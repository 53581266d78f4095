/*
 * Looks up the cash flow item whose GUID arrives as "cguid" and returns its record map to the
 * form.
 */
package com.meltavan.a6.finance.gl.base.cfoppacctset.plugin;

import com.meltavan.a6.finance.gl.base.cfoppacctset.util.CashflowUtils;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.HashMap;
import java.util.Map;

public class GetCFInfoPlugin extends SqlPlugin implements SubmitListener {

    public GetCFInfoPlugin() {
    }

    public void setValue(String name, String value) {
    }

    public void doSubmitAction(AbstractForm form, DataMsgBus data) {
        String cashflowitemguid = data.getString("cguid");
        Map retMap = new HashMap();
        // A null or empty GUID leaves the form without a return value; otherwise the lookup result
        // is returned as is, which may be null.
        if (cashflowitemguid == null || "".equals(cashflowitemguid)) {
        } else {
            Map cfMap = CashflowUtils.getCashflowItemByGUID(cashflowitemguid);
            form.setReturn(cfMap);
        }
    }
}
