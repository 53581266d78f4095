/*
 * Post-processes the "data" value of each result row according to two bus flags. When "dotModel"
 * is "0", commas are removed; when "zeroModel" is "0", values that parse as zero are blanked. The
 * comma pass runs first, and both passes edit the row maps in place.
 */
package com.meltavan.u3.finance.re.plugin;

import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.query.IDoResult;
import com.meltavan.platform.view.DataMsgBus;

import java.util.List;
import java.util.Map;

public class FormatResult implements IDoResult {
    @Override
    public List<Map> doResult(DataMsgBus data, SqlInfo sql, List<Map> result) {
        if ("0".equals(data.getString("dotModel"))) {
            result = hideDot(result);
        }
        if ("0".equals(data.getString("zeroModel"))) {
            result = hideZero(result);
        }
        return result;
    }

    public List<Map> hideDot(List<Map> list) {
        for (Map map : list) {
            Object o = map.get("data");
            o = o == null ? "" : o;
            // Null data becomes an empty string, and "1,000.50" becomes "1000.50".
            map.put("data", o.toString().replaceAll(",", ""));
        }
        return list;
    }

    public List<Map> hideZero(List<Map> list) {
        for (Map map : list) {
            // Null counts as zero and "0.00" parses to 0, so both are cleared; non-numeric text
            // throws and is kept.
            String tmp = map.get("data") == null ? "0" : map.get("data").toString();
            try {
                double val = Double.valueOf(tmp);
                if (val == 0d) {
                    map.put("data", "");
                }
            } catch (Exception e) {
                // ignore
            }
        }
        return list;
    }

}
