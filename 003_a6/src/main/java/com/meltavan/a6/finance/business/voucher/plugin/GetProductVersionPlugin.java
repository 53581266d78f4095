/*
 * On submit, sends the form a map whose cProductVersion is the first space-separated word of the
 * product version's cdataversion, or "A6" when that value is missing or empty. When the result
 * equals A6, ignoring case, the map also carries the edition from Util.getEdition.
 */
package com.meltavan.a6.finance.business.voucher.plugin;

import com.meltavan.a6.finance.business.voucher.util.Util;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

/**
 * 获取当前账套的产品版本、版本
 */
public class GetProductVersionPlugin extends SqlPlugin implements SubmitListener {
    @Override
    public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
        Map rtnM = new HashMap();
        Map productVersionM = Util.getProductVerInfo();
        String cProductVersion = "A6";
        if(productVersionM != null && !"".equals(MapUtils.getString(productVersionM, "cdataversion", ""))){
            String cdataversion = MapUtils.getString(productVersionM,"cdataversion");
            // Takes the first word only: for a cdataversion of "A6 X" the result is "A6", and for
            // "Q 2" it is "Q".
            if(cdataversion.split(" ") != null && cdataversion.split(" ").length > 0){
                cProductVersion = cdataversion.split(" ")[0];
            }
        }
        rtnM.put("cProductVersion",cProductVersion);
        // Any other version leaves edition out of the map.
        if("A6".equalsIgnoreCase(cProductVersion)){
            String edition = Util.getEdition();
            rtnM.put("edition",edition);
        }
        form.setReturn(rtnM);
    }
}
