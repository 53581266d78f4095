/*
 * Holds only an empty main, so running this class does nothing.
 */
package com.meltavan.u3.finance.re.formula.acct;

public class TestAcctFormula {
	public static void main(String[] args) {
	}
}
