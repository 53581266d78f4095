/*
 * Stand-in for the platform's data-right service: the values of one data type that the current
 * user may see, read from the data-right assignment table PL_DataRight (cTab = the right's table
 * index such as ASJQX, cDataItem = the data type, cDataValues = a comma list of keys).
 */
package com.meltavan.platform.system.security.dataright;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.system.security.service.SecurityService;

public class DataService {

    public static List<String> getDataRightStringList(String tabIndex, String dataType) {
        List<String> values = new ArrayList<String>();
        List<Map> rows = DbSvr.getDefaultDbService().getListResult(
                "select cDataValues from PL_DataRight where cUserGUID = ? and cTab = ? and cDataItem = ?",
                new Object[] { SecurityService.getId(), tabIndex, dataType });
        for (Map row : rows) {
            Object v = row.get("cDataValues");
            if (v != null) {
                for (String s : v.toString().split(",")) {
                    if (s.trim().length() > 0) {
                        values.add(s.trim());
                    }
                }
            }
        }
        return values;
    }
}
