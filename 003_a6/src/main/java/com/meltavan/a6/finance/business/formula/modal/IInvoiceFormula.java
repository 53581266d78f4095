/*
 * Steps for invoice formulas: parse the text into an InvoiceFormulaParam, then derive period
 * ranges and the id of the SQL to run from that parameter and the report parameters. It also
 * carries a map through getSqlMap and setSqlMap.
 */
package com.meltavan.a6.finance.business.formula.modal;

import com.meltavan.a6.finance.business.formula.modal.sql.invoice.InvoiceFormulaParam;
import com.meltavan.a6.finance.business.util.PeriodRange;
import com.meltavan.a6.finance.business.report.modal.ReportParams;

import java.util.List;
import java.util.Map;

public interface IInvoiceFormula {
	public InvoiceFormulaParam buildInvoiceParam(String formula);
	public List<PeriodRange> getCacuParam(InvoiceFormulaParam invParam, ReportParams rptParams);
	public String getExeSqlid(InvoiceFormulaParam invParam, ReportParams rptParams);
	public Map getSqlMap();
	public void setSqlMap(Map map);
}
