/*
 * Stand-in for the platform's query hook that adds the total row of a query to its grid: after
 * the rows it adds a row ("合计" in the row-number column GRID_COLUMNNUM) with the sums of the
 * "sum" columns (separated by "," or ";") over all rows of the query (sqlInfo with the bus's
 * values; without sqlInfo, over the rows given).
 */
package com.meltavan.platform.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.DataMsgBus;

public class AddQuerySumRowPlugin extends SqlPlugin implements IDoResult {

    private List<String> sumKeys = new ArrayList<String>();

    public void setValue(String key, String value) {
        super.setValue(key, value);
        if ("sum".equals(key)) {
            sumKeys = new ArrayList<String>();
            for (String k : value.split("[,;]")) {
                if (k.trim().length() > 0) {
                    sumKeys.add(k.trim());
                }
            }
        }
    }

    public List<Map> doResult(DataMsgBus bus, SqlInfo sqlInfo, List<Map> rows) {
        List<Map> all = sqlInfo == null ? rows : getDbService().executeQuery(sqlInfo.getEso(bus));
        Map<String, Object> total = new HashMap<String, Object>();
        for (String key : sumKeys) {
            BigDecimal sum = BigDecimal.ZERO;
            for (Map r : all) {
                Object v = r.get(key);
                if (v != null && v.toString().trim().length() > 0) {
                    sum = sum.add(new BigDecimal(v.toString().trim()));
                }
            }
            total.put(key, sum);
        }
        total.put("GRID_COLUMNNUM", "合计");
        List<Map> result = new ArrayList<Map>(rows);
        result.add(total);
        return result;
    }
}
