/*
 * Each implementation has an id and returns a variable's value as a string for the given report
 * parameters.
 */
package com.meltavan.a6.finance.business.formula.modal;

import com.meltavan.a6.finance.business.report.modal.ReportParams;

/**
 * 报表变量的取值解释
*/
public interface IReportVar {
    public String getId();
    public String getValue(String varName, ReportParams rptParams);
}
