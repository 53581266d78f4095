/*
 * Reads authenticated invoices, those with FAuthenResult '00', from an Access database file
 * through the JDBC-ODBC bridge. Each row becomes a map keyed by short field names, plus a
 * generated id, the invoice type Z and a gd value.
 */
package com.meltavan.a6.ftc.invoice.service;

import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.keygen.SimpleKey;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * access数据库
 */
public class GetZXTDatas {

	/**
	 * Reads authenticated invoices from the Access file at path. Any failure is printed and raised
	 * as the invoice import error.
	 */
	public List<Map<String, Object>> ConnectAccessDataSource(String path) {
		
		List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
		String selectSql="select t.FCode,t.FNumber,t.FSaleID,t.FMakeDate,t.FTotalMoney,t.FTotalTax,t.FAuthenDate,t.FTaxRate,t.FCryptograph from [B_Invoice] t where t.FAuthenResult='00'";
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
			String dsnUrl = "jdbc:odbc:"+path;
			String url = "jdbc:odbc:driver={Microsoft Access Driver (*.mdb)};DBQ="
					+ path + ";pwd=CHANGE_ME";
			// Backslashes in a Windows path become forward slashes before connecting, e.g.
			// C:\data\inv.mdb becomes C:/data/inv.mdb.
			url = url.replace("\\", "/");
			conn = DriverManager.getConnection(url);
			stmt = conn.createStatement();
			rs = stmt.executeQuery(selectSql);
			int row = 1;
			while (rs.next()) {
				String GDZC="1";
				int gd=1;
				if(!GDZC.equals("否")){
					gd = 2;
				}
				Map<String,Object> m = new HashMap<String,Object>();
				// fpid is a fresh key from SimpleKey for every row, so reading the same file twice
				// gives different ids.
				m.put("fpid", SimpleKey.getInstance().genKey());
				m.put("fpdm", rs.getString("fcode"));
				m.put("fphm", rs.getString("fnumber"));
				m.put("fpxf", rs.getString("fsaleid"));
				m.put("fprq", rs.getString("fmakedate"));
				m.put("fpje", rs.getString("ftotalmoney"));
				m.put("fpse", rs.getString("ftotaltax"));
				m.put("rzsj", rs.getString("fauthendate"));
				m.put("fpsl", rs.getString("ftaxrate"));
				m.put("mw", rs.getString("fcryptograph"));
				m.put("fplx", "Z");//发票类型  Z:专用
				m.put("gd", gd);
				dataList.add(m);
				row++;
			}
			rs.close();
			stmt.close();
			conn.close();
		} catch (SQLException e) {
			e.printStackTrace();
			throw new CodeException("ftcVaInvoiceException.invoiceImportException", new String[0]);
		} catch (Exception e) {
			e.printStackTrace();
			throw new CodeException("ftcVaInvoiceException.invoiceImportException", new String[0]);
		} finally {
			// The finally block closes whatever was opened when an exception cut the read short; a
			// failing close is only printed, so the import error raised above is still the one
			// thrown.
			try { if (rs != null) rs.close(); } catch (SQLException e) { e.printStackTrace(); }
			try { if (stmt != null) stmt.close(); } catch (SQLException e) { e.printStackTrace(); }
			try { if (conn != null) conn.close(); } catch (SQLException e) { e.printStackTrace(); }
		}
		return dataList;
	}

}
