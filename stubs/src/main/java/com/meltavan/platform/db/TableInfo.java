/*
 * Stand-in for the platform's table metadata cache: the column names and types of a table, read once from
 * the database (a query for no rows) and kept until evict.
 */
package com.meltavan.platform.db;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class TableInfo {

    private static final Map<String, TableInfo> CACHE = new HashMap<String, TableInfo>();

    private final String[] columnNames;
    private int[] columnTypes;

    private TableInfo(String[] columnNames) {
        this.columnNames = columnNames;
    }

    private static String key(String table, DbSvr db) {
        return db.getDsId() + "/" + table.toLowerCase();
    }

    public static synchronized TableInfo getTableInfo(String table, DbSvr db) {
        TableInfo info = CACHE.get(key(table, db));
        if (info == null) {
            try {
                Statement st = db.getConnection().createStatement();
                try {
                    ResultSetMetaData md = st.executeQuery("select * from " + table + " where 1 = 0").getMetaData();
                    String[] names = new String[md.getColumnCount()];
                    int[] types = new int[names.length];
                    for (int i = 0; i < names.length; i++) {
                        names[i] = md.getColumnLabel(i + 1);
                        types[i] = md.getColumnType(i + 1);
                    }
                    info = new TableInfo(names);
                    info.columnTypes = types;
                } finally {
                    st.close();
                }
            } catch (SQLException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
            CACHE.put(key(table, db), info);
        }
        return info;
    }

    /** Forgets the cached columns of the table (after it was created or changed). */
    public static synchronized void evict(String table, DbSvr db) {
        CACHE.remove(key(table, db));
    }

    public String[] getColumnNames() {
        return columnNames.clone();
    }

    /** The java.sql.Types of the column (name without regard to case); VARCHAR for a column the table lacks. */
    public int getColumnType(String column) {
        for (int i = 0; i < columnNames.length; i++) {
            if (columnNames[i].equalsIgnoreCase(column.trim())) {
                return columnTypes[i];
            }
        }
        return java.sql.Types.VARCHAR;
    }
}
