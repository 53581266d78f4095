/*
 * Declares a program entry point with an empty body.
 */
package com.meltavan.a6.finance.business.formula.modal.sql.acct;

public class TestAcctFormula {
	public static void main(String[] args) {
	}
}
