/* Stand-in for the platform's query hook that may rewrite a grid's SQL (with its form) before it runs. */
package com.meltavan.platform.query;

import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

public interface IBeforeQueryF {
    SqlInfo doBeforeQuery(SqlInfo sqlInfo, AbstractForm form, DataMsgBus bus);
}
