/*
 * Turns invoice formula text into an InvoiceFormulaParam by passing it with the type "xx" to
 * FormulaUtil.build.
 */
package com.meltavan.a6.finance.business.formula.modal.sql.invoice;

import com.meltavan.a6.finance.business.formula.modal.InvoiceFormula;
import com.meltavan.a6.finance.business.util.FormulaUtil;

/**
 * 获取销项发票数据的公式
 */
public class XxfpFormula  extends InvoiceFormula{


	@Override
	public InvoiceFormulaParam buildInvoiceParam(String formula) {
		return FormulaUtil.build(formula,"xx");
	}

	
}
