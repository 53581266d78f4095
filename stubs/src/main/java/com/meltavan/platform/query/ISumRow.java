/* Stand-in for the platform's query hook that may change a grid's total row. */
package com.meltavan.platform.query;

import java.util.Map;

import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

public interface ISumRow {
    Map doResult(AbstractForm form, DataMsgBus bus, SqlInfo sqlInfo, Map sumRow);
}
