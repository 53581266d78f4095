/* Stand-in for the platform's paging settings: the page size of a query is the bus's control entry pt_control_pagesize (read by DbSvr's ...ByPage methods). */
package com.meltavan.platform.db;

import com.meltavan.platform.view.DataMsgBus;

public class Page {

    public static void setPageSize(DataMsgBus bus, int size) {
        bus.setControlInfo("pt_control_pagesize", String.valueOf(size));
    }
}
