/*
 * Stand-in for the platform's SQL statement holder: SQL text with {name} and {name:default}
 * placeholders (or the text of a named statement), turned into an Eso by filling the placeholders
 * from a Map or DataMsgBus as JDBC parameters (com.meltavan.host.HostDb.bind).
 */
package com.meltavan.platform.db;

import java.util.ArrayList;
import java.util.Map;

import com.meltavan.host.HostDb;

public class SqlInfo {

    private String sql;

    public SqlInfo(String sql) {
        this.sql = sql;
    }

    /** The statement "prefix.name" of db/sql/prefix.xml. */
    public static SqlInfo createWithId(String sqlId) {
        return new SqlInfo(HostDb.sqlText(sqlId));
    }

    public static String getPureSql(String sqlId) {
        return HostDb.sqlText(sqlId);
    }

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public String getRawSql() {
        return sql;
    }

    public String getPureSql() {
        return sql;
    }

    public Eso getEso(Map params) {
        Object[] bound = HostDb.bind(sql, params, new ArrayList<Object>());
        return new Eso((String) bound[0], (Object[]) bound[1]);
    }

    public String toString() {
        return sql;
    }
}
