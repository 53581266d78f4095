package com.meltavan.u3.finance.re;

/**
 * A report function that has a value of its own, worked out from its text alone.
 */
public interface IAtomicFormula {

	public Object evaluate(String formula);
}
