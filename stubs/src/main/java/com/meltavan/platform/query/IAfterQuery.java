/* Stand-in for the platform's query hook called with a grid's rows after the query ran. */
package com.meltavan.platform.query;

import java.util.List;
import java.util.Map;

import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.DataMsgBus;

public interface IAfterQuery {
    List<Map> doAfterQuery(DataMsgBus bus, SqlInfo sqlInfo, List<Map> rows);
}
