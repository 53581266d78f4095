/*
 * Supplies InvoiceFormula with its invoice parameters by handing the formula text to
 * FormulaUtil.build with the fixed key "gdzcjx".
 */
package com.meltavan.a6.finance.business.formula.modal.sql;

import com.meltavan.a6.finance.business.formula.modal.InvoiceFormula;
import com.meltavan.a6.finance.business.formula.modal.sql.invoice.InvoiceFormulaParam;
import com.meltavan.a6.finance.business.util.FormulaUtil;

/**
 * 固定资产进项发票公式
 */
public class GdzcjxfpFormula extends InvoiceFormula {

    @Override
    public InvoiceFormulaParam buildInvoiceParam(String formula) {
        return FormulaUtil.build(formula, "gdzcjx");
    }

}
