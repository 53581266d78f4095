/*
 * Rejects a submit whose report name in "repname" is longer than 80 bytes.
 */
package com.meltavan.u3.finance.re.plugin;

import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

public class CheckReportNamePlugin implements SubmitListener {
    /**
     * 进行数据校验
     */
    public void doSubmitAction(AbstractForm formListener, DataMsgBus bus) {
        // Length is counted in bytes of the platform default charset, not in characters; under
        // UTF-8, 27 three-byte CJK characters make 81 bytes and raise re.reportname.
        if( bus.getString( "repname" ).getBytes().length > 80 )
            throw new CodeException("re.reportname");
    }
}
