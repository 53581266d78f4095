/*
 * Stand-in for the platform's database service. Every instance hands on to the one H2 connection
 * of com.meltavan.host.HostDb (H2 in MSSQLServer mode stands in for SQL Server). A statement is
 * given as SQL text or as the id "prefix.name" of a statement in db/sql/prefix.xml; parameters are
 * an Object[] for "?" marks or one Map (or DataMsgBus) for {name} placeholders. Rows come back as
 * maps whose keys match without regard to case; a smallint comes back as a Short.
 */
package com.meltavan.platform.db;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

import com.meltavan.host.HostDb;
import com.meltavan.platform.util.NoCaseMap;

public class DbSvr {

    private static final Map<String, DbSvr> SERVICES = new HashMap<String, DbSvr>();

    private final String dsId;

    protected DbSvr(String dsId) {
        this.dsId = dsId;
    }

    /** The service of a data source; null or "" is the default one. All share the one database. */
    public static synchronized DbSvr getDbService(String dsId) {
        String key = dsId == null ? "" : dsId;
        DbSvr svr = SERVICES.get(key);
        if (svr == null) {
            svr = new DbSvr(key);
            SERVICES.put(key, svr);
        }
        return svr;
    }

    public static DbSvr getDefaultDbService() {
        return getDbService(null);
    }

    public String getDsId() {
        return dsId;
    }

    public Connection getConnection() {
        return HostDb.connection();
    }

    public Jdbc getJdbcTemplate() {
        return new Jdbc(new SingleConnectionDataSource(getConnection(), true));
    }

    /** Spring's JdbcTemplate as the platform hands it out: queryForList gives a raw List of rows. */
    public static class Jdbc extends JdbcTemplate {
        Jdbc(SingleConnectionDataSource dataSource) {
            super(dataSource);
        }

        public List queryForList(String sql, Object... args) {
            return super.queryForList(sql, args);
        }
    }

    /** The text of a named statement, placeholders as written. */
    public static String getPureSQL(String sqlId) {
        return HostDb.sqlText(sqlId);
    }

    public String getSQL(String sqlId) {
        return HostDb.sqlText(sqlId);
    }

    public SqlInfo getSQLInfo(String sqlId) {
        return SqlInfo.createWithId(sqlId);
    }

    // ---- queries -------------------------------------------------------------------------

    public List getListResult(String sql, Object... params) {
        return query(sql, params);
    }

    public List executeQuery(String sql, Object... params) {
        return query(sql, params);
    }

    public List executeQuery(Eso eso) {
        return query(eso.getSql(), eso.getParams());
    }

    public List queryForList(String sql, Object... params) {
        return query(sql, params);
    }

    public List queryIdForList(String sqlId, Object... params) {
        return query(sqlId, params);
    }

    public Map getOneRecorder(String sql, Object... params) {
        return first(query(sql, params));
    }

    public Map queryFirstRow(String sql, Object... params) {
        return first(query(sql, params));
    }

    public Map queryIdFirstRow(String sqlId, Object... params) {
        return first(query(sqlId, params));
    }

    public String getStringResult(String sql, Object... params) {
        return string(query(sql, params));
    }

    public String queryForString(String sql, Object... params) {
        return string(query(sql, params));
    }

    public String queryIdForString(String sqlId, Object... params) {
        return string(query(sqlId, params));
    }

    public String exeEsoForString(Eso eso) {
        return string(query(eso.getSql(), eso.getParams()));
    }

    public Number getNumberResult(String sql, Object... params) {
        return number(query(sql, params));
    }

    public Number queryForNumber(String sql, Object... params) {
        return number(query(sql, params));
    }

    public Number queryIdForNumber(String sqlId, Object... params) {
        return number(query(sqlId, params));
    }

    public Number exeEsoForNumber(Eso eso) {
        return number(query(eso.getSql(), eso.getParams()));
    }

    public boolean isHasResult(String sql, Object... params) {
        return !query(sql, params).isEmpty();
    }

    public boolean exeEsoHasResult(Eso eso) {
        return isHasResult(eso.getSql(), eso.getParams());
    }

    /** The statement (SQL text or a named id) with its {name} placeholders filled from params. */
    public Eso getSqlAndParam(String sqlOrId, Map params) {
        return new SqlInfo(HostDb.sqlText(sqlOrId)).getEso(params);
    }

