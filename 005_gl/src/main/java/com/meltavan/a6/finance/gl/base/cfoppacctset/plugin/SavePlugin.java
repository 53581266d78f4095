/*
 * Validates and then saves the opposite-account rows ("copps") of one cash flow item
 * ("ccashflowitem"), using CashflowOppAcctService for the checks and CashflowOppAcctUtils for the
 * write.
 */
package com.meltavan.a6.finance.gl.base.cfoppacctset.plugin;

import com.meltavan.a6.finance.gl.base.cfoppacctset.service.CashflowOppAcctService;
import com.meltavan.a6.finance.gl.base.cfoppacctset.util.CashflowOppAcctUtils;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SavePlugin extends SqlPlugin implements SubmitListener {

    public SavePlugin() {
    }

    public void setValue(String name, String value) {
    }

    public void doSubmitAction(AbstractForm form, DataMsgBus data) {
        String cCFinItemGUID = data.getString("ccashflowitem");

        List oppAcctList = data.getList("copps");

        CashflowOppAcctService service = new CashflowOppAcctService();
        String checkMsg = service.checkCFAccts(cCFinItemGUID, oppAcctList);

        // Only a null or empty check message leads to a save, and then no return is set; any
        // message returns {"msg": text} and nothing is written. A BusinessException thrown during
        // checking also stops before the save.
        if (checkMsg == null || "".equals(checkMsg)) {
            CashflowOppAcctUtils.saveCfAccts(cCFinItemGUID, oppAcctList);
        } else {
            Map retMap = new HashMap();
            retMap.put("msg", checkMsg);
            form.setReturn(retMap);
        }
    }
}
