/*
 * Implemented by the tree's root node so that PTCalculator can read the final value after
 * interpret has run.
 */
package com.meltavan.a6.finance.business.formula.cal;

public interface RootNode {
	GenericConst getResult();
}
