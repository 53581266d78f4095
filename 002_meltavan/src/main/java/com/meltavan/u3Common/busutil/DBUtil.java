package com.meltavan.u3Common.busutil;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.system.security.service.SecurityService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Work tables of a form kept in tempdb (read by the grids as [tempdb]..name): one table per form
 * and user, created from the columns of a query and filled with the rows the form computed (text
 * columns at full width: the rows may hold longer text, or dates, where the query has a literal). The
 * statements go through the database service, which finds tempdb's tables.
 */
public class DBUtil {

	private static DbSvr getDbSvr() {
		return DbSvr.getDbService(null);
	}

	/** The work table of form formId for the current user, e.g. TMP_CA_CORPIMPORT_5. */
	public static String getTempTableName(String formId) {
		return ("TMP_" + formId + "_" + SecurityService.getId()).replaceAll("\\W", "_").toUpperCase();
	}

	public static boolean isTableExists(String table) {
		return getDbSvr().getNumberResult("select count(*) from tempdb.INFORMATION_SCHEMA.TABLES where TABLE_NAME = ?",
				new Object[] { table }).intValue() > 0;
	}

	public static void dropTable(String table) {
		getDbSvr().update("drop table tempdb.." + table, new Object[0]);
	}

	public static void truncateTable(String table) {
		getDbSvr().update("truncate table tempdb.." + table, new Object[0]);
	}

	public static int getRecordCount(String table) {
		return getDbSvr().getNumberResult("select count(*) from tempdb.." + table, new Object[0]).intValue();
	}

	/**
	 * Writes rows into the work table. With create the table is made first, with the columns (names
	 * and types) of the query columnsSql; each row gives the values of those columns by name. With
	 * batch the rows go to the database as one JDBC batch, else one statement each.
	 */
	public static void rapidBatchInsert(String table, List rows, SqlInfo columnsSql, boolean create, boolean batch) {
		Connection conn = getDbSvr().getConnection();
		try {
			Eso eso = columnsSql.getEso(new HashMap());
			PreparedStatement query = conn.prepareStatement(eso.getSql());
			String[] columns;
			StringBuilder ddl = new StringBuilder("create table tempdb..").append(table).append(" (");
			try {
				for (int i = 0; i < eso.getParams().length; i++) {
					query.setObject(i + 1, eso.getParams()[i]);
				}
				ResultSetMetaData md = query.getMetaData();
				columns = new String[md.getColumnCount()];
				for (int c = 1; c <= columns.length; c++) {
					columns[c - 1] = md.getColumnLabel(c);
					ddl.append(c == 1 ? "" : ", ").append(columns[c - 1]).append(' ').append(columnType(md, c));
				}
			} finally {
				query.close();
			}
			if (create) {
				getDbSvr().update(ddl.append(")").toString(), new Object[0]);
			}
			if (rows == null || rows.isEmpty()) {
				return;
			}
			StringBuilder insert = new StringBuilder("insert into tempdb..").append(table).append(" (");
			StringBuilder marks = new StringBuilder();
			for (int c = 0; c < columns.length; c++) {
				insert.append(c == 0 ? "" : ", ").append(columns[c]);
				marks.append(c == 0 ? "?" : ", ?");
			}
			insert.append(") values (").append(marks).append(")");
			List<Object[]> values = new ArrayList<Object[]>();
			for (Object o : rows) {
				Map row = (Map) o;
				Object[] params = new Object[columns.length];
				for (int c = 0; c < columns.length; c++) {
					params[c] = value(row, columns[c]);
				}
				if (batch) {
					values.add(params);
				} else {
					getDbSvr().update(insert.toString(), params);
				}
			}
			if (batch) {
				getDbSvr().batchUpdate(insert.toString(), values);
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/** The row's value of a column, its key matched without regard to case. */
	private static Object value(Map row, String column) {
		if (row.containsKey(column)) {
			return row.get(column);
		}
		for (Object key : row.keySet()) {
			if (key != null && column.equalsIgnoreCase(key.toString())) {
				return row.get(key);
			}
		}
		return null;
	}

	private static String columnType(ResultSetMetaData md, int c) throws SQLException {
		int precision = md.getPrecision(c);
		switch (md.getColumnType(c)) {
		case Types.NCHAR:
		case Types.NVARCHAR:
		case Types.LONGNVARCHAR:
			return "nvarchar(4000)";
		case Types.NUMERIC:
		case Types.DECIMAL:
			return "numeric(" + Math.min(Math.max(precision, 1), 38) + "," + Math.max(md.getScale(c), 0) + ")";
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
			return "int";
		case Types.BIGINT:
			return "bigint";
		case Types.BIT:
		case Types.BOOLEAN:
			return "bit";
		case Types.REAL:
		case Types.FLOAT:
		case Types.DOUBLE:
			return "float";
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
			return "datetime";
		default:
			return "varchar(8000)";
		}
	}
}
