/* Stand-in for the platform's plug-in base class for plug-ins that run SQL on the database. */
package com.meltavan.platform.core;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;

public class SqlPlugin extends Plugin {

    public DbSvr getDbService() {
        return DbSvr.getDbService(null);
    }

    public SqlInfo createSqlWithId(String sqlId) {
        return SqlInfo.createWithId(sqlId);
    }

    public SqlInfo createSql(String sql) {
        return new SqlInfo(sql);
    }
}
