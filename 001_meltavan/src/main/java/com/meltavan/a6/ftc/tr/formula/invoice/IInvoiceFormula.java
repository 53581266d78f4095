/*
 * Declares the steps an invoice formula supplies: parse formula text into parameters, split the
 * query into period ranges, choose a SQL id, and hold the id-to-SQL map.
 */
package com.meltavan.a6.ftc.tr.formula.invoice;

import com.meltavan.u3.finance.re.ReportParams;

import java.util.List;
import java.util.Map;

public interface IInvoiceFormula {
	public InvoiceFormulaParam buildInvoiceParam(String p);
	
	public List<PeriodRange> getCacuParam(InvoiceFormulaParam ifp,ReportParams params);
	
	public String getExeSqlid(InvoiceFormulaParam ifp,ReportParams params);
	
	public Map getSqlMap();
	
	public void setSqlMap(Map sqlMap);
	
	
}
