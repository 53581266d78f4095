package com.meltavan.a6.ftc.invoice.service;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The stored procedures p_ftc_bi_invoice_updateMonth_output / _input that InvoiceDateService
 * calls: each invoice gets the year and month of the leaf ledger period holding its date (output
 * invoices: the invoice date; input invoices: the certification date, as DealPeriodPlugin and
 * InvAdjust take them). Bound as H2 aliases in db/schema.sql.
 */
public class InvoiceMonthProcedures {

	private static final String PERIOD = "(select top 1 p.COL from GL_Period p where p.iLeaf = 1 and t.DATE between p.dBeginDate and p.dEndDate)";

	public static void updateMonthOutput(Connection conn) throws SQLException {
		updateMonth(conn, "TX_OutputVATInvoice", "dInvoiceDate");
	}

	public static void updateMonthInput(Connection conn) throws SQLException {
		updateMonth(conn, "TX_InputVATInvoice", "iCheckTime");
	}

	private static void updateMonth(Connection conn, String table, String dateColumn) throws SQLException {
		String period = PERIOD.replace("DATE", dateColumn);
		String sql = "update " + table + " t set iYear = " + period.replace("COL", "iYear") + ", iMonth = "
				+ period.replace("COL", "iMonth") + " where exists " + period.replace("COL", "iYear");
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}
}
