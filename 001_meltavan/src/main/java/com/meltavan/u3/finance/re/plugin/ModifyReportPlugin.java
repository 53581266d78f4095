/*
 * On opening the rename page, copies the report name in the bus field "cReportName" into the
 * "oldname" widget.
 */
package com.meltavan.u3.finance.re.plugin;

import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.FormCreateListener;

/**
 * 重命名报表
 * 进入修改报表的页面
 */
public class ModifyReportPlugin implements FormCreateListener {
    /**
     * 进入修改报表的页面
     */
    public void onFormCreate( AbstractForm formListener, DataMsgBus data ) {
        formListener.updateWidgetValue( "oldname", data.getString( "cReportName" ) );
    }
}