    /** The select sql, locking the rows it reads until the transaction ends. */
    public String addLock(String sql) {
        return sql + " for update";
    }

    /** Deletes the rows of table whose fields (separated by ";" or ",") equal the values. */
    public int deleteRow(String table, String fields, Object[] values) {
        Crud crud = new Crud(table);
        crud.defineCondition(fields, values);
        return execute(crud.getDeleteEso());
    }

    /** The kinds of database the platform runs on; the stand-in's H2 runs in SQL Server mode. */
    public enum DbType {
        MSSQL
    }

    public DbType getDbType() {
        return DbType.MSSQL;
    }

    /** The type of the database in the platform's lower-case naming ("mssql"). */
    public String getDatabaseType() {
        return getDbType().name().toLowerCase();
    }

    public boolean isExist(String sql, Object... params) {
        return isHasResult(sql, params);
    }

    /** Whether the table has a row whose field equals the (first) value. */
    public boolean checkExists(String table, String field, Object[] values) {
        return isHasResult("select 1 from " + table + " where " + field + " = ?", new Object[] { values[0] });
    }

    public boolean queryIdHasResult(String sqlId, Object... params) {
        return isHasResult(sqlId, params);
    }

    /** The first row of the Eso; null when there is none. */
    public Map load(Eso eso) {
        return first(query(eso.getSql(), eso.getParams()));
    }

    /** The row of table whose keyField equals keyValue; null when there is none. */
    public Map load(String table, String keyField, Object keyValue) {
        return first(query("select * from " + table + " where " + keyField + " = ?", new Object[] { keyValue }));
    }

