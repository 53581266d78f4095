/*
 * Supplies InvoiceFormula with parameters built by FormulaUtil.build from the cell text and the
 * "jx" mark.
 */
package com.meltavan.a6.ftc.tr.formula.tax;

import com.meltavan.a6.ftc.tr.formula.FormulaUtil;
import com.meltavan.a6.ftc.tr.formula.invoice.InvoiceFormula;
import com.meltavan.a6.ftc.tr.formula.invoice.InvoiceFormulaParam;

/**
 * 固定资产进项发票公式类
 */
public class GdzcjxfpFormula extends InvoiceFormula {
	public InvoiceFormulaParam buildInvoiceParam(String cell) {
		return FormulaUtil.build(cell,"jx");
	}

}
