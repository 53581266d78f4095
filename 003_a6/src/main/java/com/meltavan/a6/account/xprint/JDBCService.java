/*
 * Opens its own JDBC connection in the constructor and keeps it for every query until close() is
 * called. getList turns each result row into a case-insensitive map keyed by column label, and
 * getOne runs the same query and keeps only the first row.
 */
package com.meltavan.a6.account.xprint;

import com.meltavan.platform.util.NoCaseMap;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 直接以 JDBC 连接另一个数据库（如同步模板的源服务器）：查询一行、多行，用完关闭。
 * 行为列名到值的 Map（列名不区分大小写，保持查询的列序）。
 */
public class JDBCService {

	private Connection conn;

	public JDBCService(String driver, String url, String user, String pwd) throws Exception {
		Class.forName(driver);
		conn = DriverManager.getConnection(url, user, pwd);
	}

	/** 查询第一行，没有数据时为 null */
	public Map getOne(String sql) throws SQLException {
		List<Map> list = getList(sql);
		return list.isEmpty() ? null : list.get(0);
	}

	public List<Map> getList(String sql) throws SQLException {
		List<Map> list = new ArrayList<Map>();
		Statement st = conn.createStatement();
		try {
			ResultSet rs = st.executeQuery(sql);
			ResultSetMetaData md = rs.getMetaData();
			while (rs.next()) {
				Map row = new NoCaseMap();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					row.put(md.getColumnLabel(i), rs.getObject(i));
				}
				list.add(row);
			}
		} finally {
			// Closing the statement also closes its ResultSet, so rows must be copied out before
			// this point.
			st.close();
		}
		return list;
	}

	public void close() {
		try {
			conn.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
