/* Stand-in for the platform's mapping of table columns to statement parameters. */
package com.meltavan.platform.db;

public class SQLTypeMapping {

    /** The column names of the table, in table order (TableInfo). */
    public static String[] blindDefine(String table, DbSvr db) {
        return TableInfo.getTableInfo(table, db).getColumnNames();
    }

    /**
     * The parameters of the fields of one row of the table: { Object[] the values from the map
     * (keys as the fields), int[] the columns' java.sql.Types }.
     */
    public static Object[] defineParams(TableInfo table, String[] fields, java.util.Map values) {
        Object[] vals = new Object[fields.length];
        int[] types = new int[fields.length];
        for (int i = 0; i < fields.length; i++) {
            vals[i] = values == null ? null : values.get(fields[i]);
            types[i] = table.getColumnType(fields[i]);
        }
        return new Object[] { vals, types };
    }

    /** As defineParams(TableInfo, fields, values) for the table of that name in db. */
    public static Object[] defineParams(String table, String[] fields, java.util.Map values, DbSvr db) {
        return defineParams(TableInfo.getTableInfo(table, db), fields, values);
    }

    /** The parameters (as defineParams) of each row, a map, of the list. */
    public static java.util.List<Object[]> batchDefine(String table, String[] fields, java.util.List rows, DbSvr db) {
        TableInfo info = TableInfo.getTableInfo(table, db);
        java.util.List<Object[]> params = new java.util.ArrayList<Object[]>();
        for (Object row : rows) {
            params.add(defineParams(info, fields, (java.util.Map) row));
        }
        return params;
    }
}
