/* Stand-in for the platform's query-plan hook of a list form: called before the query and on its results. */
package com.meltavan.aos.bill.interfaces;

import java.util.List;
import java.util.Map;

import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

public interface IQueryPlan {
    void beforeQuery(AbstractForm form, DataMsgBus bus, Map<String, Object> queryPlan);

    boolean isEveryTime();

    void filterSort(AbstractForm form, DataMsgBus bus, List<Map> rows);

    void filterSumResult(AbstractForm form, DataMsgBus bus, List<Map> rows);

    void filterCompute(AbstractForm form, DataMsgBus bus, List<Map> rows);

    void filterDetailResult(AbstractForm form, DataMsgBus bus, List<Map> rows);

    void filterAdvancedCondition(AbstractForm form, DataMsgBus bus, List<Map> rows);
}
