/*
 * Invoice formula whose parameters are built by FormulaUtil.build with the tag "xx".
 */
package com.meltavan.a6.ftc.tr.formula.invoice;

import com.meltavan.a6.ftc.tr.formula.FormulaUtil;

public class XxfpFormula extends InvoiceFormula {

	@Override
	public InvoiceFormulaParam buildInvoiceParam(String p) {

		return FormulaUtil.build(p, "xx");
	}

}
