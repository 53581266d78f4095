/*
 * Supplies the inherited invoice-formula evaluation with its query parameters, built by
 * FormulaUtil.build from the formula text and the fixed key "jzjtxx".
 */
package com.meltavan.a6.finance.business.formula.modal.sql;

import com.meltavan.a6.finance.business.formula.modal.InvoiceFormula;
import com.meltavan.a6.finance.business.formula.modal.sql.invoice.InvoiceFormulaParam;
import com.meltavan.a6.finance.business.util.FormulaUtil;

/**
 * <pre>
 * 所得税基准日之前近1年内购买的1台或1组单位价值不超过100万元的环保、
 * 节能节水、安全生产等专用设备的投资额（ACJZJTXXFP）：extend 结构化调整发票
 * 计算公式：SUM(ACJZJTXXFP)
 * </pre>
 */
public class JzjtxxfpFormula extends InvoiceFormula {

    @Override
    public InvoiceFormulaParam buildInvoiceParam(String formula) {
        return FormulaUtil.build(formula, "jzjtxx");
    }

}
