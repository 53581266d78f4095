/*
 * Deletes the cash flow opposite-account settings named in a comma-separated "cguids" value and
 * renumbers the settings left on each affected cash flow item; no return value is set.
 */
package com.meltavan.a6.finance.gl.base.cfoppacctset.plugin;

import com.meltavan.a6.finance.gl.base.cfoppacctset.util.CashflowOppAcctUtils;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.Map;

import org.apache.commons.collections.MapUtils;

public class DeleteOppInfoPlugin extends SqlPlugin implements SubmitListener {

    public DeleteOppInfoPlugin() {
    }

    public void setValue(String name, String value) {
    }

    public void doSubmitAction(AbstractForm form, DataMsgBus data) {
        String strGUIDS = data.getString("cguids");

        if (strGUIDS == null || "".equals(strGUIDS)) {
        } else {
            String[] arryGUID = strGUIDS.split(",");

            for (String cGUID : arryGUID) {
                // The setting is read before it is deleted because its row number and cash flow
                // item are needed for the renumbering afterwards; a GUID with no stored setting is
                // skipped.
                Map oppMap = CashflowOppAcctUtils.getOppInfoByGUID(cGUID);
                if (oppMap == null) {
                } else {
                    // A missing row number falls back to "-1".
                    String iNumber = MapUtils.getString(oppMap, "inumber", "-1");
                    String cFinItemGUID = MapUtils.getString(oppMap, "ccashflowitem", "");

                    CashflowOppAcctUtils.delOppAcctInfo(cGUID);

                    CashflowOppAcctUtils.reorderOppAccts(cFinItemGUID, iNumber);
                }

            }

        }
    }
}
