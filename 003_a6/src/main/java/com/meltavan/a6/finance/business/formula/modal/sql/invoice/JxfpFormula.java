/*
 * Input-invoice formula whose parameter object comes from build in the util package's FormulaUtil,
 * called with type "jx".
 */
package com.meltavan.a6.finance.business.formula.modal.sql.invoice;

import com.meltavan.a6.finance.business.formula.modal.InvoiceFormula;

/**
 * 进项发票
 */
public class JxfpFormula extends InvoiceFormula{
	 @Override
	 public InvoiceFormulaParam  buildInvoiceParam(String formula){
		 
		 return com.meltavan.a6.finance.business.util.FormulaUtil.build(formula,"jx");

	 }
}
