/*
 * On submit, looks up department data for the employee GUID in the bus entry's "empguid" value and
 * returns the map to the form. A null or empty GUID skips the lookup and returns null.
 */
package com.meltavan.a6.finance.business.ca.plugin;

import com.meltavan.a6.finance.business.voucher.util.Util;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.Map;

public class GetDepartInfoPlugin extends SqlPlugin implements SubmitListener {

    @Override
    public void doSubmitAction(AbstractForm form, DataMsgBus busEntry) {
        Map rtnM = null;
        String cEmpGUID = busEntry.getString("empguid");
        if(cEmpGUID!= null && !"".equals(cEmpGUID)){
            rtnM = Util.getDepartByEmp(cEmpGUID);
        }
        form.setReturn(rtnM);
    }
}
