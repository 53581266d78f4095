/*
 * On submit, returns to the form the cSubSysType of one TX_InputAuthInfo row whose cSystemType is
 * 1. With no such row, no return value is set.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.Map;

public class GetImportSystem extends SqlPlugin implements
SubmitListener {

    /**
     * No settings are used.
     */
    @Override
    public void setValue(String name, String value) {
       
        
    }

    @Override
    public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
        
        DbSvr db = this.getDbService();
        // top 1 without an order picks a single row when several match.
        Map<String,Object> iAuthInfo = db.getOneRecorder(
        "select top 1 cSubSysType,cPath from TX_InputAuthInfo where cSystemType = 1",new Object[]{});
        if(iAuthInfo!=null){
            form.setReturn(iAuthInfo.get("cSubSysType"));
        }
    }

}
