/*
 * On form submit, reads the bus value ids and passes that string unchanged to Util.deleteCSs.
 */
package com.meltavan.a6.finance.business.voucher.plugin;

import com.meltavan.a6.finance.business.voucher.util.Util;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

public class DeleteCSPlugin extends SqlPlugin implements SubmitListener {

    @Override
    public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
        String css = bus.getString("ids");
        // A null or whitespace-only ids value skips the call, so nothing is deleted and the form
        // gets no reply.
        if(css != null && !"".equals(css.trim())){
            Util.deleteCSs(css);
        }
    }
}
