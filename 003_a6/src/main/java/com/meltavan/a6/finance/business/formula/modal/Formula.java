/*
 * Contract for every formula: check it, compile its text against report parameters into a string,
 * and refresh it.
 */
package com.meltavan.a6.finance.business.formula.modal;

import com.meltavan.a6.finance.business.report.modal.ReportParams;

public interface Formula {
    /**
     * 公式校验
     */
    public boolean validate();

    /**
     * 公式编译
     * @param formulaText
     */
    public String compiler(String formulaText, ReportParams rptParams) throws Exception;

    public void refresh();
}
