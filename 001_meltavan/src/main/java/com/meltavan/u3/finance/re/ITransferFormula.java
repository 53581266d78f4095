package com.meltavan.u3.finance.re;

/**
 * A report function that is not computed by itself but rewritten into the text of the cell's
 * expression (ABS, IF, ROUND, SUM ...), which the calculator then works out.
 */
public interface ITransferFormula {

	/**
	 * The expression text that stands for the function call formula of the cell (cell may be
	 * null when the text comes from a stored report).
	 */
	public String transfer(String formula, Cell cell) throws Exception;
}
