/*
 * A formula evaluated from its text alone, with no report or cell context.
 */
package com.meltavan.a6.finance.business.formula.modal;

public interface IAtomicFormula {
    public Object evaluate(String formula);
}
