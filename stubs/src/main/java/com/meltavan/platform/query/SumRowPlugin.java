/*
 * Stand-in for the platform's total-row hook of a grid: after each group of rows (runs of rows
 * with equal values of the group key fields, separated by ";"; no key: all rows) it adds a row
 * with the sums of the "sum" columns (separated by "," or ";") and the fixed values of its other
 * settings. A SumRowPlugin mounted on it makes sub-totals within each of its groups, placed
 * before its own total. A row marked OmitRow (true) stays out of the sums.
 */
package com.meltavan.platform.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.meltavan.platform.core.ExtendPoint;
import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.DataMsgBus;

public class SumRowPlugin extends Plugin implements IDoResult, ExtendPoint {

    private List<String> sumKeys = new ArrayList<String>();
    private String groupKey = "";
    private final Map<String, Object> fixedValues = new HashMap<String, Object>();
    private SumRowPlugin sub;

    public void setValue(String name, String value) {
        super.setValue(name, value);
        if ("sum".equalsIgnoreCase(name)) {
            sumKeys = new ArrayList<String>();
            for (String key : value.split("[,;]")) {
                if (key.trim().length() > 0) {
                    sumKeys.add(key.trim());
                }
            }
        } else if ("group".equalsIgnoreCase(name)) {
            groupKey = value;
        } else {
            fixedValues.put(name, value);
        }
    }

    public void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

    public void mountPlugin(Object plugin) {
        if (plugin instanceof SumRowPlugin) {
            sub = (SumRowPlugin) plugin;
        }
    }

    public List<Map> doResult(DataMsgBus bus, SqlInfo sqlInfo, List<Map> rows) {
        if (rows == null) {
            return null;
        }
        List<Map> result = new ArrayList<Map>();
        int start = 0;
        for (int i = 1; i <= rows.size(); i++) {
            if (i == rows.size() || !sameGroup(rows.get(i - 1), rows.get(i))) {
                List<Map> group = rows.subList(start, i);
                result.addAll(sub == null ? group : sub.doResult(bus, sqlInfo, new ArrayList<Map>(group)));
                result.add(sumRow(group));
                start = i;
            }
        }
        return result;
    }

    private boolean sameGroup(Map a, Map b) {
        if (groupKey == null) {
            return true;
        }
        for (String key : groupKey.split(";")) {
            if (key.trim().length() == 0) {
                continue;
            }
            Object x = a.get(key.trim());
            Object y = b.get(key.trim());
            if (x == null ? y != null : !x.toString().equals(String.valueOf(y))) {
                return false;
            }
        }
        return true;
    }

    private Map sumRow(List<Map> group) {
        Map<String, Object> row = new HashMap<String, Object>(fixedValues);
        for (String key : sumKeys) {
            BigDecimal sum = BigDecimal.ZERO;
            for (Map r : group) {
                if ("true".equalsIgnoreCase(String.valueOf(r.get("OmitRow")))) {
                    continue;
                }
                Object v = r.get(key);
                if (v != null && v.toString().trim().length() > 0) {
                    sum = sum.add(new BigDecimal(v.toString().trim()));
                }
            }
            row.put(key, sum);
        }
        return row;
    }
}
