package com.meltavan.u3.finance.re.formula.acct;

/**
 * Works out the value of one parsed ACCT formula; AcctFormula picks the calculator by the
 * formula's type (QC, QM, JQC, JFS ...).
 */
public interface IAcctCaculator {
	Object evaluate(Acct acct) throws Exception;
}
