/*
 * Invoice formula whose parameters are built by FormulaUtil.build with the tag "jx".
 */
package com.meltavan.a6.ftc.tr.formula.invoice;

import com.meltavan.a6.ftc.tr.formula.FormulaUtil;

public class JxfpFormula extends InvoiceFormula {

	@Override
	public InvoiceFormulaParam buildInvoiceParam(String p) {
		return FormulaUtil.build(p, "jx");
	}

}
