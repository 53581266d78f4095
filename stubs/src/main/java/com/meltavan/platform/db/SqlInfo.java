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

    /** The SQL text; with params, each {name} placeholder that params holds is written in as a literal. */
    public String getRawSql(Map params) {
        if (params == null) {
            return sql;
        }
        Map<String, Object> lookup = new java.util.TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
        for (Object k : params.keySet()) {
            lookup.put(String.valueOf(k), params.get(k));
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\{([A-Za-z_]\\w*)(?::[^}]*)?\\}").matcher(sql);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String value;
            if (!lookup.containsKey(m.group(1))) {
                value = m.group();
            } else {
                Object v = lookup.get(m.group(1));
                value = v == null ? "null" : v instanceof Number ? v.toString() : "'" + v.toString().replace("'", "''") + "'";
            }
            m.appendReplacement(out, java.util.regex.Matcher.quoteReplacement(value));
        }
        m.appendTail(out);
        return out.toString();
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
