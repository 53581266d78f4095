/*
 * Runs the stored procedures that update invoice months, one for output and one for input
 * invoices.
 */
package com.meltavan.a6.ftc.invoice.service;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.jdbc.CallableInf;

import java.sql.CallableStatement;
import java.sql.SQLException;

public class InvoiceDateService {
	private DbSvr dbSvr = DbSvr.getDbService(null);

	public void updateOutputInvoiceMonth() {
		// Autocommit is switched on so the procedure's changes are committed by the call itself,
		// then switched back off for later work on dbSvr.
		dbSvr.setAutoCommit(true);
		dbSvr.call("{call p_ftc_bi_invoice_updateMonth_output}", new CallableInf() {
			@Override
			public Object doCall(CallableStatement callable) throws SQLException {
				return callable.execute();
			}
		});
		dbSvr.setAutoCommit(false);
	}

	public void updateInputInvoiceMonth() {
		// Same on, call, off sequence for the input procedure.
		dbSvr.setAutoCommit(true);
		dbSvr.call("{call p_ftc_bi_invoice_updateMonth_input}", new CallableInf() {
			@Override
			public Object doCall(CallableStatement callable) throws SQLException {
				return callable.execute();
			}
		});
		dbSvr.setAutoCommit(false);
	}
}
