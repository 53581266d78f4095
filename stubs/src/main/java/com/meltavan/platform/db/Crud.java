/*
 * Stand-in for the platform's single-table statement builder: fields and values given with
 * define/defineValue (a field list separated by ";" or ","; from a map, the entries that name a
 * column of the table, as the platform writes a model's own columns), the where clause with
 * defineCondition (field = value, joined by "and"); it builds insert, update and delete Esos with
 * "?" parameters.
 */
package com.meltavan.platform.db;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Crud {

    private final String table;
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();
    private final Map<String, Object> conditions = new LinkedHashMap<String, Object>();

    public Crud(String table) {
        this.table = table;
    }

    private static String[] names(String fields) {
        return fields.trim().split("\\s*[;,]\\s*");
    }

    private static void put(Map<String, Object> target, String fields, Object[] vals) {
        String[] names = names(fields);
        for (int i = 0; i < names.length; i++) {
            target.put(names[i], vals == null || i >= vals.length ? null : vals[i]);
        }
    }

    /** The fields (separated by ";" or ",") and their values, in order. */
    public void define(String fields, Object[] vals) {
        put(values, fields, vals);
    }

    /** As define(fields, vals); the JDBC types are not needed by the stand-in's database. */
    public void define(String fields, Object[] vals, int[] types) {
        define(fields, vals);
    }

    public void define(String field, Object value) {
        values.put(field.trim(), value);
    }

    /** The fields, their values taken from the map under the same names. */
    public void defineValue(String fields, Map map) {
        for (String f : names(fields)) {
            values.put(f, map == null ? null : map.get(f));
        }
    }

    public void defineCondition(String fields, Object[] vals) {
        put(conditions, fields, vals);
    }

    /** Every entry of the map (a row or a model) that names a column of the table as field = value. */
    public void defineValue(Map map) {
        java.util.Set<String> columns = columns();
        for (Object e : map.entrySet()) {
            Map.Entry entry = (Map.Entry) e;
            if (columns.isEmpty() || columns.contains(entry.getKey().toString().toUpperCase())) {
                values.put(entry.getKey().toString(), entry.getValue());
            }
        }
    }

    /** The table's column names in upper case, as the database has them; empty when it has no such table. */
    private java.util.Set<String> columns() {
        java.util.Set<String> columns = new java.util.HashSet<String>();
        try {
            java.sql.ResultSet rs = com.meltavan.host.HostDb.connection().getMetaData().getColumns(null, null, null, null);
            while (rs.next()) {
                if (rs.getString("TABLE_NAME").equalsIgnoreCase(table)) {
                    columns.add(rs.getString("COLUMN_NAME").toUpperCase());
                }
            }
            rs.close();
        } catch (java.sql.SQLException ex) {
            throw new IllegalStateException(ex);
        }
        return columns;
    }

    /** The fields (separated by ";" or ",") and two or more values, in order. */
    public void define(String fields, Object v1, Object v2, Object... more) {
        put(values, fields, values(v1, v2, more));
    }

    /** The condition fields (separated by ";" or ",") and two or more values, in order. */
    public void defineCondition(String fields, Object v1, Object v2, Object... more) {
        put(conditions, fields, values(v1, v2, more));
    }

    private static Object[] values(Object v1, Object v2, Object[] more) {
        Object[] all = new Object[2 + more.length];
        all[0] = v1;
        all[1] = v2;
        System.arraycopy(more, 0, all, 2, more.length);
        return all;
    }

    /** The fields and their values, in order. */
    public void define(String[] fields, Object[] vals) {
        for (int i = 0; i < fields.length; i++) {
            values.put(fields[i].trim(), vals == null || i >= vals.length ? null : vals[i]);
        }
    }

    /** As define(fields, vals); the JDBC types are not needed by the stand-in's database. */
    public void define(String[] fields, Object[] vals, int[] types) {
        define(fields, vals);
    }

    public void defineCondition(String[] fields, Object[] vals) {
        for (int i = 0; i < fields.length; i++) {
            conditions.put(fields[i].trim(), vals == null || i >= vals.length ? null : vals[i]);
        }
    }

    /** As defineCondition(fields, vals); the JDBC types are not needed by the stand-in's database. */
    public void defineCondition(String[] fields, Object[] vals, int[] types) {
        defineCondition(fields, vals);
    }

    /** The condition fields (separated by ";" or ",") with their values taken from the map (a row or a model). */
    public void defineCondition(String fields, Map map) {
        for (String f : names(fields)) {
            conditions.put(f, map == null ? null : map.get(f));
        }
    }

    public void defineCondition(String field, Object value) {
        conditions.put(field.trim(), value);
    }

    /** One condition field = value for each entry of the map. */
    public void defineCondition(Map map) {
        for (Object e : map.entrySet()) {
            Map.Entry entry = (Map.Entry) e;
            conditions.put(entry.getKey().toString(), entry.getValue());
        }
    }

    public Eso getInsertEso() {
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < values.size(); i++) {
            marks.append(i == 0 ? "?" : ", ?");
        }
        return new Eso("insert into " + table + " (" + join(values.keySet(), ", ") + ") values (" + marks + ")",
                values.values().toArray());
    }

    public Eso getUpdateEso() {
        List<Object> params = new ArrayList<Object>(values.values());
        params.addAll(conditions.values());
        return new Eso("update " + table + " set " + join(values.keySet(), " = ?, ") + " = ?" + where(), params.toArray());
    }

    /** As getInsertEso(); the platform's flag (false where the callers give it) changes nothing on the stand-in. */
    public Eso getInsertEso(boolean flag) {
        return getInsertEso();
    }

    /** The select of the columns of the rows that match the conditions. */
    public Eso getLoadEso(String[] columns) {
        return new Eso("select " + join(java.util.Arrays.asList(columns), ", ") + " from " + table + where(),
                conditions.values().toArray());
    }

    public Eso getDeleteEso() {
        return new Eso("delete from " + table + where(), conditions.values().toArray());
    }

    private String where() {
        return conditions.isEmpty() ? "" : " where " + join(conditions.keySet(), " = ? and ") + " = ?";
    }

    private static String join(Iterable<String> items, String sep) {
        StringBuilder b = new StringBuilder();
        for (String s : items) {
            if (b.length() > 0) {
                b.append(sep);
            }
            b.append(s);
        }
        return b.toString();
    }
}
