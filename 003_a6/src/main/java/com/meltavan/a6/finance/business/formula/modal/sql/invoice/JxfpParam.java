/*
 * Concrete parameter type with no extra fields; this package's FormulaUtil.build creates it for
 * type "jx".
 */
package com.meltavan.a6.finance.business.formula.modal.sql.invoice;

public class JxfpParam extends InvoiceFormulaParam {

}
