/*
 * Parameter type for this invoice formula, adding nothing to InvoiceFormulaParam.
 */
package com.meltavan.a6.finance.business.formula.modal.sql.invoice;

/**
 * 描述：	获取销项发票信息公式的参数类
 */
public class XxfpParam extends InvoiceFormulaParam {


	public XxfpParam(){
		
	}


}
