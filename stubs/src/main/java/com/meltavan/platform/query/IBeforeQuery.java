/* Stand-in for the platform's query hook that may rewrite a grid's SQL before it runs. */
package com.meltavan.platform.query;

import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.DataMsgBus;

public interface IBeforeQuery {
    SqlInfo doBeforeQuery(SqlInfo sqlInfo, DataMsgBus bus);
}
