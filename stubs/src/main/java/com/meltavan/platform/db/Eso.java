/*
 * Stand-in for the platform's executable statement: SQL text with "?" marks, its parameters and
 * (optionally) their java.sql.Types.
 */
package com.meltavan.platform.db;

public class Eso {

    private String sql;
    private Object[] params;
    private int[] types;

    public Eso(String sql, Object[] params) {
        this(sql, params, null);
    }

    public Eso(String sql, Object[] params, int[] types) {
        this.sql = sql;
        this.params = params == null ? new Object[0] : params;
        this.types = types;
    }

    public String getSql() {
        return sql;
    }

    public Object[] getParams() {
        return params;
    }

    public int[] getTypes() {
        return types;
    }

    public String toString() {
        return sql;
    }
}
