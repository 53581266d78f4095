/*
 * Single-method contract for turning a parsed Acct into a result.
 */
package com.meltavan.a6.finance.business.formula.modal.sql.acct;

public interface IAcctCaculator {
    Object evaluate(Acct acct) throws Exception;
}
