/* Stand-in for the platform's SQL helpers. */
package com.meltavan.platform.util;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;

public class SqlUtil {

    /** The SqlInfo of the SQL text when given, else of the named statement sqlId; null when neither is given. */
    public static SqlInfo createSqlInfo(DbSvr db, String sql, String sqlId) {
        if (StringUtil.isNotBlank(sql)) {
            return new SqlInfo(sql);
        }
        if (StringUtil.isNotBlank(sqlId)) {
            return db.getSQLInfo(sqlId);
        }
        return null;
    }

    /** The values of the fields in the map, in the order of the fields (null where absent). */
    public static Object[] defineParamsValues(String[] fields, java.util.Map map) {
        Object[] values = new Object[fields.length];
        for (int i = 0; i < fields.length; i++) {
            values[i] = map == null ? null : map.get(fields[i]);
        }
        return values;
    }
}
