/* Stand-in for the platform's query hook that sees a grid's rows (with its form) after the query ran. */
package com.meltavan.platform.query;

import java.util.List;
import java.util.Map;

import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

public interface IDoResultF {
    List<Map> doResult(AbstractForm form, DataMsgBus bus, SqlInfo sqlInfo, List<Map> rows);
}