    /**
     * One page of the rows of sqlInfo ({name} placeholders filled from the bus): the page number
     * (from 1; 0 is the first page) and size come from the control entries, else the bus values,
     * pt_control_currentpage and pt_control_pagesize; without a page size all rows come back.
     */
    public List getListResultByPage(com.meltavan.platform.view.DataMsgBus bus, SqlInfo sqlInfo) {
        Eso eso = sqlInfo.getEso(bus);
        List<Map> rows = query(eso.getSql(), eso.getParams());
        int page = control(bus, "pt_control_currentpage");
        int size = control(bus, "pt_control_pagesize");
        if (size <= 0) {
            return rows;
        }
        int from = Math.min(rows.size(), Math.max(page - 1, 0) * size);
        return new ArrayList<Map>(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    /** One page of the rows of the named statement, as getListResultByPage. */
    public List queryIdForListByPage(String sqlId, com.meltavan.platform.view.DataMsgBus bus) {
        return getListResultByPage(bus, SqlInfo.createWithId(sqlId));
    }

    /** One page of the rows of the Eso, the page as in getListResultByPage. */
    public List executeQueryByPage(Eso eso, com.meltavan.platform.view.DataMsgBus bus) {
        List<Map> rows = query(eso.getSql(), eso.getParams());
        int page = control(bus, "pt_control_currentpage");
        int size = control(bus, "pt_control_pagesize");
        if (size <= 0) {
            return rows;
        }
        int from = Math.min(rows.size(), Math.max(page - 1, 0) * size);
        return new ArrayList<Map>(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    private static int control(com.meltavan.platform.view.DataMsgBus bus, String key) {
        Object v = bus.getControlInfo(key);
        if (v == null) {
            v = bus.get(key);
        }
        return v == null || v.toString().trim().length() == 0 ? 0 : Integer.parseInt(v.toString().trim());
    }

    // ---- updates -------------------------------------------------------------------------

    /** Runs sql with its "?" parameters; H2 binds them by value, so the java.sql.Types are not needed. */
    public int update(String sql, Object[] params, int[] types) {
        return run(sql, params);
    }

    public int update(String sql, Object... params) {
        return run(sql, params);
    }

    public int execute(String sql, Object... params) {
        return run(sql, params);
    }

    public int execute(Eso eso) {
        return run(eso.getSql(), eso.getParams());
    }

    public int executeId(String sqlId, Object... params) {
        return run(sqlId, params);
    }

    public int[] executeAllEso(List<Eso> esos) {
        int[] counts = new int[esos == null ? 0 : esos.size()];
        for (int i = 0; i < counts.length; i++) {
            counts[i] = execute(esos.get(i));
        }
        return counts;
    }

    /** Runs each Eso of the list in order. */
    public int[] batchExecute(List esos) {
        return executeAllEso(esos);
    }

    /** Runs sql once for each row of parameters (JDBC types as given in types), as one batch. */
    public int[] batchUpdate(String sql, List<Object[]> rows, int[] types) {
        try {
            PreparedStatement ps = getConnection().prepareStatement(HostDb.sqlText(sql));
            try {
                for (Object[] row : rows) {
                    for (int i = 0; i < row.length; i++) {
                        if (row[i] == null) {
                            ps.setNull(i + 1, types[i]);
                        } else if (row[i] instanceof String && (types[i] == java.sql.Types.DATE || types[i] == java.sql.Types.TIMESTAMP)) {
                            // date text goes as text: the database makes it the column's type, time of day and all, as SQL Server does
                            ps.setString(i + 1, (String) row[i]);
                        } else {
                            ps.setObject(i + 1, row[i], types[i]);
                        }
                    }
                    ps.addBatch();
                }
                return ps.executeBatch();
            } finally {
                ps.close();
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** Runs sql once for each row of parameters. */
    public int[] batchUpdate(String sql, List<Object[]> rows) {
        int[] counts = new int[rows.size()];
        for (int i = 0; i < counts.length; i++) {
            counts[i] = run(sql, rows.get(i));
        }
        return counts;
    }

    /** Inserts the values of the row's keys that are columns of table (keys without regard to case). */
    public int insertRow(String table, Map row) {
        Map values = new NoCaseMap(row);
        List<String> fields = new ArrayList<String>();
        List<Object> params = new ArrayList<Object>();
        for (String column : TableInfo.getTableInfo(table, this).getColumnNames()) {
            if (values.containsKey(column)) {
                fields.add(column);
                params.add(values.get(column));
            }
        }
        return insertRow(table, String.join(",", fields), params.toArray());
    }

    /** Inserts the values into the fields (separated by "," or ";"), in order. */
    public int insertRow(String table, String fields, Object[] values) {
        Crud crud = new Crud(table);
        crud.define(fields, values);
        return execute(crud.getInsertEso());
    }

    public void insertAll(String table, List<Map> rows) {
        for (Map row : rows) {
            insertRow(table, row);
        }
    }

    /** Prepares the stored-procedure call (JDBC call syntax) and hands it to the callback. */
    public Object call(String sql, com.meltavan.platform.jdbc.CallableInf callback) {
        try {
            // {call name} without arguments: H2 wants the parentheses
            java.sql.CallableStatement cs = getConnection().prepareCall(
                    sql.trim().replaceFirst("(?i)^\\{\\s*call\\s+([\\w.]+)\\s*\\}$", "{call $1()}"));
            try {
                return callback.doCall(cs);
            } finally {
                cs.close();
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public void setAutoCommit(boolean autoCommit) {
        try {
            getConnection().setAutoCommit(autoCommit);
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public void commit() {
        try {
            if (!getConnection().getAutoCommit()) {
                getConnection().commit();
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public void rollback() {
        try {
            if (!getConnection().getAutoCommit()) {
                getConnection().rollback();
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    // ---- the engine ----------------------------------------------------------------------

    /** SQL text and positional parameters for a statement given as text or id with its parameters. */
    protected static Object[] prepare(String sqlOrId, Object[] params) {
        String sql = HostDb.sqlText(sqlOrId);
        if (params != null && params.length == 1 && params[0] instanceof Map) {
            return HostDb.bind(sql, (Map) params[0], new ArrayList<Object>());
        }
        if (params == null || params.length == 0) {
            return HostDb.bind(sql, null, new ArrayList<Object>());
        }
        return new Object[] { sql, params };
    }

    private PreparedStatement statement(String sqlOrId, Object[] params) throws SQLException {
        Object[] p = prepare(sqlOrId, params);
        String sql = HostDb.exec2call(com.meltavan.host.SqlServerFunctions.convertStyles(
                com.meltavan.host.SqlServerFunctions.tempTables(
                        com.meltavan.host.SqlServerFunctions.symmetricKeys((String) p[0]))));
        sql = com.meltavan.host.SqlServerFunctions.dateAliases(com.meltavan.host.SqlServerFunctions.dateParts(sql));
        // the host's data-right placeholder "@filter[table]" adds no filter on the stand-in
        sql = sql.replaceAll("@filter\\[[^\\]]*\\]", "");
        // SQL Server's owner prefix "dbo.": the stand-in's tables stand in its one schema
        sql = sql.replaceAll("(?i)(?<![\\w.])dbo\\.", "");
        // another database's table (database.dbo.table): the stand-in's schema of that name
        sql = sql.replaceAll("(?i)(?<=\\w)\\.dbo\\.", ".");
        PreparedStatement ps = getConnection().prepareStatement(sql);
        preparedSql = sql;
        Object[] values = (Object[]) p[1];
        for (int i = 0; i < values.length; i++) {
            ps.setObject(i + 1, values[i]);
        }
        return ps;
    }

    /** The statement last prepared (its column names, as written, name the result's columns). */
    private String preparedSql;

    /**
     * SQL Server names a result column as the statement writes it ("select iinityear" gives
     * "iinityear"); H2 gives the table's spelling ("iInitYear"): the select list's spelling, where
     * it does not write H2's.
     */
    private String writtenLabel(String label) {
        java.util.regex.Matcher from = java.util.regex.Pattern.compile("(?i)\\bfrom\\b").matcher(preparedSql);
        String list = from.find() ? preparedSql.substring(0, from.start()) : preparedSql;
        String word = "(?<!\\w)" + java.util.regex.Pattern.quote(label) + "(?!\\w)";
        if (java.util.regex.Pattern.compile(word).matcher(list).find()) {
            return label;
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)" + word).matcher(list);
        return m.find() ? m.group() : label;
    }

    protected List<Map> query(String sqlOrId, Object[] params) {
        try {
            PreparedStatement ps = statement(sqlOrId, params);
            try {
                List<Map> rows = new ArrayList<Map>();
                if (!ps.execute()) {
                    return rows;
                }
                ResultSet rs = ps.getResultSet();
                ResultSetMetaData md = rs.getMetaData();
                String[] labels = new String[md.getColumnCount() + 1];
                for (int c = 1; c <= md.getColumnCount(); c++) {
                    labels[c] = writtenLabel(md.getColumnLabel(c));
                }
                while (rs.next()) {
                    Map row = new NoCaseMap<String, Object>();
                    for (int c = 1; c <= md.getColumnCount(); c++) {
                        Object v = rs.getObject(c);
                        // SQL Server's driver gives a smallint as a Short; H2 gives an Integer
                        if (v instanceof Integer && md.getColumnType(c) == java.sql.Types.SMALLINT) {
                            v = Short.valueOf(((Integer) v).shortValue());
                        }
                        // H2's count() is a BIGINT; SQL Server's is an int (a bigint column stays a Long)
                        if (v instanceof Long && md.getColumnType(c) == java.sql.Types.BIGINT
                                && "".equals(md.getTableName(c))
                                && ((Long) v).longValue() == ((Long) v).intValue()) {
                            v = Integer.valueOf(((Long) v).intValue());
                        }
                        row.put(labels[c], v);
                    }
                    rows.add(row);
                }
                return rows;
            } finally {
                ps.close();
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    protected int run(String sqlOrId, Object[] params) {
        try {
            PreparedStatement ps = statement(sqlOrId, params);
            try {
                ps.execute();
                return Math.max(ps.getUpdateCount(), 0);
            } finally {
                ps.close();
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private static Map first(List<Map> rows) {
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static Object value(List<Map> rows) {
        if (rows.isEmpty() || rows.get(0).isEmpty()) {
            return null;
        }
        return rows.get(0).values().iterator().next();
    }

    private static String string(List<Map> rows) {
        Object v = value(rows);
        return v == null ? null : v.toString();
    }

    private static Number number(List<Map> rows) {
        Object v = value(rows);
        if (v == null) {
            return null;
        }
        // the column's own number (an int count, a decimal sum), as JDBC gives it
        return v instanceof Number ? (Number) v : new BigDecimal(v.toString().trim());
    }
}
