/*
 * Concrete parameter subtype that adds nothing to InvoiceFormulaParam.
 */
package com.meltavan.a6.ftc.tr.formula.invoice;

public class JxfpParam extends InvoiceFormulaParam {

}
